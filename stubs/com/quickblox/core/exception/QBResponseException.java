// Stand-in for the QuickBlox chat SDK (server error).
package com.quickblox.core.exception;

import com.quickblox.core.a.b_2;

public class QBResponseException extends b_2 {
    public QBResponseException(String message) {
        super(message);
    }
}
