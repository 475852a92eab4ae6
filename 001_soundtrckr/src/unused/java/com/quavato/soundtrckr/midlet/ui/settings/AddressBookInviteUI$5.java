/*
 * Worker thread that fetches image data for the first friend's picture URL away from the UI
 * thread. It then hands that data to the UI thread to be shown.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.graphics.ImageData;

class AddressBookInviteUI$5 extends Thread
{
  public void run()
  {
    // no AddressBookInviteUI instance is attached to this thread
    AddressBookInviteUI ui = null;
    ImageData data = ui.getImageData(ui.friends[0].getOwnerImageURL());

    UIController.executeInUIThread(new AddressBookInviteUI$5$1(this, data));
  }
}
