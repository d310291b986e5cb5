/*
 * Shows the app's legal page in a WebView, loading the URL that the application settings supply.
 * setupViews hides the bottom bar and menu, configures the WebView and loads the page. The nested
 * client keeps links inside the same WebView, except a mail link and a phone link that match the
 * app's own contact strings, which go to the email and dialer helpers.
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

public class LegalFragment extends ActionBarFragment {
    private WebView webView;
    private TextView titleView;
    private long lastClickTime = 0;

    @Override
    protected void setupViews(View view) {
        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();
        titleView = (TextView) view.findViewById(R.id.actionbar_tv_title);
        titleView.setText(getString(R.string.navigation_menu_legal));
        String legalUrl = ((AldaLixApplication) getActivity().getApplicationContext()).getAppSettings().getLegalUrl();
        webView = (WebView) view.findViewById(R.id.fragment_legal_wv);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setWebViewClient(new LegalWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes each visit fetch the page from the network instead of showing a
        // stored copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(legalUrl);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        AppUtils.hideKeyboard(getActivity(), view);
        // Taps within 1000 ms of the last accepted one are ignored, though the keyboard is still
        // hidden first. For example, a tap at 1500 ms after one accepted at 1000 ms returns early
        // and does not move lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_legal, container, false);
        return view;
    }

    private class LegalWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only an exact match, ignoring case, of the configured address or number is handed
            // off; any other mailto: or tel: link goes to loadUrl like a page link.
            if (url.equalsIgnoreCase("mailto:" + getString(R.string.eat_out_email))) {
                AppUtils.sendEmail(getActivity());
            } else if (url.equalsIgnoreCase("tel:" + getString(R.string.eat_out_phone_number))) {
                AppUtils.dialPhone(getActivity(), getString(R.string.eat_out_phone_number));
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView that this method has handled the URL itself, so it
            // does not load it a second time.
            return true;
        }
    }
}
