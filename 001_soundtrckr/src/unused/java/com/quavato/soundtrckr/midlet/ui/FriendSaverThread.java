/*
 * Adds each friend in a PeopleUI's selectedFriends through the DAO on its own thread, the same
 * loop the follow button runs inside its own thread.
 */
package com.quavato.soundtrckr.midlet.ui;

import com.quavato.soundtrckr.data.Friend;
import com.quavato.soundtrckr.webservices.connectivity.SoundtrckrDAO;

import java.util.Enumeration;
import java.util.Vector;

class FriendSaverThread extends Thread
{
    private PeopleUI ui;

    FriendSaverThread(PeopleUI ui)
    {
        this.ui = ui;
    }

    public void run()
    {
     // Reads the live vector of the screen, not a copy.
     Vector selectedFriends= ui.selectedFriends;
     for(Enumeration e = selectedFriends.elements(); e.hasMoreElements();)
     {
         final Friend thisFriend = (Friend)e.nextElement();
         // The DAO is looked up again for every friend.
         SoundtrckrDAO dao = UIController.getSoundtrckrDAO();
         System.out.println("Adding "+thisFriend.getName());
         dao.addFriend(thisFriend);
     }
    }
}
