/*
 * Checks a scanned or typed table code against the server on a worker thread, then decides on the
 * main thread what the calling fragment does next. sendRequest stores the QR code type on the
 * application object and runs the table scan. handleResult dismisses the progress dialog, turns
 * away venues whose dine-in or takeout status reads closed, and, when ordering is enabled, either
 * asks for a room number or moves to the card or details step. Failures show a re-entry dialog or
 * a message, chosen by the prefix of the user's code. The fragment may be a ScanFragment or a
 * FeedFragment; any other fragment is cast to RestaurantFragment.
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
import com.aldalix.fragment.ScanFragment;
import com.aldalix.network.TableScan;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

public class VenueStatusTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Set in sendRequest and read by handleResult after the background step returns.
     */
    private TableScan venueRequest;
    private Fragment fragment;
    private String[] parts;
    private boolean notified = true;
    /**
     * Read in handleResult for the saved customer id.
     */
    private final UserSession preferences;
    private AldaLixApplication app;

    public VenueStatusTask(Context context, Fragment fragment) {
        this.context = context;
        this.preferences = new UserSession(context);
        // The application object must be an AldaLixApplication, or this cast throws.
        this.app = (AldaLixApplication) context.getApplicationContext();
        this.fragment = fragment;
    }

    /**
     * Used by both failure branches: it reopens the id dialog with an empty name and the
     * verify-table-id text, through the method that matches the fragment's type.
     */
    private void showVerifyTableIdAlert() {
        if (fragment instanceof ScanFragment)
            ((ScanFragment) fragment).showHotelIdDialog(context, "", context.getString(R.string.str_verify_table_id));
        else if (fragment instanceof FeedFragment)
            ((FeedFragment) fragment).showEnterHotelIdDialog(context, "", context.getString(R.string.str_verify_table_id));
        else
            ((RestaurantFragment) fragment).showTableDialog(context, "", context.getString(R.string.str_verify_table_id));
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

            // With four or more params, the fourth is sent as the last scanTable argument. With
            // two or three, an empty string takes its place, and with two also the missing third.
            // In both cases params[2] (or that empty string) is stored as the QR code type
            // before the request.
            if (params.length > 3) {
                // Stored before the request, so the type is kept even if scanTable then throws.
                app.setQrCodeType(params[2]);
                venueRequest = new TableScan(context);
                venueRequest.scanTable(params[0], params[1], params[2], params[3]);
            } else if (params.length > 1) {
                String qrCodeType = params.length > 2 ? params[2] : "";
                app.setQrCodeType(qrCodeType);
                venueRequest = new TableScan(context);
                venueRequest.scanTable(params[0], params[1], qrCodeType, "");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A fresh, unanswered request: the result handler then shows its failure alert.
            venueRequest = new TableScan(context);
        }

        return null;
    }

    protected void handleResult(Void v) {
        // Calls AsyncTask's base onPostExecute, not the override, which would recurse into this
        // method.
        super.onPostExecute(v);

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (!isCancelled()) {
            // Success is read from getSuccess here; a value of 1 moves on to the opening-hours
            // check.
            if (venueRequest.getSuccess() == 1) {
                // Either service matching closed_now, ignoring case, is enough to stop; for
                // example, open dine-in with closed takeout still yields the outside-hours alert.
                if (venueRequest.getRestaurant().getDineInHoursStatus().equalsIgnoreCase(context.getString(R.string.closed_now))
                        || venueRequest.getRestaurant().getTakeoutHoursStatus().equalsIgnoreCase(context.getString(R.string.closed_now))) {
                    if (fragment instanceof ScanFragment)
                        ((ScanFragment) fragment).showErrorDialog(context, context.getString(R.string.app_name), context.getString(R.string.str_sorry_restaurant_outside_bussiness_hours));
                    else
                        ((RestaurantFragment) fragment).showAlert(context, context.getString(R.string.app_name), context.getString(R.string.str_sorry_restaurant_outside_bussiness_hours));
                } else {
                    if (AppUtils.isOrderingEnabled(context)) {
                        // An empty hotel id, or "0", means no room number is needed. The
                        // customer id then decides between the add-card step and loading details.
                        if (TextUtils.isEmpty(venueRequest.getRestaurant().getHotelId()) || venueRequest.getRestaurant().getHotelId().equalsIgnoreCase("0")) {
                            if (TextUtils.isEmpty(preferences.getCustomerId())) {
                                // With no saved customer id, each fragment type opens its own
                                // first step, and a RestaurantFragment starts a take-out order.
                                if (fragment instanceof ScanFragment)
                                    ((ScanFragment) fragment).openAddCard();
                                else if (fragment instanceof FeedFragment)
                                    ((FeedFragment) fragment).openAddCardScreen();
                                else
                                    ((RestaurantFragment) fragment).startTakeOutOrder();
                            } else {
                                // With a saved customer id, card entry is skipped and each
                                // fragment type loads its next data.
                                if (fragment instanceof ScanFragment)
                                    ((ScanFragment) fragment).loadHotelInfo();
                                else if (fragment instanceof FeedFragment)
                                    ((FeedFragment) fragment).loadPaymentCards();
                                else
                                    ((RestaurantFragment) fragment).loadDetails();
                            }
                        } else {
                            // A real hotel id means the user must enter a room number, titled
                            // with the hotel name.
                            if (fragment instanceof ScanFragment)
                                ((ScanFragment) fragment).showHotelIdDialog(context, venueRequest.getRestaurant().getHotelName(), "");
                            else if (fragment instanceof FeedFragment)
                                ((FeedFragment) fragment).showEnterHotelIdDialog(context, venueRequest.getRestaurant().getHotelName(), "");
                            else
                                ((RestaurantFragment) fragment).showTableDialog(context, venueRequest.getRestaurant().getHotelName(), "");
                        }

                    } else {
                        // When ordering is off, a generic AppUtils dialog is shown whatever the
                        // fragment type.
                        AppUtils.showAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.str_sorry_venue_not_surving));
                    }
                }
            } else if (venueRequest.getMessage().toLowerCase().contains("Fail.".toLowerCase())) {
                // The user's code comes from the field that matches the fragment type:
                // scannedText, scannedCode or tableId.
                if (fragment instanceof ScanFragment)
                    parts = ((ScanFragment) fragment).scannedText.split("-");
                else if (fragment instanceof FeedFragment)
                    parts = ((FeedFragment) fragment).scannedCode.split("-");
                else
                    parts = ((RestaurantFragment) fragment).tableId.split("-");

                // A str_generic prefix re-prompts; any other prefix gets the fixed
                // str_select_your_restaurent_on_feed_page text, not the server's message.
                if (parts[0].equalsIgnoreCase(context.getString(R.string.str_generic))) {
                    showVerifyTableIdAlert();
                } else
                    AppUtils.showAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.str_select_your_restaurent_on_feed_page));
            } else {
                // Other failures split the code the same way, but here a non-generic prefix shows
                // the server's own message.
                if (fragment instanceof ScanFragment)
                    parts = ((ScanFragment) fragment).scannedText.split("-");
                else if (fragment instanceof FeedFragment)
                    parts = ((FeedFragment) fragment).scannedCode.split("-");
                else
                    parts = ((RestaurantFragment) fragment).tableId.split("-");

                // For example, tableId "abc-7" splits into ["abc","7"], and "abc" is compared with
                // str_generic ignoring case.
                if (parts[0].equalsIgnoreCase(context.getString(R.string.str_generic)))
                    showVerifyTableIdAlert();
                else
                    AppUtils.showAlertDialog(context, context.getString(R.string.app_name), venueRequest.getMessage());
            }
        }
    }
}
