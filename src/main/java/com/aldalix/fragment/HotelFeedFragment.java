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
import com.aldalix.model.RestaurantInfo;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.Arrays;
import java.util.List;

/**
 * Feed row for one restaurant. It fills its views from the "data" argument, and a tap on the image
 * opens the restaurant detail screen.
 */
public class HotelFeedFragment extends ActionBarFragment {

    /*
     * Variables for storing screen views,
     * model class, flags
     * and other values
     *
     */
    private ImageView hotelImage, ratingImage;
    private TextView nameText, foodTypeText,
            distanceText, statusText;
    private String tag = getClass().getSimpleName();
    private RestaurantInfo bindHotelData;
    // user session for user data
    private UserSession prefs;
    private String cuisine = "";
    /**
     * Time of the last accepted tap, in elapsedRealtime milliseconds. Any tap within 1000 ms of it
     * is ignored.
     */
    private long lastClickTime = 0;
    private boolean fromFavorites = false, fromRedeem = false;
    // Fragment as parent fragment
    private Fragment parentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_hotel, container, false);
    }

    /*
     * populate restaurant details
     * with proper value checking
     *
     */
    private void populateHotel() {
        String image_url = bindHotelData.getImageUrl();
        String name = bindHotelData.getName();
        String distance = bindHotelData.getDistance();
        String status = bindHotelData.getStatus();

        // check the caller and extract cuisines
        // accordingly
        if (fromFavorites)
            cuisine = bindHotelData.getFavoriteCuisines();
        else {
            // The rating image is set only on this path. On the favorites path ratingImage keeps
            // whatever its layout gives it.
            cuisine = bindHotelData.getCuisines();
            String rating = bindHotelData.getRating();

            // assign rating image based on rating
            if (rating.equalsIgnoreCase("1"))
                AppUtils.loadResourceImage(getActivity(), R.drawable.img_rating_1, ratingImage);
            else if (rating.equalsIgnoreCase("2"))
                AppUtils.loadResourceImage(getActivity(), R.drawable.img_rating_2, ratingImage);
            else if (rating.equalsIgnoreCase("3"))
                AppUtils.loadResourceImage(getActivity(), R.drawable.img_rating_3, ratingImage);
            else if (rating.equalsIgnoreCase("4"))
                AppUtils.loadResourceImage(getActivity(), R.drawable.img_rating_4, ratingImage);
            else
                ratingImage.setVisibility(View.INVISIBLE);
        }

        // load the restaurant image
        // from url
        AppUtils.loadImage(getActivity(), image_url, hotelImage);

        // populate the name
        if (!name.equals(""))
            nameText.setText(name);

        // populate the cuisines
        if (!cuisine.equals("")) {

            // cuisines are to be shown in two lines each line having multiple, comma separated
            // cuisine values, so break the string into arrays
            List<String> cuisineItems = Arrays.asList(cuisine.split("\\s*,\\s*"));
            // Example: "Thai, Indian ,Chinese,Italian" splits to four trimmed items and builds
            // "Thai,Indian,Chinese\nItalian". A fifth item and later ones stay on the second line.
            StringBuilder sb = new StringBuilder();

            // append cuisines with comma
            for (int i = 0; i < cuisineItems.size(); i++) {

                // add \n after the first three items, so that the first line
                // contains three items at max
                if (i == 3)
                    sb.append("\n");
                // append each cuisine
                sb.append(cuisineItems.get(i));
                // no comma after the last cuisine or at the end of the first line
                if (i != cuisineItems.size() - 1 && i != 2)
                    sb.append(",");
            }

            // populate cuisines
            foodTypeText.setText(sb.toString());
        }

        // populate distance
        if (!distance.equals(""))
            distanceText.setText(distance);

        // populate the open status depending
        // on the availability
        if (!status.equals("")) {
            // Any status other than "Open", in any case, is drawn in red. An empty status leaves
            // the text and colour untouched.
            statusText.setText(status);

            // show status in red when not open
            if (!status.equalsIgnoreCase("Open"))
                statusText.setTextColor(getResources().getColor(R.color.color_red_code_verification_button));
        }

    }

    /*
     * Open the restaurant detail
     * screen
     *
     */
    private void openRestaurantDetail() {
        // The detail screen gets isFromRedeem and restaurantGenericQrcode, and is added while
        // parentFragment is hidden.
        final RestaurantFragment restaurantFragment = new RestaurantFragment();
        Bundle bundle = new Bundle();
        // pass the necessary data
        // to the restaurant detail fragment
        // through bundle
        bundle.putBoolean("isFromRedeem", fromRedeem);
        bundle.putString("restaurantGenericQrcode", bindHotelData.getGenericQrCode());
        restaurantFragment.setArguments(bundle);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(restaurantFragment, parentFragment);
    }

    /*
     * Parent fragment control
     *
     */
    public void setParentFragment(Fragment _parentFragment) {
        // parentFragment is read in setupViews for the distance check and in openRestaurantDetail.
        // Set it before either runs.
        parentFragment = _parentFragment;
    }

    @Override
    protected void setupViews(View view) {
        prefs = new UserSession(getActivity());
        // bind the screen views
        hotelImage = (ImageView) view.findViewById(R.id.fragment_feed_hotel_iv_hotel_image);
        ratingImage = (ImageView) view.findViewById(R.id.fragment_feed_hotel_iv_rating);
        nameText = (TextView) view.findViewById(R.id.fragment_feed_hotel_tv_name);
        distanceText = (TextView) view.findViewById(R.id.fragment_feed_hotel_tv_distance);
        foodTypeText = (TextView) view.findViewById(R.id.fragment_feed_hotel_tv_food_type);
        statusText = (TextView) view.findViewById(R.id.fragment_feed_hotel_tv_status);

        // Without arguments, bindHotelData is not read and no view is populated.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // receive the restaurant data from
            // arguments
            bindHotelData = bundle.getParcelable("data");
            // check if the caller is favorites page
            fromFavorites = bundle.getBoolean("isFromMeFavorites");
            populateHotel();
        }

        // hide distance view when the location is the default one
        String default_latlong = getString(R.string.str_default_latlong);

        // Only a FeedFragment parent is checked. Its latitude is compared, case-insensitively,
        // with the whole default location string.
        if (parentFragment instanceof FeedFragment)
            if (default_latlong.equalsIgnoreCase(((FeedFragment) parentFragment).getLatitude()))
                distanceText.setVisibility(View.INVISIBLE);


        hotelImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.hideKeyboard(getActivity(), v);
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // The restaurant id is saved in the session before the detail screen is added.
        switch (v.getId()) {
            case R.id.fragment_feed_hotel_iv_hotel_image:
                // store the selected restaurant
                // fetching id in user prefs
                prefs.setRestaurantId(bindHotelData.getRestaurantId());
                // open restaurant detail screen
                openRestaurantDetail();
                break;
        }
    }
}
