// Stands in for the image loader's bitmap-into-ImageView target (Glide 3 BitmapImageViewTarget-shaped).
package com.b.a.h.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class b_2 extends g<Bitmap> {
    public final ImageView view;

    public b_2(ImageView view) {
        this.view = view;
    }

    @Override
    public void a(Bitmap resource, com.b.a.h.a.c_2 anim) {
        a(resource);
    }

    protected void a(Bitmap resource) {
        view.setImageBitmap(resource);
    }
}
