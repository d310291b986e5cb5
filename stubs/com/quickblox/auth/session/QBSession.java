// Stand-in for the QuickBlox chat SDK (session).
package com.quickblox.auth.session;

public class QBSession {
}
