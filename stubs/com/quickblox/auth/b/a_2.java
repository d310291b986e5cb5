// Stand-in for the QuickBlox chat SDK (session manager).
package com.quickblox.auth.b;

import com.quickblox.ChatBackend;
import com.quickblox.core.exception.BaseServiceException;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 b() {
        return INSTANCE;
    }

    /** The current session token. */
    public String d() throws BaseServiceException {
        if (ChatBackend.token == null) {
            throw new BaseServiceException("No active session");
        }
        return ChatBackend.token;
    }
}
