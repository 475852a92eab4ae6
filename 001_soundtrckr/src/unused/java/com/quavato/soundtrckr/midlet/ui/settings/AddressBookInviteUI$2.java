/*
 * Handles the back button on the address-book invite screen. The button looks pressed while held,
 * and on release the invite settings screen is shown for the parent screen.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.midlet.ui.UIController;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class AddressBookInviteUI$2
  implements MouseListener
{
  private final AddressBookInviteUI owner;

  AddressBookInviteUI$2(AddressBookInviteUI owner)
  {
    this.owner = owner;
  }

  public void mouseDoubleClick(MouseEvent e)
  {
  }

  public void mouseDown(MouseEvent e)
  {
    owner.backButton.setPressed(true);
  }

  public void mouseUp(MouseEvent e)
  {
    owner.backButton.setPressed(false);

    // Unlike the invite button, release here neither sends anything nor closes this screen.
    UIController.showInviteSettings(AddressBookInviteUI.parentUIOf(owner));
  }
}
