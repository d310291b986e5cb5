// Stands in for the obfuscated Play services availability check: always reports success (0).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 a() {
        return INSTANCE;
    }

    public int a(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean a(int errorCode) {
        return false;
    }

    public Dialog a(Activity activity, int errorCode, int requestCode) {
        return new Dialog(activity);
    }
}
