// Stand-in for the QuickBlox chat SDK (typing listener).
package com.quickblox.chat.d;

public interface d {
    void a(String dialogId, Integer userId);

    void b(String dialogId, Integer userId);
}
