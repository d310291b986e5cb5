// Stand-in for the QuickBlox chat SDK (the pending result of an API call); made by com.quickblox.ChatBackend.
package com.quickblox.core.server;

import com.quickblox.core.QBEntityCallback;

public interface Performer<T> {
    /**
     * Only the async call here; the SDK's Performer also has a blocking perform().
     */
    void performAsync(QBEntityCallback<T> callback);
}
