// Stand-in for the QuickBlox chat SDK (log level).
package com.quickblox.core;

public enum LogLevel {
    /**
     * Only NOTHING here; the SDK also has DEBUG.
     */
    NOTHING
}
