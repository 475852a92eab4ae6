/*
 * Task run on the UI thread that turns image data fetched by the worker thread into an Image on
 * the shell's display. It sets that Image as the heading icon of the first row and republishes the
 * whole row model.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

class AddressBookInviteUI$5$1 implements Runnable {
	private final ImageData imageData;
  private final AddressBookInviteUI$5 owner;

  AddressBookInviteUI$5$1(AddressBookInviteUI$5 owner, ImageData imageData)
  {
	  this.owner = owner;
	  this.imageData = imageData;
  }

  public void run()
	{
		// no AddressBookInviteUI instance is attached here
		AddressBookInviteUI ui = null;
		Image image = new Image(AddressBookInviteUI.shellOf(ui).getDisplay(), imageData);
		Image[] imageArray = { image };
		ui.listItems[0].setHeadingIcons(imageArray);
		ui.listBox.setDataModel(ui.listItems);
	}
}
