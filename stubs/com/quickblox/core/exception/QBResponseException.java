// Stand-in for the QuickBlox chat SDK (server error, passed to callbacks).
package com.quickblox.core.exception;

public class QBResponseException extends Exception {
    public QBResponseException(String message) {
        super(message);
    }
}
