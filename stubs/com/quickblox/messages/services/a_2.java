// Stand-in for the QuickBlox chat SDK (push manager).
package com.quickblox.messages.services;

import com.quickblox.ChatBackend;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final LinkedHashSet<a_3> listeners = new LinkedHashSet<>();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(a_3 listener) {
        listeners.add(listener);
    }

    void fire(boolean created) {
        for (a_3 l : new ArrayList<>(listeners)) {
            ChatBackend.post(() -> {
                if (created) {
                    l.a();
                } else {
                    l.a(true);
                }
            });
        }
    }

    public interface a_3 {
        void a();

        void a(boolean deleted);

        void a(Exception e, int code);
    }
}
