/*
 * Shows the privacy page in a WebView, reading its address from the application's settings and
 * loading it when the view is set up. Links open inside the same WebView, JavaScript is enabled,
 * and caching is turned off, so each visit fetches the page from the network.
 */
package com.aldalix.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.util.AppUtils;

public class PrivacyFragment extends ActionBarFragment {
    private WebView webView;

    private TextView titleView;

    private long lastClickTime = 0;

    /**
     * Stays empty until setupViews reads the address from the application settings.
     */
    private String privacyUrl = "";


    // keeps link navigation inside the web view
    private class PrivacyWebViewClient extends WebViewClient {

        /**
         * Loads each requested address in this view itself and returns true, so the system does
         * not handle the navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void setupViews(View mView) {
        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();

        titleView = (TextView) mView.findViewById(R.id.actionbar_tv_title);
        titleView.setText(getString(R.string.navigation_menu_privacy));

        AldaLixApplication application = (AldaLixApplication) getActivity().getApplicationContext();

        privacyUrl = application.getAppSettings().getPrivacyUrl();

        webView = (WebView) mView.findViewById(R.id.fragment_privacy_wv);
        // Uses hardware layers from KitKat on and software layers on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The client is set before the first loadUrl, so link taps from the start stay in this
        // view.
        webView.setWebViewClient(new PrivacyWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.loadUrl(privacyUrl);
    }

    /**
     * The base click handling runs first and is not held back by the one-second check. After it,
     * this method only hides the keyboard and records the click time.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.hideKeyboard(getActivity(), v);

        // ignore repeated clicks within a second
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }
}
