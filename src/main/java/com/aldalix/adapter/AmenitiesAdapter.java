/*
 * Shows one row per Amenity with its name and an icon chosen from that name. getView inflates the
 * row layout only when no recycled row is given, and keeps the two child views in a holder stored
 * as the row's tag. On each bind it looks up the Amenity by position, picks a drawable through
 * loadIcon and hands it to Glide. The list given to the constructor is kept by reference, so later
 * changes to it show on the next redraw.
 */
package com.aldalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drfine.R;
import com.aldalix.model.Amenity;

import java.util.ArrayList;

public class AmenitiesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Amenity> amenities;
    private LayoutInflater inflater;

    public AmenitiesAdapter(Context context, ArrayList<Amenity> amenities) {
        this.context = context;
        this.amenities = amenities;   
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the findViewById results so a recycled row skips the lookups.
     */
    private class AmenityViewHolder {
        private TextView nameView;
        private ImageView iconView;
    }

    /**
     * Chooses the drawable by a case-insensitive substring match on the name, tested in the order
     * written, so the first match wins and the botox image is the default when none match. For
     * example "Laser Center & Facial" gets the laser image because that test comes before Facial.
     * The name must not be null, since toLowerCase is called on it.
     */
    private void loadIcon(Context context, String name, ImageView image) {
        int id = R.drawable.img_amenities_botox;
        if (name.toLowerCase().contains("Botox".toLowerCase())) {
            id = R.drawable.img_amenities_botox;
        } else if (name.toLowerCase().contains("Laser Center".toLowerCase())) {
            id = R.drawable.img_amenities_laser_centre;
        } else if (name.toLowerCase().contains("Facial".toLowerCase())) {
            id = R.drawable.img_amenities_facial;
        } else if (name.toLowerCase().contains("Teeth Whitening".toLowerCase())) {
            id = R.drawable.img_amenities_white_teeth;
        } else if (name.toLowerCase().contains("Waxing".toLowerCase())) {
            id = R.drawable.img_amenities_waxing;
        } else if (name.toLowerCase().contains("Skin Care".toLowerCase())) {
            id = R.drawable.img_amenities_skin_care;
        } else if (name.toLowerCase().contains("Weight Loss".toLowerCase())) {
            id = R.drawable.img_amenities_weight_loss;
        } else if (name.toLowerCase().contains("Coolsculpting".toLowerCase())) {
            id = R.drawable.img_amenities_coolsculpting;
        }

        Glide.with(context).load(id).into(image);

    }

    public Amenity getAmenity(int position) {
        return amenities.get(position);
    }

    @Override
    public int getCount() {
        return amenities.size();
    }

    @Override
    public Object getItem(int position) {
        return getAmenity(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        AmenityViewHolder holder;

        if (row == null) {
            holder = new AmenityViewHolder();
            row = inflater.inflate(R.layout.row_amenities, null);

            holder.nameView = (TextView) row.findViewById(R.id.row_amenities_tv_name);
            holder.iconView = (ImageView) row.findViewById(R.id.row_amenities_iv_icon);

            // The tag carries the holder so the else branch below can recover it when the row is
            // recycled.
            row.setTag(holder);
        } else {
            holder = (AmenityViewHolder) row.getTag();
        }


        Amenity data = getAmenity(position);
        // The icon and text are set on every bind, which replaces whatever a recycled row still
        // showed from its previous item.
        loadIcon(context, data.getName(), holder.iconView);
        holder.nameView.setText(data.getName());

        return row;
    }
}
