// Stand-in for the QuickBlox chat SDK (notification type).
package com.quickblox.messages.model;

public enum QBNotificationType {
    /**
     * Only PUSH here; the SDK also has EMAIL.
     */
    PUSH
}
