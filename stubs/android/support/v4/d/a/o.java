// Stands in for the obfuscated RoundedBitmapDrawableFactory: hands on to support-compat's factory.
package android.support.v4.d.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

public final class o {
    public static m a(Resources res, Bitmap bitmap) {
        return new m(RoundedBitmapDrawableFactory.create(res, bitmap));
    }
}
