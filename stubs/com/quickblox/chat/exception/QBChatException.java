// Stand-in for the QuickBlox chat SDK (chat error).
package com.quickblox.chat.exception;

public class QBChatException extends Exception {
}
