// Stand-in for the QuickBlox chat SDK (session manager).
package com.quickblox.auth.b;

import com.quickblox.ChatBackend;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 b() {
        return INSTANCE;
    }

    /** The current session token. */
    public String d() throws com.quickblox.core.a.a_2 {
        if (ChatBackend.token == null) {
            throw new com.quickblox.core.a.a_2("No active session");
        }
        return ChatBackend.token;
    }
}
