/*
 * Lists hotel restaurants as rows showing an image, name, distance, rating icon and cuisine list.
 * getView fills a newly inflated row from the HotelRestaurant at that position. Tapping the image
 * stores the restaurant's name and id in the UserSession, then calls onContinue on the owning
 * fragment.
 */
package com.aldalix.adapter;

import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.model.HotelRestaurant;
import com.aldalix.fragment.HotelGenericFeedFragment;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HotelFeedAdapter extends BaseAdapter {

	private ArrayList<HotelRestaurant> hotels;
	private LayoutInflater inflater;
	private Context context;
	private UserSession session;
	private Fragment fragment;

	public HotelFeedAdapter(Context context, ArrayList<HotelRestaurant> hotels, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
		this.hotels = hotels;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public HotelRestaurant getHotel(int position) {
		return hotels.get(position);
	}

	@Override
	public int getCount() {

		return hotels.size();
	}

	@Override
	public Object getItem(int position) {
		return getHotel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new UserSession is made on each call and kept in the field, and the click listener
		// reads that field when the tap happens.
		session = new UserSession(context);
		// Each call inflates a new row and does not reuse convertView, so no text or visibility
		// from an earlier item carries over. That is why the rating branch only ever hides the
		// icon.
		View root = inflater.inflate(R.layout.fragment_feed_hotel, parent, false);

		ImageView hotelImage = (ImageView) root.findViewById(R.id.fragment_feed_hotel_iv_hotel_image);
		ImageView ratingImage = (ImageView) root.findViewById(R.id.fragment_feed_hotel_iv_rating);
		TextView hotelName = (TextView) root.findViewById(R.id.fragment_feed_hotel_tv_name);
		TextView distanceText = (TextView) root.findViewById(R.id.fragment_feed_hotel_tv_distance);
		TextView foodTypeText = (TextView) root.findViewById(R.id.fragment_feed_hotel_tv_food_type);
		TextView statusText = (TextView) root.findViewById(R.id.fragment_feed_hotel_tv_status);
		statusText.setVisibility(View.INVISIBLE);
		final HotelRestaurant hotel = hotels.get(position);
		String imageUrl = hotel.getImageUrl();
		String name = hotel.getName();
		String foodType = hotel.getFoodType();
		String distance = hotel.getDistance();
		String rating = hotel.getRating();

		// Ratings "1" to "4" pick the matching drawable; any other string hides the icon.
		if (rating.equalsIgnoreCase("1")) {
			AppUtils.loadResourceImage(context, R.drawable.img_rating_1, ratingImage);
		} else if (rating.equalsIgnoreCase("2")) {
			AppUtils.loadResourceImage(context, R.drawable.img_rating_2, ratingImage);
		} else if (rating.equalsIgnoreCase("3")) {
			AppUtils.loadResourceImage(context, R.drawable.img_rating_3, ratingImage);
		} else if (rating.equalsIgnoreCase("4")) {
			AppUtils.loadResourceImage(context, R.drawable.img_rating_4, ratingImage);
		} else {
			ratingImage.setVisibility(View.INVISIBLE);
		}
		AppUtils.loadImage(context, imageUrl, hotelImage);

		if (!name.equals(""))
			hotelName.setText(name);

		if (!TextUtils.isEmpty(distance))
			distanceText.setText(distance);
		if (!foodType.equals("")) {
			// Splits on commas with any surrounding whitespace and rejoins with bare commas. It
			// breaks the line before the fourth cuisine and drops the comma after the third.
			// "Thai, Indian ,Chinese, Pizza, Sushi" becomes "Thai,Indian,Chinese", then
			// "Pizza,Sushi" on a second line; any later cuisines stay on that line.
			List<String> cuisines = Arrays.asList(foodType.split("\\s*,\\s*"));
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < cuisines.size(); i++) {
				if (i == 3) {
					items.append("\n");
				}
				items.append(cuisines.get(i));
				if (i != (cuisines.size() - 1) && i != 2) {
					items.append(",");
				}
			}
			foodTypeText.setText(items.toString());
		}

		// The owning fragment must be a HotelGenericFeedFragment, because the tap casts it to one.
		// The session is written first, so the name and id are already stored when onContinue
		// runs.
		hotelImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				session.setRestaurantName(hotel.getName());
				session.setRestaurantId(hotel.getRestaurantId());
				((HotelGenericFeedFragment) fragment).onContinue();
			}
		});

		return root;
	}
}
