/*
 * Shows restaurant photos full screen in a ViewPager with a "current of total" counter. setupViews
 * hides the HomeActivity bars. It then reads the photo list and the starting page from the
 * arguments, sets the adapter, moves to that page and fills in the counter. Each page selection
 * updates the counter afterward.
 */
package com.aldalix.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.adapter.RestaurantFullImagesAdapter;
import com.aldalix.model.Photo;

import java.util.ArrayList;

public class RestaurantFullImageFragment extends
		ActionBarFragment implements
		ViewPager.OnPageChangeListener {

	/**
	 * Starts empty and is replaced by the list from the "data" argument when arguments are
	 * present.
	 */
	public ArrayList<Photo> photos;
	private String tag = getClass().getSimpleName();
	private TextView counterView;

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle data) {
		return inflator.inflate(R.layout.fragment_restaurant_full_image,
				container, false);
	}

	@Override
	protected void setupViews(View view) {
		((HomeActivity) getActivity()).hideBottomBar();
		((HomeActivity) getActivity()).hideMenuLayout();

		counterView = (TextView) view
				.findViewById(R.id.fragment_restaurant_full_image_tvCount);
		ViewPager restaurantFullImageViewPager = (ViewPager) view
				.findViewById(R.id.fragment_restaurant_full_image_view_pager);
		restaurantFullImageViewPager.addOnPageChangeListener(this);

		photos = new ArrayList<Photo>();

		Bundle bundle = getArguments();

		// When there are no arguments, no adapter is set and the counter text stays unchanged.
		if (bundle != null) {

			photos = bundle.getParcelableArrayList("data");

			int currentPosition = bundle.getInt("view_pager_pos");

			restaurantFullImageViewPager.setAdapter(new RestaurantFullImagesAdapter(
					getActivity(), photos));

			restaurantFullImageViewPager.setCurrentItem(currentPosition);

			updateCounter(currentPosition);
		}
	}

	@Override
	public void onPageSelected(int position) {

		updateCounter(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Page positions start at 0, so position 2 of 5 photos shows "3 of 5".
	 */
	private void updateCounter(int currentPosition) {

		counterView.setText(currentPosition + 1 + " of " + photos.size());
	}
}
