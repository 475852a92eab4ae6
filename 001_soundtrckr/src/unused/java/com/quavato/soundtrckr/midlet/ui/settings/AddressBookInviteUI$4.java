package com.quavato.soundtrckr.midlet.ui.settings;

import org.eclipse.ercp.swt.mobile.ListBoxItem;
import org.eclipse.swt.graphics.Image;

/**
 * Builds row index on the UI thread with a placeholder picture, then republishes the model
 * through the search filter so the row shows at once.
 */
class AddressBookInviteUI$4
  implements Runnable
{
  private final int index;
  private final AddressBookInviteUI owner;

  AddressBookInviteUI$4(AddressBookInviteUI owner, int index)
  {
    this.owner = owner;
    this.index = index;
  }

  public void run()
  {
    try
    {
      ListBoxItem listItem = new ListBoxItem();
      Image image = AddressBookInviteUI.loadImageFor(owner, "missing_person.png");

      owner.friends[index].setOwnerImage(image);
      listItem.setHeadingIcons(new Image[] { image });
      listItem.setDetailText(owner.friends[index].getName());
      owner.listItems[index] = listItem;
      owner.filterFriends();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
