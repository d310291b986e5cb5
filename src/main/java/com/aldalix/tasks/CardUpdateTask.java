/*
 * Runs one card update off the main thread, showing a progress dialog before it and dismissing it
 * after. It then moves the calling fragment on, or shows the server's message. The result is read
 * from the api field, which sendRequest fills on the worker thread and handleResult reads on the
 * main thread.
 */
package com.aldalix.tasks;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.drfine.R;
import com.aldalix.fragment.FeedFragment;
import com.aldalix.fragment.RestaurantFragment;
import com.aldalix.fragment.ScanFragment;
import com.aldalix.network.StripeCardUpdateApi;
import com.aldalix.util.AppUtils;

/**
 * Sends a card update through StripeCardUpdateApi, then routes the caller. Three string params are
 * read and passed as the first, second and fourth arguments of updateCard.
 */
public class CardUpdateTask extends AsyncTask<String, Void, Void> {

    private Context context;
    private ProgressDialog progressDialog;
    private Fragment fragment;
    /**
     * Set in sendRequest before updateCard runs, then read in handleResult for the status code and
     * the message.
     */
    private StripeCardUpdateApi api;

    public CardUpdateTask(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Runs on a background thread with the strings given to execute.
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(Void v) {
        handleResult(v);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on the main thread before the request starts.
        progressDialog = AppUtils.showProgressDialog(context);
    }

    protected Void sendRequest(String... params) {
        try {
            // The other updateCard arguments are fixed: two empty strings and false. With fewer
            // than three params, params[2] throws ArrayIndexOutOfBoundsException, which the catch
            // below logs; api is already built by then, so handleResult still reads it.
            api = new StripeCardUpdateApi(context);
            // Any exception here is only logged, so handleResult still runs and reads the outcome
            // from api.
            api.updateCard(params[0], params[1], "", params[2], "", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void handleResult(Void v) {
        // The progress dialog is dismissed before any navigation or alert, so it never stays over
        // the next screen.
        super.onPostExecute(v);

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // A cancelled task neither moves on nor shows an alert.
        if (!isCancelled()) {
            // Status 1 means success. A fragment that is not a ScanFragment or a FeedFragment is
            // cast to RestaurantFragment, so callers must be one of these three.
            if (api.getStatusCode() == 1) {
                // On success each fragment type moves on in its own way: the scan screen goes to
                // the menu, the feed calls toggleOrderType, and the restaurant screen starts
                // dine-in.
                if (fragment instanceof ScanFragment)
                    ((ScanFragment) fragment).proceedToMenu();
                else if (fragment instanceof FeedFragment)
                    ((FeedFragment) fragment).toggleOrderType();
                else
                    ((RestaurantFragment) fragment).startDineIn();
            } else {
                // restart the scanner so the user can try again
                if (fragment instanceof ScanFragment) {
                    ((ScanFragment) fragment).scannerView.stopCamera();
                    ((ScanFragment) fragment).scannerView.resetPreview();
                    ((ScanFragment) fragment).scannerView.setResultHandler((ScanFragment) fragment);
                    ((ScanFragment) fragment).scannerView.startCamera(((ScanFragment) fragment).cameraId);
                }

                // Every non-1 status shows the server message, whatever the fragment type.
                AppUtils.showAlertDialog(context, context.getString(R.string.app_name), api.getMessage());
            }
        }
    }
}
