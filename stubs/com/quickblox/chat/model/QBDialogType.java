// Stand-in for the QuickBlox chat SDK (dialog type).
package com.quickblox.chat.model;

/**
 * Has no constants here, unlike the SDK's enum of dialog types.
 */
public enum QBDialogType {
}
