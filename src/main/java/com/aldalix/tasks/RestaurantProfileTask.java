/*
 * Fetches one restaurant's profile off the main thread and copies it into the calling fragment's
 * fields. onPreExecute shows a progress dialog, sendRequest runs fetchProfile, and handleResult
 * dismisses the dialog and fills the fragment. For a RestaurantFragment it fills hours, photos and
 * tags; for a FeedFragment, the hotel and opening hours. Either way it passes the restaurant's
 * getQuickBloxId value to the application's setSelectedRestaurantName. With the takeout flag set,
 * it then checks that the venue takes orders and uses the stored customer id to pick the next
 * step.
 */
package com.aldalix.tasks;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drfine.R;
import com.aldalix.AldaLixApplication;
import com.aldalix.fragment.FeedFragment;
import com.aldalix.fragment.RestaurantFragment;
import com.aldalix.network.RestaurantProfile;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

/**
 * Loads the restaurant profile into the caller. With takeout true, it then continues into takeout
 * ordering if the venue accepts orders. A fragment that is not a RestaurantFragment is cast to
 * FeedFragment.
 */
public class RestaurantProfileTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private Fragment fragment;
    private ProgressDialog progressDialog;
    private RestaurantProfile profileRequest;
    private boolean takeout = false;
    /**
     * Read only when the takeout step checks the customer id, after the request has finished.
     */
    private UserSession preferences;

    public RestaurantProfileTask(Context context, Fragment fragment, boolean takeout) {
        this.context = context;
        this.fragment = fragment;
        this.takeout = takeout;
        // Built from the caller's context at construction, so the task needs a non-null context
        // before it runs at all.
        this.preferences = new UserSession(context);
    }

    @Override
    protected Void doInBackground(String... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(Void v) {
        handleResult(v);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = AppUtils.showProgressDialog(context);
    }

    protected Void sendRequest(String... params) {
        try {
            // A failure is only logged, and handleResult still reads the profile object's success
            // flag and message.
            profileRequest = new RestaurantProfile(context);
            // The params are ignored, because fetchProfile takes no arguments.
            profileRequest.fetchProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs on the main thread after fetchProfile returns, so the fragment's fields can be changed
     * directly.
     */
    protected void handleResult(Void v) {
        super.onPostExecute(v);

        // Closed before the fragment is filled and before any alert or next screen opens.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // A cancelled task leaves the fragment's lists and fields untouched.
        if (!isCancelled()) {
            // Any value other than 1 skips both the fragment update and the takeout step and shows
            // the server message instead. For a FeedFragment only openingHours is cleared and
            // refilled, using takeout hours rather than working hours, and hotel is replaced. On a
            // RestaurantFragment, tags is assigned the object that getAmenities returns, not a
            // filled copy.
            if (profileRequest.getSuccess() == 1) {
                // The lists are cleared before refilling so a repeated load does not append
                // duplicates. After this block, photos refers to the list returned by
                // getRestaurantImages. getActivity() must be non-null, so the fragment must still
                // be attached.
                if (fragment instanceof RestaurantFragment) {
                    ((RestaurantFragment) fragment).barItems.clear();
                    ((RestaurantFragment) fragment).workingItems.clear();
                    ((RestaurantFragment) fragment).takeOutItems.clear();
                    ((RestaurantFragment) fragment).photos.clear();
                    ((RestaurantFragment) fragment).restaurant = profileRequest.getRestaurant();
                    ((RestaurantFragment) fragment).qrCode = profileRequest.getRestaurant().getQrCode();
                    ((RestaurantFragment) fragment).barItems.addAll(profileRequest.getBarHours());
                    ((RestaurantFragment) fragment).workingItems.addAll(profileRequest.getWorkingHours());
                    ((RestaurantFragment) fragment).takeOutItems.addAll(profileRequest.getTakeoutHours());
                    ((RestaurantFragment) fragment).photos.addAll(profileRequest.getRestaurantImages());
                    ((RestaurantFragment) fragment).tags = profileRequest.getAmenities();
                    ((RestaurantFragment) fragment).photos = profileRequest.getRestaurantImages();
                    ((RestaurantFragment) fragment).populateRestaurant();
                    ((AldaLixApplication) fragment.getActivity().getApplicationContext()).setSelectedRestaurantName(profileRequest.getRestaurant().getQuickBloxId());
                } else {
                    ((FeedFragment) fragment).openingHours.clear();
                    ((FeedFragment) fragment).hotel = profileRequest.getRestaurant();
                    ((FeedFragment) fragment).openingHours.addAll(profileRequest.getTakeoutHours());
                    ((AldaLixApplication) fragment.getActivity().getApplicationContext()).setSelectedRestaurantName(profileRequest.getRestaurant().getQuickBloxId());
                }

                // This reads the restaurant just stored above, so it must run after that
                // assignment.
                if (takeout) {
                    // The takeout checks split again by fragment type. Both failure alerts use the
                    // same title and message, and neither branch stores anything.
                    if (fragment instanceof RestaurantFragment) {
                        // Ordering needs isOpenForOrders plus both dine-in and takeout status
                        // "Open", ignoring case. With no customer id, the order starts directly;
                        // with one, today's order is checked first.
                        if (((RestaurantFragment) fragment).restaurant.isOpenForOrders() && ((RestaurantFragment) fragment).restaurant.getDineInStatus().equalsIgnoreCase("Open") && ((RestaurantFragment) fragment).restaurant.getTakeoutStatus().equalsIgnoreCase("Open")) {
                            // For example, isOpenForOrders true with dine-in status "OPEN" and
                            // takeout status "open" passes. Then an unset customer id, which reads
                            // as "", leads to startTakeOutOrder, while "cus_1" leads to
                            // checkTakeOutHours. A takeout status of "Closed" shows the
                            // not-taking-orders alert instead.
                            if (TextUtils.isEmpty(preferences.getCustomerId()))
                                ((RestaurantFragment) fragment).startTakeOutOrder();
                            else
                                ((RestaurantFragment) fragment).checkTakeOutHours();
                        } else
                            AppUtils.showAlertDialog(context, context.getString(R.string.alert_eatoutwith_title), context.getString(R.string.alert_menu_takout_not_taking_order_in_takeout));
                    } else {
                        // This has the same rule as above. Without a customer id the user goes to add
                        // a card; with one, today's hours are checked.
                        if (((FeedFragment) fragment).hotel.isOpenForOrders() && ((FeedFragment) fragment).hotel.getDineInStatus().equalsIgnoreCase("Open") && ((FeedFragment) fragment).hotel.getTakeoutStatus().equalsIgnoreCase("Open")) {
                            // The customer id is read from preferences at this moment, so a value
                            // saved after the task was built still counts.
                            if (TextUtils.isEmpty(preferences.getCustomerId()))
                                ((FeedFragment) fragment).openAddCardScreen();
                            else
                                ((FeedFragment) fragment).checkTodayHours();
                        } else
                            AppUtils.showAlertDialog(context, context.getString(R.string.alert_eatoutwith_title), context.getString(R.string.alert_menu_takout_not_taking_order_in_takeout));
                    }
                }
            } else
                AppUtils.showAlertDialog(context, context.getString(R.string.app_name), profileRequest.getMessage());
        }
    }
}
