// Stand-in for the QuickBlox chat SDK (push API); events land in com.quickblox.ChatBackend.events.
package com.quickblox.messages;

import com.quickblox.ChatBackend;
import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBEvent;

public class QBPushNotifications {
    /** Creates (sends) the event: it is recorded for the backend's readers. */
    public static Performer<QBEvent> createEvent(QBEvent event) {
        // Nothing reaches any device; the event is only stored in the list.
        return ChatBackend.perform(p -> {
            ChatBackend.events.add(event);
            return event;
        });
    }
}
