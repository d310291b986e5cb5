/*
 * Looks up one QR code on a worker thread, then on the main thread either asks the user for a room
 * number or shows an error on the calling fragment. A progress dialog opens in onPreExecute,
 * sendRequest performs the lookup and keeps it in a field, and handleResult dismisses the dialog
 * before routing by status and message. A fragment that is not a ScanFragment is cast to
 * RestaurantFragment.
 */
package com.aldalix.tasks;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.drfine.R;
import com.aldalix.fragment.RestaurantFragment;
import com.aldalix.fragment.ScanFragment;
import com.aldalix.network.HotelQrFetcher;
import com.aldalix.util.AppUtils;

public class TableLookupTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Created in sendRequest; handleResult reads its status code, hotel and message once the
     * background step has returned.
     */
    private HotelQrFetcher roomLookup;
    private Fragment fragment;
    private String[] parts;

    public TableLookupTask(Context context, Fragment fragment) {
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
                roomLookup = new HotelQrFetcher(context);
                // Only params[0] is sent; any further params are ignored.
                roomLookup.checkQrCode(params[0]);
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, so handleResult still runs with the lookup
            // as it stands.
            e.printStackTrace();
        }

        return null;
    }

    protected void handleResult(Void v) {
        // Calls AsyncTask's base onPostExecute directly; the overridden one would loop back into
        // this method.
        super.onPostExecute(v);

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (!isCancelled()) {
            // Status 1 opens the room-number dialog, passing the found hotel's name along with the
            // enter-room-number prompt.
            if (roomLookup.getStatusCode() == 1) {
                if (fragment instanceof ScanFragment)
                    ((ScanFragment) fragment).showHotelIdDialog(context, roomLookup.getHotel().getName(), context.getString(R.string.alert_enter_room_number_of_your_hotel_name));
                else
                    ((RestaurantFragment) fragment).showTableDialog(context, roomLookup.getHotel().getName(), context.getString(R.string.alert_enter_room_number_of_your_hotel_name));
            } else if (roomLookup.getMessage().toLowerCase().contains("Fail.".toLowerCase())) {
                // A message containing "fail." in any case gets the fixed verify-table-id alert.
                if (fragment instanceof ScanFragment)
                    ((ScanFragment) fragment).showErrorDialog(context, context.getString(R.string.app_name), context.getString(R.string.alert_verify_table_id));
                else
                    ((RestaurantFragment) fragment).showAlert(context, context.getString(R.string.app_name), context.getString(R.string.alert_verify_table_id));
            } else {
                // Other failures split the user's code on '-'; for example "ABC" with no dash
                // gives ["ABC"].
                if ( fragment instanceof ScanFragment)
                    parts = ((ScanFragment) fragment).scannedText.split("-");
                else
                    parts = ((RestaurantFragment) fragment).tableId.split("-");
                // A prefix matching str_generic, ignoring case, reopens the id dialog with an
                // empty name.
                if (parts[0].equalsIgnoreCase(context.getString(R.string.str_generic))) {
                    if (fragment instanceof ScanFragment)
                        ((ScanFragment) fragment).showHotelIdDialog(context, "", context.getString(R.string.str_verify_table_id));
                    else
                        ((RestaurantFragment) fragment).showTableDialog(context, "", context.getString(R.string.str_verify_table_id));
                } else {
                    // Here a fixed str_select_your_restaurent_on_feed_page text is shown instead
                    // of the lookup's own message.
                    if (fragment instanceof ScanFragment)
                        ((ScanFragment) fragment).showErrorDialog(context, context.getString(R.string.app_name), context.getString(R.string.str_select_your_restaurent_on_feed_page));
                    else
                        ((RestaurantFragment) fragment).showAlert(context, context.getString(R.string.app_name), context.getString(R.string.str_select_your_restaurent_on_feed_page));
                }
            }
        }
    }
}
