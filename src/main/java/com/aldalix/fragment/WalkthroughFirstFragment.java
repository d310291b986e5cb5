/*
 * First walkthrough page: it shows a title taken from the app settings and a button that moves the
 * walkthrough pager to its second page.
 */
package com.aldalix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.AldaLixApplication;

/**
 * Walkthrough viewpager - first page
 */
public class WalkthroughFirstFragment extends Fragment implements View.OnClickListener {

	private Button swipeButton;

	@Override
	public void onClick(View v) {
		if(v == swipeButton){
			// This uses the static pager set by WalkthroughFragment, so that fragment's views must
			// be set up first. Index 1 is the second page.
			WalkthroughFragment.viewPager.setCurrentItem(1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_walkthrough_first, container, false);

		/*setup UI */
		swipeButton = (Button) view.findViewById(R.id.fragment_walkthrough_first_btn_swipe);

		TextView titleText = (TextView) view.findViewById(R.id.fragment_walkthrough_first_tv_title);


		// The cast requires the application class to be AldaLixApplication.
		AldaLixApplication app=(AldaLixApplication)getActivity().getApplicationContext();
		titleText.setText(app.getAppSettings().getWalkthroughFirstTitle());

		swipeButton.setOnClickListener(this);

		return view;
	}
}
