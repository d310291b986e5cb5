package com.aldalix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.AldaLixApplication;

/**
 * Walkthrough viewpager - fourth page
 */
public class WalkthroughFourthFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated without attaching; the ViewPager adds the returned page itself.
		View view = inflater.inflate(R.layout.fragment_walkthrough_fourth, container, false);

		/*setup UI */
		TextView titleText = (TextView) view.findViewById(R.id.fragment_walkthrough_fourth_tv_title);
		TextView descriptionText = (TextView) view.findViewById(R.id.fragment_walkthrough_fourth_tv_desc);

		// Title and description come from the app settings, not string resources. The cast
		// requires the application class to be AldaLixApplication.
		AldaLixApplication app=(AldaLixApplication)getActivity().getApplicationContext();


		titleText.setText(app.getAppSettings().getWalkthroughFourthTitle());
		descriptionText.setText(app.getAppSettings().getWalkthroughFourthDescription());

		return view;
	}
}
