/*
 * Hosts the walkthrough pages in a pager with a page indicator, under a footer whose contents
 * depend on how the screen was opened. setupViews wires the pager through a child fragment manager
 * and publishes it in the static viewPager field for the page fragments. It also fills the title
 * and company page from the app settings and picks the footer from the isFromLogin argument.
 * onClick handles login and signup, which replace the current activity with HomeActivity, and the
 * company page link, allowing one tap per second. onResume returns to the first page and may offer
 * the GPS settings once.
 */
package com.aldalix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.Common.GpsTracker;
import com.aldalix.AldaLixApplication;
import com.aldalix.adapter.MainPagerAdapter;
import com.aldalix.indicator.RoundCornerIndicator;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

/**
 * App walkthrough fragment
 */
public class WalkthroughFragment extends ActionBarFragment implements View.OnClickListener{

	/* UI */
	private ImageButton backButton;
	private TextView titleText;
    /**
     * Static so the page fragments can move the pager. Each setupViews replaces it with the newly
     * inflated pager, and onResume uses it.
     */
    public static ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private RoundCornerIndicator indicator;
    private TextView companyPageText;
    /**
     * Time of the last accepted tap. onClick drops taps that come less than 1000 ms after it.
     */
    private long lastClickTime = 0;

    private TextView appVersionText;

    private GpsTracker gpsTracker;

    private LinearLayout footerLayout;

    private AldaLixApplication app;

	/** register an empty page change listener on the viewpager*/
	private void setupPageChangeListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private Button loginButton;
	private Button signupButton;

	@Override
	protected void setupViews(View v) {

		/*setup UI */
		backButton = (ImageButton) v.findViewById(R.id.actionbar_ib_back);
		titleText = (TextView) v.findViewById(R.id.actionbar_tv_title);

		viewPager = (ViewPager) v.findViewById(R.id.fragment_walkthrough_viewPager);
		indicator = (RoundCornerIndicator) v.findViewById(R.id.fragment_restaurant_rci);

		loginButton=(Button)v.findViewById(R.id.walkthrough_footer_btn_login);
		signupButton=(Button)v.findViewById(R.id.walkthrough_footer_btn_signup);

        footerLayout = (LinearLayout) v.findViewById(R.id.walkthrough_footer_ll_button);

		companyPageText=(TextView)v.findViewById(R.id.walkthrough_footer_tv_company_page);

        appVersionText=(TextView)v.findViewById(R.id.walkthrough_footer_tv_app_version);


        // The version label gets a sandbox prefix, a demo prefix or no prefix, depending on which
        // marker the service address contains. The format joins prefix, version label and 1.0 with
        // no separator added.
        boolean isSandbox ="https://api.example/service/".contains("php54");
        boolean isDemo ="https://api.example/service/".contains("demoapi");
        if(isSandbox) {

            appVersionText.setText(String.format("%s%s%s", getString(R.string.str_sandbox), getString(R.string.str_version), "1.0"));
        }else if(isDemo){
            appVersionText.setText(String.format("%s%s%s", getString(R.string.str_demo), getString(R.string.str_version), "1.0"));
        }else {

            appVersionText.setText(String.format("%s%s", getString(R.string.str_version),"1.0"));
        }

		// The child fragment manager is used because the pages live inside this fragment.
		pagerAdapter = new MainPagerAdapter(getActivity(), getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		indicator.setViewPager(viewPager);
	
		setupPageChangeListener();

		// Arguments must be set, since getBoolean is called on them directly. When opened from
		// login, the footer offers login and signup. Otherwise it shows the company page, the
		// version and a back button, and the home bars are hidden.
		if(!getArguments().getBoolean("isFromLogin")){
			loginButton.setVisibility(View.GONE);
			signupButton.setVisibility(View.GONE);
			footerLayout.setVisibility(View.GONE);
			companyPageText.setVisibility(View.VISIBLE);
            appVersionText.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			((HomeActivity) getActivity()).hideBottomBar();
			((HomeActivity) getActivity()).hideMenuLayout();
		}else{
			loginButton.setVisibility(View.VISIBLE);
			signupButton.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.VISIBLE);
			companyPageText.setVisibility(View.GONE);
                        appVersionText.setVisibility(View.GONE);
			backButton.setVisibility(View.INVISIBLE);
		}
		signupButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		
		companyPageText.setOnClickListener(this);


		// The app settings supply both the company page address shown here and the one opened when
		// it is tapped.
		app = (AldaLixApplication) getActivity().getApplicationContext();

		companyPageText.setText(app.getAppSettings().getCompanyPageUrl());
		titleText.setText(app.getAppSettings().getWalkthroughTitle());



	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		AppUtils.hideKeyboard(getActivity(), v);
		
		if(SystemClock.elapsedRealtime() - lastClickTime <1000){
    		return;
    		
    	}else{
    		lastClickTime = SystemClock.elapsedRealtime();
    	}
		
		if (v == loginButton) {
            // The current activity is finished and a new HomeActivity is started, so the
            // walkthrough is not left behind it. The isSignup extra tells it which of the two
            // buttons was pressed.
            getActivity().finish();
			Intent takeLogin=new Intent(getActivity(),HomeActivity.class);
			takeLogin.putExtra("isSignup", false);
			getActivity().startActivity(takeLogin);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

		}else if (v == signupButton) {

            getActivity().finish();
			Intent takeLogin=new Intent(getActivity(),HomeActivity.class);
			takeLogin.putExtra("isSignup", true);
			getActivity().startActivity(takeLogin);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}else if(v== companyPageText){
			AppUtils.openUrl(getActivity(),app.getAppSettings().getCompanyPageUrl());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_walkthrough, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Every resume returns the pager to its first page.
		viewPager.setCurrentItem(0);


        gpsTracker = new GpsTracker(getActivity());

        UserSession userSession=new UserSession(getActivity());

        /* Ask once to switch GPS on */
        if(!gpsTracker.getLocationAvailable()){
            // The flag is cleared right after the alert is shown, so later resumes skip it. While
            // location is available the flag is left alone.
            if(userSession.shouldShowGpsAlert()){
                gpsTracker.showSettingsAlert();
                userSession.setShowGpsAlert(false);
            }

        }

	}
}
