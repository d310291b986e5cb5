// Stands in for the obfuscated ContextCompat: hands on to support-compat's ContextCompat.getColor.
package android.support.v4.c;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class a_2 {
    public static int c(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
