// Stand-in for the QuickBlox chat SDK (session manager).
package com.quickblox.auth.session;

import com.quickblox.ChatBackend;
import com.quickblox.core.exception.BaseServiceException;

public class QBSessionManager {
    private static final QBSessionManager INSTANCE = new QBSessionManager();

    public static QBSessionManager getInstance() {
        return INSTANCE;
    }

    /** The current session token. */
    public String getToken() throws BaseServiceException {
        if (ChatBackend.token == null) {
            throw new BaseServiceException("No active session");
        }
        return ChatBackend.token;
    }
}
