// Stand-in for the QuickBlox chat SDK (push-subscription strategy).
package com.quickblox.core;

public enum SubscribePushStrategy {
    ALWAYS
}
