// Stands in for the image loader (Glide 3-shaped: with(ctx).load(x).asBitmap().centerCrop().into(target)):
// loads a URL, a local file path or a drawable resource on a background thread, decodes it with BitmapFactory, delivers on the main thread.
package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.b.a.h.b.b_2;
import com.b.a.h.b.g;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class g_2 {
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    private static final Map<Object, g_2> LATEST = new WeakHashMap<>();

    private final Context context;
    private String url;
    private Integer resId;
    private boolean centerCrop;

    private g_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static g_2 b(Context context) {
        return new g_2(context);
    }

    public g_2 a(String url) {
        this.url = url;
        return this;
    }

    public g_2 a(Integer drawableRes) {
        this.resId = drawableRes;
        return this;
    }

    public g_2 h() {
        return this;
    }

    public g_2 a() {
        centerCrop = true;
        return this;
    }

    public void a(final ImageView view) {
        a(new b_2(view));
    }

    public void a(final g<Bitmap> target) {
        final ImageView view = target instanceof b_2 ? ((b_2) target).view : null;
        final Object key = view != null ? view : target;
        synchronized (LATEST) {
            LATEST.put(key, this);
        }
        WORKERS.execute(() -> {
            Bitmap bitmap = load(view);
            if (bitmap == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (LATEST) {
                    if (LATEST.get(key) != this) {
                        return;
                    }
                    LATEST.remove(key);
                }
                target.a(bitmap, null);
            });
        });
    }

    private Bitmap load(ImageView view) {
        Bitmap bitmap = null;
        try {
            if (resId != null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            } else if (url != null && url.startsWith("/")) {
                try (InputStream in = new FileInputStream(url)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else if (url != null && !url.isEmpty()) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null && centerCrop && view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, view.getWidth(), view.getHeight());
        }
        return bitmap;
    }
}
