// Stands in for the crash-reporting agent: a no-op.
package com.crittercism.app;

import android.content.Context;

public final class Crittercism {
    /**
     * Does nothing; no crash is reported.
     */
    public static void initialize(Context context, String appId) {
    }
}
