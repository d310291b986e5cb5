// Stand-in for the QuickBlox chat SDK (push environment).
package com.quickblox.messages.model;

public enum QBEnvironment {
    /**
     * Only DEVELOPMENT here; the SDK also has PRODUCTION.
     */
    DEVELOPMENT
}
