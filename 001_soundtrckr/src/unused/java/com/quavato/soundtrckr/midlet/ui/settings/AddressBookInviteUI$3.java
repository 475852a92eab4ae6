/*
 * Reruns the contact filter on every change to the search text, so the shown rows follow each
 * keystroke.
 */
package com.quavato.soundtrckr.midlet.ui.settings;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class AddressBookInviteUI$3
  implements ModifyListener
{
  private final AddressBookInviteUI owner;

  AddressBookInviteUI$3(AddressBookInviteUI owner)
  {
    this.owner = owner;
  }

  public void modifyText(ModifyEvent e)
  {
    owner.filterFriends();
  }
}
