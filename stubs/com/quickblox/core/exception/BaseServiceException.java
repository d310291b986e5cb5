// Stand-in for the QuickBlox chat SDK (service error; the session manager throws it when there is no session).
package com.quickblox.core.exception;

public class BaseServiceException extends Exception {
    public BaseServiceException(String message) {
        super(message);
    }
}
