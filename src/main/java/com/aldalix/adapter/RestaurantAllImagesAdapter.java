/*
 * Pages through restaurant photos, one page per Photo. instantiateItem inflates a page, loads the
 * image from its URL through AppUtils.loadImage, adds the page to the container and returns it as
 * the page key. isViewFromObject matches pages by identity, and destroyItem removes the same view.
 * A tap opens the photo viewer only when the host fragment is a RestaurantFragment.
 */
package com.aldalix.adapter;

import android.app.Fragment;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drfine.R;
import com.aldalix.model.Photo;
import com.aldalix.fragment.RestaurantFragment;
import com.aldalix.util.AppUtils;

import java.util.ArrayList;

public class RestaurantAllImagesAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private ArrayList<Photo> items;
    private Context context;
    private Fragment fragment;

    /**
     * The fragment must already be attached, since its activity supplies the context and inflater.
     */
    public RestaurantAllImagesAdapter(Fragment fragment, ArrayList<Photo> items) {
        this.fragment = fragment;
        context = fragment.getActivity();
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * PagerAdapter's default is POSITION_UNCHANGED, so pages already built are kept when the data
     * set changes.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.row_restaurant_all_images, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.row_restaurant_all_images_iv);

        AppUtils.loadImage(context, items.get(position).getUrl(), imageView);

        // The final position is captured so each page opens the viewer at its own photo.
        if (fragment instanceof RestaurantFragment) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RestaurantFragment) fragment).openPhotoViewer(position);
                }
            });
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
