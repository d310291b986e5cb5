/*
 * Shows the third deal of the restaurant feed entry passed in the "data" argument and opens a
 * reward detail screen when its image is tapped. setupViews finds the views and fills them through
 * showDealInfo, which also stores the deal's promotion id in dealCode. On an accepted tap the
 * restaurant id, the restaurant name and dealCode go into UserSession before openDealDetail adds
 * the detail fragment. Unlike the two sibling fragments, visibility is never changed here, so the
 * views show as the layout defines them.
 */
package com.aldalix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

public class FeedDealThreeFragment extends ActionBarFragment {

    private ImageView dealImage;
    private TextView descView;
    private TextView endDateView;
    private TextView titleView;
    private com.aldalix.model.RestaurantInfo feedData;
    private com.aldalix.model.Deal deal;
    private Fragment targetFragment;
    private UserSession helper;
    private String dealCode = "";
    private long lastClickTime = 0;
    private boolean isFromRedeem = false;

    /**
     * Empty fields are skipped, so their views keep the layout text; a filled field only replaces
     * the text. The promotion id saved here is what onClick later stores.
     */
    private void showDealInfo() {
        String deal_desc, date, title, imageUrl;

        imageUrl = deal.getImageUrl();
        deal_desc = deal.getDescription();
        title = deal.getTitle();
        date = deal.getEndDate();
        dealCode = deal.getPromotionId();

        if (!imageUrl.equals("")) {

            AppUtils.loadImage(getActivity(), imageUrl, dealImage);
        }

        if (!deal_desc.equals(""))
            descView.setText(deal_desc);
        if (!date.equals(""))
            endDateView.setText(" " + date);

        if (!title.equals(""))
            titleView.setText(title);


    }

    private void openDealDetail() {

        // The detail fragment receives only the feed and redeem flags; restaurant and deal come
        // from the session values set in onClick.
        RewardDetailFragment dealDetailFragment = new RewardDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromFeed", true);
        bundle.putBoolean("isFromRedeem", isFromRedeem);
        dealDetailFragment.setArguments(bundle);

        // targetFragment is the fragment that gets hidden. It must be set through setTargetFragment
        // before a tap.
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(dealDetailFragment, targetFragment);
    }

    public void setTargetFragment(Fragment fragment) {
        this.targetFragment = fragment;
    }

    @Override
    protected void setupViews(View rootView) {
        helper = new UserSession(getActivity());
        dealImage = (ImageView) rootView.findViewById(R.id.fragment_feed_deal_three_iv_deal_image);
        descView = (TextView) rootView.findViewById(R.id.fragment_feed_deal_three_tv_desc);
        endDateView = (TextView) rootView.findViewById(R.id.fragment_feed_deal_three_tv_end_date);
        titleView = (TextView) rootView.findViewById(R.id.fragment_feed_deal_three_tv_title);
        Bundle args = getArguments();
        // With no arguments nothing is filled and dealCode remains empty.
        if (args != null) {
            feedData = args.getParcelable("data");
            // Index 2 picks the third deal, so the list needs at least three entries or get
            // throws.
            deal = feedData.getDeals().get(2);
            showDealInfo();
        }
        dealImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.hideKeyboard(getActivity(), v);

        // Ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // Only accepted taps move the stamp: with a tap at 5000 ms, a tap at 5600 ms is ignored
        // (600 < 1000) and one at 6100 ms goes through. super.onClick and hideKeyboard still run
        // before the check.
        lastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.fragment_feed_deal_three_iv_deal_image:
                // These writes must come before openDealDetail, because the detail screen gets the
                // restaurant and deal only from the session.
                helper.setRestaurantId(feedData.getRestaurantId());
                helper.setRestaurantName(feedData.getRestaurantName());
                helper.setDealCode(dealCode);

                openDealDetail();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment framework attaches it to the container.
        return inflater.inflate(R.layout.fragment_feed_deal_three, container, false);
    }


}
