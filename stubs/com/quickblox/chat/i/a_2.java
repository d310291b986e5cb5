// Stand-in for the QuickBlox chat SDK (dialog utilities).
package com.quickblox.chat.i;

import com.quickblox.chat.model.QBChatDialog;

import java.util.ArrayList;

public class a_2 {
    /** A new private dialog with the recipient; r.a(dialog) adds the session user. */
    public static QBChatDialog a(int recipientId) {
        ArrayList<Integer> occupants = new ArrayList<>();
        occupants.add(recipientId);
        return new QBChatDialog(null, null, null, occupants);
    }
}
