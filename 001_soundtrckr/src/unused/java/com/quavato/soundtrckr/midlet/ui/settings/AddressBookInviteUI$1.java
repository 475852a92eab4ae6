/*
 * Handles the invite button on the address-book screen. Pressing shows the button held down.
 * Releasing joins the email of every selected friend into one comma-separated string, sends it as
 * an invite and logs the event. It then returns to the invite settings screen and closes this one.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.midlet.ui.UIController;

import java.util.Enumeration;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

class AddressBookInviteUI$1
  implements MouseListener
{
  private final AddressBookInviteUI owner;

  AddressBookInviteUI$1(AddressBookInviteUI owner)
  {
    this.owner = owner;
  }

  public void mouseDoubleClick(MouseEvent e)
  {
  }

  public void mouseDown(MouseEvent e)
  {
    owner.inviteButton.setPressed(true);
  }

  public void mouseUp(MouseEvent e)
  {
    owner.inviteButton.setPressed(false);

    // With no friend selected, no email is sent, but the screen still returns to invite settings
    // and closes.
    if (!(owner.selectedFriends.isEmpty()))
      try {
        Enumeration elements = owner.selectedFriends.elements();

        String list = "";

        while (elements.hasMoreElements()) {
          Friend f = (Friend)elements.nextElement();
          // Emails A and B build "A,B,", and the step below cuts the last comma.
          list = list + f.getEmail() + ",";
        }

        // remove trailing comma
        list = list.substring(0, list.length() - 1);
        UIController.sendInviteEmail(list);
        UIController.logGoogleAnalytics("Invite", "InviteAddressBook", "None");
      } catch (Exception ex) {
        ex.printStackTrace();
      }

    UIController.showInviteSettings(AddressBookInviteUI.parentUIOf(owner));
    owner.close();
  }
}
