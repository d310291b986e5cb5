/*
 * Supplies the five walkthrough pages by position; the FragmentPagerAdapter base keeps the pages
 * it creates in the fragment manager.
 */
package com.aldalix.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import com.aldalix.fragment.WalkthroughFifthFragment;
import com.aldalix.fragment.WalkthroughFirstFragment;
import com.aldalix.fragment.WalkthroughFourthFragment;
import com.aldalix.fragment.WalkthroughSecondFragment;
import com.aldalix.fragment.WalkthroughThirdFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

	/**
	 * This field is static, so a change affects every instance. getCount reports it, but only
	 * positions 0 to 4 have pages.
	 */
	public static int pageCount = 5;
	
	public MainPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {

		// Any position outside 0 to 4 returns this plain, empty Fragment.
		Fragment fragment = new Fragment();
		switch (position) {

		case 0:
			fragment = new WalkthroughFirstFragment();
			break;
		case 1:
			fragment = new WalkthroughSecondFragment();
			break;
		case 2:
			fragment = new WalkthroughThirdFragment();
			break;
		case 3:
			fragment = new WalkthroughFourthFragment();
			break;
		case 4:
			fragment = new WalkthroughFifthFragment();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

}
