// Stand-in for the QuickBlox chat SDK (dialog utilities).
package com.quickblox.chat.utils;

import com.quickblox.chat.model.QBChatDialog;

import java.util.ArrayList;

public class DialogUtils {
    /** A new private dialog with the recipient; QBRestChatService.createChatDialog adds the session user. */
    public static QBChatDialog buildPrivateDialog(int recipientId) {
        ArrayList<Integer> occupants = new ArrayList<>();
        occupants.add(recipientId);
        // Unlike the SDK, no private type is set.
        return new QBChatDialog(null, null, null, occupants);
    }
}
