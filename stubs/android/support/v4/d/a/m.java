// Stands in for the obfuscated RoundedBitmapDrawable: wraps support-compat's RoundedBitmapDrawable.
package android.support.v4.d.a;

import android.graphics.drawable.DrawableWrapper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;

public class m extends DrawableWrapper {
    private final RoundedBitmapDrawable drawable;

    m(RoundedBitmapDrawable drawable) {
        super(drawable);
        this.drawable = drawable;
    }

    public void a(boolean circular) {
        drawable.setCircular(circular);
        invalidateSelf();
    }
}
