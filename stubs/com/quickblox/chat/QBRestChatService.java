// Stand-in for the QuickBlox chat SDK (REST chat service); backed by com.quickblox.ChatBackend.
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.ChatBackend;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.Performer;

import java.util.ArrayList;
import java.util.Set;

public class QBRestChatService {
    /** History, oldest first; marks the dialog read for the session user. */
    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(QBChatDialog dialog, QBMessageGetBuilder builder) {
        // Only builder.limit is read; QuickBlox also pages and sorts.
        return ChatBackend.perform(p -> ChatBackend.history(dialog.getDialogId(), builder.limit));
    }

    /** Creates the private dialog, or returns the existing one of the same pair. */
    public static Performer<QBChatDialog> createChatDialog(QBChatDialog dialog) {
        // Only private dialogs exist here, unlike QuickBlox, which also creates group dialogs.
        return ChatBackend.perform(p -> ChatBackend.createDialog(dialog.getOccupants()));
    }

    /** The session user's dialogs, latest activity first. */
    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(QBDialogType type, QBRequestGetBuilder builder) {
        return ChatBackend.perform(p -> ChatBackend.dialogs(builder.limit));
    }

    /** Total unread count; params (and the given bundle) map each dialog id to its count. */
    public static Performer<Integer> getTotalUnreadMessagesCount(Set<String> dialogIds, Bundle bundle) {
        return ChatBackend.perform(p -> ChatBackend.unread(dialogIds, p, bundle));
    }
}
