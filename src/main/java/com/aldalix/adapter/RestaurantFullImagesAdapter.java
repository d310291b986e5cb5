/*
 * Pages through photos at full size in a zoomable view. Each page starts with the image hidden and
 * a progress indicator animating inside the linear layout. Glide decodes the photo URL into a
 * Bitmap, and the target callback then shows the bitmap and hides the progress layout. The page
 * view itself is the key returned to the pager; destroyItem removes it and isViewFromObject
 * compares by identity.
 */
package com.aldalix.adapter;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.drfine.R;
import com.aldalix.Common.ZoomableImageView;
import com.aldalix.model.Photo;

import java.util.ArrayList;

public class RestaurantFullImagesAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Photo> images;

    public RestaurantFullImagesAdapter(Context context, ArrayList<Photo> items) {
        this.context = context;
        images = items;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * PagerAdapter's default is POSITION_UNCHANGED, so existing pages are not rebuilt on a data
     * change.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.row_restaurant_full_images, container, false);
        final ZoomableImageView imageView = (ZoomableImageView) view.findViewById(R.id.row_restaurant_full_images_iv);
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.row_restaurant_full_images_ll);
        ImageView progressIndicator = (ImageView) view.findViewById(R.id.progress_indicator_iv);

        // If the animator fails to load or start, the error is only printed and the page still
        // loads its image.
        try {
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.flip_horizontal_progressbar);
            set.setTarget(progressIndicator);
            set.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Receives the decoded bitmap. The swap runs through a Handler made on the callback's
        // thread and is posted 100 ms later rather than done at once.
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.GONE);
                    }
                };

                Handler handler = new Handler();
                handler.postDelayed(run, 100);
            }
        };

        Glide.with(context)
                .load(images.get(position).getUrl())
                .asBitmap()
                .into(target);

        // The image stays hidden until the callback runs, which makes it visible and sets the
        // progress layout to GONE.
        imageView.setVisibility(View.GONE);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
