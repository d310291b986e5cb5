// Stand-in for the QuickBlox chat SDK (obfuscated callback); backed by com.quickblox.ChatBackend.
package com.quickblox.core;

import android.os.Bundle;

public interface c_2<T> {
    void a(T result, Bundle params);

    void a(com.quickblox.core.a.b_2 error);
}
