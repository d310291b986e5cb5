/*
 * Runs a restaurant fetch off the main thread, then routes the outcome to the fragment that
 * started it. onPreExecute shows a progress dialog, and doInBackground passes the string params to
 * sendRequest, which keeps the fetcher in a field. onPostExecute hands over to handleResult on the
 * main thread. handleResult dismisses the dialog and, unless the task was cancelled, either opens
 * a feed fragment with the fetched list or shows an alert on the caller. A fragment that is not a
 * ScanFragment is cast to RestaurantFragment.
 */
package com.aldalix.tasks;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.fragment.HotelGenericFeedFragment;
import com.aldalix.fragment.RestaurantFragment;
import com.aldalix.fragment.ScanFragment;
import com.aldalix.network.HotelRestaurantFetcher;
import com.aldalix.util.AppUtils;

import java.util.ArrayList;

public class RestaurantListTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Written by sendRequest on the worker thread and read by handleResult on the main thread;
     * AsyncTask runs onPostExecute only after doInBackground returns.
     */
    private HotelRestaurantFetcher restaurantLoader;
    /**
     * Serves both as the target of every alert and as the fragment hidden when the feed is added.
     */
    private Fragment fragment;
    /**
     * Pieces of the user's code split on '-'; only parts[0] is ever compared.
     */
    private String[] parts;

    public RestaurantListTask(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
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
            if (params.length > 0) {
                restaurantLoader = new HotelRestaurantFetcher(context);
                // The first three params go to the fetcher in order; fewer than three raises an
                // index error that the catch below absorbs.
                restaurantLoader.fetchRestaurants(params[0], params[1], params[2]);
            }
        } catch (Exception e) {
            // Errors are only printed; the task still finishes and handleResult reads whatever
            // state the fetcher holds.
            e.printStackTrace();
        }

        return null;
    }

    protected void handleResult(Void v) {
        // This reaches AsyncTask's base onPostExecute, not the override, which would call back
        // into handleResult.
        super.onPostExecute(v);

        // The dialog is dismissed first, so it is gone before the feed or any alert appears, even
        // when the task was cancelled.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (!isCancelled()) {
            // Status code 1 means success; the list is copied into an ArrayList because
            // putParcelableArrayList requires that type.
            if (restaurantLoader.getStatusCode() == 1) {
                ArrayList restaurants = new ArrayList<>();
                restaurants.addAll(restaurantLoader.getRestaurants());
                HotelGenericFeedFragment feedFragment = new HotelGenericFeedFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("restaurantModelArrayList", restaurants);
                // The feed goes on top while the calling fragment is hidden; context must be a
                // HomeActivity for the cast below.
                feedFragment.setArguments(bundle);
                ((HomeActivity) context).addFragmentHidingPrevious(feedFragment, fragment);
            } else if (restaurantLoader.getMessage().toLowerCase().contains("Fail.".toLowerCase())) {
                // Any message containing "fail." in any case gets the fixed verify-table-id alert
                // instead of the server's text.
                if (fragment instanceof ScanFragment)
                    ((ScanFragment) fragment).showErrorDialog(context, context.getString(R.string.app_name), context.getString(R.string.alert_verify_table_id));
                else
                    ((RestaurantFragment) fragment).showAlert(context, context.getString(R.string.app_name), context.getString(R.string.alert_verify_table_id));
            } else {
                // For other failures the code the user gave is split on '-'; a code with no dash
                // stays whole in parts[0].
                if ( fragment instanceof ScanFragment)
                    parts = ((ScanFragment) fragment).scannedText.split("-");
                else
                    parts = ((RestaurantFragment) fragment).tableId.split("-");

                // A prefix equal to the str_generic string, ignoring case, asks for the id again
                // with an empty name; for example "ABC-12" yields the prefix "ABC".
                if (parts[0].equalsIgnoreCase(context.getString(R.string.str_generic))) {
                    if (fragment instanceof ScanFragment)
                        ((ScanFragment) fragment).showHotelIdDialog(context, "", context.getString(R.string.str_verify_table_id));
                    else
                        ((RestaurantFragment) fragment).showTableDialog(context, "", context.getString(R.string.str_verify_table_id));
                } else {
                    // Any other prefix shows the fetcher's own message unchanged.
                    if (fragment instanceof ScanFragment)
                        ((ScanFragment) fragment).showErrorDialog(context, context.getString(R.string.app_name), restaurantLoader.getMessage());
                    else
                        ((RestaurantFragment) fragment).showAlert(context, context.getString(R.string.app_name), restaurantLoader.getMessage());
                }
            }
        }
    }
}
