/*
 * Runs the saved-card lookup off the main thread and then sends the calling fragment to its next
 * screen. onPreExecute shows a progress dialog, doInBackground fills cardFetcher through
 * fetchCards, and onPostExecute passes to handleResult. handleResult dismisses the dialog and
 * branches on the fetcher's status code, whether a card exists, the takeout flag and the
 * fragment's type. The fragment must be a ScanFragment, FeedFragment or RestaurantFragment,
 * because the final else branches cast to RestaurantFragment.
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
import com.aldalix.network.StripeCardFetcher;
import com.aldalix.util.AppUtils;

/**
 * Fetches saved cards and picks the caller's next step. When a card exists, takeout true leads to
 * the takeout entry points, and false to the table or menu methods that take the default card and
 * its expiry.
 */
public class CardCheckTask extends AsyncTask<Void, Void, Void> {

    /**
     * The context is used for the dialog, the alerts, string lookups and the ordering check; the
     * fragment receives whichever call the result selects.
     */
    private Context context;
    private ProgressDialog progressDialog;
    private Fragment fragment;
    private StripeCardFetcher cardFetcher;
    private boolean takeout = true;

    public CardCheckTask(Context context, Fragment fragment, boolean takeout) {
        this.context = context;
        this.fragment = fragment;
        // The field default is always replaced here.
        this.takeout = takeout;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs on a background thread; the Void params carry nothing.
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(Void v) {
        handleResult(v);
    };

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before the request, so the dialog is showing while fetchCards
        // works; handleResult closes it.
        progressDialog = AppUtils.showProgressDialog(context);
    }

    protected Void sendRequest(Void... params) {
        // A failure here is only logged, and handleResult then routes on whatever status the
        // fetcher holds.
        try {
            cardFetcher = new StripeCardFetcher(context);
            cardFetcher.fetchCards();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void handleResult(Void v) {
        // The super call only reaches AsyncTask's own onPostExecute, which does nothing by
        // default.
        super.onPostExecute(v);

        // The dialog is closed first because every branch below can open a screen or an alert.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // A cancelled task routes nowhere and leaves the fragment as it was.
        if (!isCancelled()) {
            // There are three outcomes. 1 is success, 0 is an error with a message, and any other
            // code is treated like having no card.
            if (cardFetcher.getStatusCode() == 1) {
                // Wherever a card is passed on, the calls receive the default card, then its
                // expiry month, then its expiry year, in that order.
                if (cardFetcher.getHasCard()) {
                    // ScanFragment ignores takeout and always authenticates the table with the
                    // default card.
                    if (fragment instanceof ScanFragment)
                        ((ScanFragment) fragment).authenticateTable(cardFetcher.getDefaultCard(), cardFetcher.getExpMonth(), cardFetcher.getExpYear());
                    else if (fragment instanceof FeedFragment) {
                        if (takeout) {
                            ((FeedFragment) fragment).startTakeout();
                        } else{
                            ((FeedFragment) fragment).fetchTableInfo(cardFetcher.getDefaultCard(), cardFetcher.getExpMonth(), cardFetcher.getExpYear());
                        }
                    } else {
                        // Any fragment that is not a ScanFragment or FeedFragment is cast here, so
                        // any other type would throw ClassCastException.
                        if (takeout)
                            ((RestaurantFragment) fragment).startTakeOut();
                        else
                            ((RestaurantFragment) fragment).loadMenu(cardFetcher.getDefaultCard(), cardFetcher.getExpMonth(), cardFetcher.getExpYear());
                    }
                } else {
                    // With no card and takeout false, nothing happens while ordering is disabled.
                    if (!takeout) {
                        // With ordering on, each fragment type takes its own no-card step, and a
                        // RestaurantFragment starts the takeout order instead of an add-card
                        // screen.
                        if ( AppUtils.isOrderingEnabled(context) ) {
                            if (fragment instanceof ScanFragment)
                                ((ScanFragment) fragment).openAddCard();
                            else if (fragment instanceof FeedFragment)
                                ((FeedFragment) fragment).openAddCardScreen();
                            else
                                ((RestaurantFragment) fragment).startTakeOutOrder();
                        }
                    } else {
                        // This branch skips the ordering check. Any fragment that is not a
                        // RestaurantFragment is cast to FeedFragment, so takeout true must only come
                        // from those two.
                        if (fragment instanceof RestaurantFragment)
                            ((RestaurantFragment) fragment).startTakeOutOrder();
                        else
                            ((FeedFragment) fragment).openAddCardScreen();
                    }
                }
            } else if (cardFetcher.getStatusCode() == 0) {

                // restart the scanner so the user can try again
                if (fragment instanceof ScanFragment) {
                    ((ScanFragment) fragment).scannerView.stopCamera();
                    ((ScanFragment) fragment).scannerView.resetPreview();
                    ((ScanFragment) fragment).scannerView.setResultHandler((ScanFragment) fragment);
                    ((ScanFragment) fragment).scannerView.startCamera(((ScanFragment) fragment).cameraId);
                }

                // Only status 0 shows the server message. Other non-1 codes go to the add-card
                // path below instead.
                AppUtils.showAlertDialog(context, context.getString(R.string.app_name), cardFetcher.getMessage());
            } else {
                // Reached for any status other than 1 or 0. The routing matches the no-card,
                // takeout-false case above, so the takeout flag has no effect here.
                if (AppUtils.isOrderingEnabled(context)) {
                    if (fragment instanceof ScanFragment)
                        ((ScanFragment) fragment).openAddCard();
                    else if (fragment instanceof FeedFragment)
                        ((FeedFragment) fragment).openAddCardScreen();
                    else
                        ((RestaurantFragment) fragment).startTakeOutOrder();
                }
            }
        }
    }
}
