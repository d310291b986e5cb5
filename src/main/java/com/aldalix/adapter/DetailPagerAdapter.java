/*
 * Builds the tab pages of a detail pager nested in a host fragment. Page 0 is a HotelFeedFragment
 * and pages 1 to 3 are the three deal fragments. Each page gets the same RestaurantInfo through
 * its arguments bundle. The host, the data and the two flags are fixed at construction and reused
 * for every page the pager asks for.
 */
package com.aldalix.adapter;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.aldalix.model.RestaurantInfo;
import com.aldalix.fragment.ActionBarFragment;
import com.aldalix.fragment.FeedDealOneFragment;
import com.aldalix.fragment.FeedDealThreeFragment;
import com.aldalix.fragment.FeedDealTwoFragment;
import com.aldalix.fragment.HotelFeedFragment;

public class DetailPagerAdapter extends FragmentStatePagerAdapter {

	private Fragment fragment;
	private RestaurantInfo data;
	private boolean isDisplayDelete = false;
	private boolean isFromMeFavorites = false;
	public int tabCount = 4;

	/**
	 * tabCount is what getCount() reports, but only positions 0 to 3 build a page.
	 */
	public DetailPagerAdapter(Fragment fragment, int tabCount, RestaurantInfo data, boolean isFromMeFavorites, boolean isDisplayDelete) {
		// The host's child fragment manager nests the pages inside the host fragment. The state
		// adapter may destroy off-screen pages and call getItem again, and getItem builds a fresh
		// fragment each time.
		super(fragment.getChildFragmentManager());
		this.isDisplayDelete = isDisplayDelete;
		this.isFromMeFavorites = isFromMeFavorites;
		this.fragment = fragment;
		this.tabCount = tabCount;
		this.data = data;
	}

	@Override
	public Fragment getItem(int position) {

		// This local shadows the host field, so the host is reached as this.fragment below.
		ActionBarFragment fragment = null;
		switch (position) {
		case 0:
			fragment = new HotelFeedFragment();

			((HotelFeedFragment) fragment).setParentFragment(this.fragment);
			// Only the feed page receives the two flags; pages 1 to 3 get just the data, under the
			// same "data" key.
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", data);
			bundle.putBoolean("isFromMeFavorites", isFromMeFavorites);
			bundle.putBoolean("isDisplayDelete", isDisplayDelete);
			fragment.setArguments(bundle);
			break;
		case 1:
			fragment = new FeedDealOneFragment();
			((FeedDealOneFragment) fragment).setTargetFragment(this.fragment);

			Bundle bundle1 = new Bundle();
			bundle1.putParcelable("data", data);
			fragment.setArguments(bundle1);

			break;
		case 2:
			fragment = new FeedDealTwoFragment();
			((FeedDealTwoFragment) fragment).setTargetFragment(this.fragment);
			Bundle bundle2 = new Bundle();
			bundle2.putParcelable("data", data);
			fragment.setArguments(bundle2);
			break;
		case 3:
			fragment = new FeedDealThreeFragment();
			((FeedDealThreeFragment) fragment).setTargetFragment(this.fragment);
			Bundle bundle3 = new Bundle();
			bundle3.putParcelable("data", data);
			fragment.setArguments(bundle3);
			break;

		}
		return fragment;
	}

	@Override
	public int getCount() {
		return tabCount;
	}

}
