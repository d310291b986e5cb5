/*
 * Shows a list of hotel restaurants taken from the arguments. When onContinue is called, it makes
 * sure the user has a usable saved card before opening the menu. With no stored customer id it
 * goes straight to AddCardFragment. Otherwise LoadCardsTask fetches the saved cards; if one
 * exists, its id and expiry are kept in fields and UpdateCardTask sends them through
 * StripeCardUpdateApi. An update with status code 1 sets the order type as takeout or dine-in,
 * restarts the Pubnub subscriptions when they are enabled, and opens MenuFragment; a failed fetch
 * or no card opens the add-card screen. Both tasks share one progress dialog field, and neither
 * task type is started twice at once.
 */
package com.aldalix.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.adapter.HotelFeedAdapter;
import com.aldalix.model.HotelRestaurant;
import com.aldalix.network.StripeCardFetcher;
import com.aldalix.network.StripeCardUpdateApi;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

public class HotelGenericFeedFragment extends ActionBarFragment {
    /*
     * Variables for storing screen views,
     * model classes, strings, services, tasks
     * and other values
     *
     */
    private ListView listView;
    // store the available hotels data
    private ArrayList<HotelRestaurant> restaurants;
    /**
     * Made only when the argument list is non-empty; otherwise the list view gets no adapter.
     */
    private HotelFeedAdapter adapter;
    /**
     * Elapsed-realtime milliseconds of the last accepted click, for the 1000 ms debounce.
     */
    private long lastClickTime = 0;
    /**
     * Gives the customer id, takeout id, user id and device token, and is also written to by
     * applyOrderType.
     */
    private UserSession prefs;
    /**
     * Guarded so only one card fetch is in flight; a RUNNING task makes loadCards do nothing.
     */
    private LoadCardsTask loadCardsTask;
    /**
     * Same single-run guard as the fetch task.
     */
    private UpdateCardTask updateCardTask;
    /**
     * Shared by both tasks: each puts a new dialog here in onPreExecute and closes the current one
     * in onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the menu browse mode, restaurant type, scanned restaurant and the Pubnub client used
     * by applyOrderType and syncUserSession.
     */
    private AldaLixApplication application;
    private String tag = getClass().getSimpleName();
    // saved card values passed to the card update request
    private String cardId, expMonth, expYear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hotel_generic_feed, container, false);
    }

    /*
     * Set up the adapter to populate
     * hotel data in the list
     *
     */
    private void setupAdapter() {
        adapter = new HotelFeedAdapter(getActivity(), restaurants, this);
        // The adapter is built with the activity, the restaurant list and this fragment.
        listView.setAdapter(adapter);
    }

    /*
     * Open the add card screen
     *
     */
    private void openAddCard() {
        AddCardFragment addCardFragment = new AddCardFragment();
        Bundle bundle = new Bundle();
        // Flags tell AddCardFragment which screen opened it; only the hotel-generic flag is true.
        bundle.putBoolean("isFromHotelGenericToAddCard", true);
        bundle.putBoolean("isFromRestaurantToAddCard", false);
        bundle.putBoolean("isFromScanToAddCard", false);
        addCardFragment.setArguments(bundle);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(addCardFragment, this);
    }

    /*
     * Check if internet is available,
     * then start the task that
     * loads the saved card
     *
     */
    private void loadCards() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // A task that was made but never run is started; otherwise a new one is made only if
            // none exists or the last one FINISHED.
            if (loadCardsTask != null && loadCardsTask.getStatus() == AsyncTask.Status.PENDING)
                loadCardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // renew execution
            else if (loadCardsTask == null || loadCardsTask.getStatus() == AsyncTask.Status.FINISHED) {
                // AsyncTask instances run once, so a fresh fetch task is needed after each
                // completion.
                loadCardsTask = new LoadCardsTask();
                loadCardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
    }


    /**
     * Sends cardId, expMonth and expYear, so it must run after LoadCardsTask has set them.
     */
    private void updateCard(){
        // Same guard as loadCards: while an update is RUNNING, repeated calls are ignored.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (updateCardTask != null && updateCardTask.getStatus() == AsyncTask.Status.PENDING)
                updateCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else if (updateCardTask == null || updateCardTask.getStatus() == AsyncTask.Status.FINISHED) {
                // A fresh instance reads the current cardId, expMonth and expYear when
                // doInBackground runs.
                updateCardTask = new UpdateCardTask();
                updateCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
    }

    /*
     * Load menu page after validation
     * success
     *
     */
    private void applyOrderType() {

        //menu as take out
        if (!TextUtils.isEmpty(prefs.getTakeoutId())
                && !prefs.getTakeoutId().equalsIgnoreCase("0")) {

            // The takeout id is cleared once used. For example, an id of "7" picks takeout here
            // and then becomes "", so the next call picks dine-in unless it is set again; an id of
            // "" or "0" picks dine-in.
            prefs.setTakeoutId("");
            // Both branches reset the browse mode to 0, clear the cart and reset the rewards cache
            // flag; only dineIn and the restaurant type differ.
            application.setMenuBrowseMode(0);
            application.setRestaurantType(getString(R.string.restaurant_type_takeout));
            prefs.setDineIn(false);
            ((HomeActivity) getActivity()).rewardsCached = false;
            ((HomeActivity) getActivity()).clearCart();
        }
        //menu as dine in
        else {
            ((HomeActivity) getActivity()).clearCart();
            application.setMenuBrowseMode(0);
            // A scanned service type of "Room", in any case, maps to the dine-in type string; any
            // other service type is stored as the restaurant type exactly as given.
            // getScannedRestaurant must be set before this branch runs.
            application.setRestaurantType(application.getScannedRestaurant().getServiceType().equalsIgnoreCase("Room") ? getString(R.string.restaurant_type_dine_in) : application.getScannedRestaurant().getServiceType());
            prefs.setDineIn(true);
            ((HomeActivity) getActivity()).rewardsCached = false;
        }

        // Runs in both branches, before MenuFragment is added.
        syncUserSession();
        // open menu page
        MenuFragment fragment = new MenuFragment();
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
    }

    /*
     * If the client is enabled,
     * restart it with the current user's key
     *
     */
    private void syncUserSession() {
        // When the client is disabled, nothing is changed.
        if (application.isPubnubEnabled()) {
            application.getPubnub().unsubscribeAllChannels();
            // Key format is userId + "_" + deviceToken, e.g. "42_abc". It is set after unsubscribeAllChannels() and
            // before the channels are subscribed again.
            application.setClientKey(prefs.getUserId() + "_" + prefs.getDeviceToken());

            // Subscribes again to the last and current channels, in that order, now under the new
            // key.
            application.subscribeChannels(getActivity(), new String[]{application.getLastChannel(), application.getCurrentChannel()});
            // Both callbacks are empty, so results from time() are ignored.
            application.getPubnub().time(new com.pubnub.api.Callback() {

                @Override
                public void successCallback(String repo, Object returnData) {

                }

                @Override
                public void errorCallback(String repo, com.pubnub.api.PubnubError jsonObj) {
                }
            });
        }
    }

    @Override
    protected void setupViews(View view) {
        // bind screen views
        application = (AldaLixApplication)getActivity().getApplicationContext();
        // Session built from the activity; onContinue reads the customer id from it.
        prefs = new UserSession(getActivity());
        // Starts empty; if there are arguments, the list given in them replaces it.
        restaurants = new ArrayList<>();

        if (getArguments() != null) {
            restaurants = getArguments().getParcelableArrayList(getString(R.string.str_restaurantmodelarraylist));
        }
        listView = (ListView) view.findViewById(R.id.fragment_feed_lv_hotel);
        ImageView backButton = (ImageView) view.findViewById(R.id.actionbar_ib_back);
        CheckBox edit = (CheckBox) view.findViewById(R.id.actionbar_cb_menu);
        TextView titleText = (TextView) view.findViewById(R.id.actionbar_tv_title);

        // On this screen the action bar checkbox is hidden and only the back button is active.
        edit.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.str_select);
        // The back button's click reaches onClick below, which pops the back stack.
        backButton.setOnClickListener(this);
        ((HomeActivity) getActivity()).hideMenuLayout();
        ((HomeActivity) getActivity()).hideBottomBar();
        // setup list adapter
        // if hotel list is non empty
        if (restaurants.size() != 0)
            setupAdapter();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.hideKeyboard(getActivity(), v);
        // A second click within 1000 ms of the last accepted one is ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // navigate to previous screen
        if (v.getId() == R.id.actionbar_ib_back)
            getFragmentManager().popBackStack();
    }

    // open add card screen if no customer id is saved,
    // else load the saved card
    public void onContinue() {
        // A null or empty customer id skips the card fetch and goes straight to adding a card.
        if (TextUtils.isEmpty(prefs.getCustomerId()))
            openAddCard();
        else loadCards();
    }

    // ASYNC TASK TO LOAD SAVED CARDS
    private class LoadCardsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Assigned on the worker thread; onPostExecute reads its status, card flag, default card
         * and expiry.
         */
        private StripeCardFetcher request;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request = new StripeCardFetcher(getActivity());
                request.fetchCards();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // isAdded is checked first, and || stops there, so getActivity is not used once the
            // fragment has been detached.
            if (!isAdded() || getActivity().isDestroyed())
                return;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (isCancelled())
                return;
            // Only status 1 with a card goes on to the update; status 1 without a card and any
            // other status both open the add-card screen.
            if (request.getStatusCode() == 1) {
                if (request.getHasCard()) {
                    // Saved for UpdateCardTask.
                    cardId = request.getDefaultCard();
                    expMonth = request.getExpMonth();
                    expYear = request.getExpYear();
                    // Starts UpdateCardTask, whose onPreExecute opens a new dialog after this
                    // task's dialog was closed above.
                    updateCard();
                }
                else openAddCard();
            }
            // SOMETHING WENT WRONG AND VALIDATION
            // FAILED, OPEN ADD CARD PAGE
            else openAddCard();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }
    }

    //async task to update card
    private class UpdateCardTask extends AsyncTask<Void, Void, Void> {

        private StripeCardUpdateApi request;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                request = new StripeCardUpdateApi(getActivity());
                // The expiry and card id come from the fetched card; the two empty strings and
                // false are passed to updateCard unchanged.
                request.updateCard(expMonth, expYear, "", cardId, "", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the fragment is detached or its activity destroyed, nothing else happens.
            if (!isAdded() || getActivity().isDestroyed())
                return;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (isCancelled())
                return;
            // Status 1 goes on to applyOrderType and the menu; any other status shows the server's
            // message and stays on this list.
            if (request.getStatusCode() == 1)
                applyOrderType();
            else AppUtils.showAlertDialog(getActivity(),
                    getString(R.string.app_name),
                    request.getMessage());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the UI thread before the update request is sent.
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this fragment is shown again after being hidden, the home menu layout is hidden
        // again, as in setupViews.
        if (!hidden)
            ((HomeActivity) getActivity()).hideMenuLayout();
    }
}
