/*
 * Shows the user's rewards as one list with a received tab and a saved tab, each filled by a
 * network fetch that sends the device's latitude and longitude. setupViews reads the location once
 * and, only if it is available, loads the received tab. Switching tabs in the radio group loads
 * the matching list into the same rewards ArrayList that backs the adapter. Tapping a row copies
 * that reward's title, description, venue id and id into UserSession and opens
 * RewardDetailFragment. When the fragment is shown again, it reloads the checked tab;
 * onDestroyView cancels running fetches and dismisses the shared progress dialog.
 */
package com.aldalix.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.Common.GpsTracker;
import com.aldalix.adapter.RewardsAdapter;
import com.aldalix.model.RewardItem;
import com.aldalix.network.UserReceivedRewardsFetcher;
import com.aldalix.network.UserSavedRewardsFetcher;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

public class RewardsFragment extends ActionBarFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private String tag = this.getClass().getSimpleName();

    // widgets
    private RadioButton savedRadio, receivedRadio;
    private RadioGroup categoryGroup;
    private TextView emptyView;
    private ListView rewardsList;

    private ReceivedRewardsTask receivedTask;
    private SavedRewardsTask savedTask;

    private RewardsAdapter rewardsAdapter;
    /**
     * The one list the adapter was built with. Both tasks clear and refill it in place, so the
     * adapter picks up changes after notifyDataSetChanged.
     */
    private ArrayList<RewardItem> rewards;

    /**
     * Shared by both fetch tasks; the task that started last owns the reference.
     */
    private ProgressDialog progressDialog;
    private GpsTracker location;

    /**
     * Time of the last accepted click, for the one-second debounce in onClick.
     */
    private long lastClickTime = 0;

    private String selectedRewardId = "";
    private UserSession session;
    /**
     * Set once in setupViews from the GPS tracker. They stay empty strings if location was
     * unavailable then, and onHiddenChanged does not re-read them.
     */
    private String latitude = "", longitude = "";

    /**
     * True while the saved tab is selected; passed to the detail screen as "isFromMeRewardsSaved".
     */
    private Boolean isFromSaved = false;
    /**
     * Read only when the adapter is created in setupViews.
     */
    private boolean isRedeemable = false;

    /**
     * Passed to the detail screen under "isFromRedeem".
     */
    private boolean isFromRedeem = false;


    /**
     * Builds the detail fragment with the two flags as arguments and hands it, together with this
     * fragment, to HomeActivity.addFragmentHidingPrevious. The reward itself travels through
     * UserSession, set in onItemClick, not through the bundle.
     */
    private void openRewardDetail() {
        RewardDetailFragment fragment = new RewardDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromMeRewardsSaved", isFromSaved);
        bundle.putBoolean("isFromRedeem", isFromRedeem);
        fragment.setArguments(bundle);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
    }

    /**
     * Fetches received rewards for the stored coordinates and replaces the list contents with
     * them.
     */
    private class ReceivedRewardsTask extends AsyncTask<String, Void, Void> {
        private UserReceivedRewardsFetcher request;

        public ReceivedRewardsTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // Any exception is printed and swallowed, so onPostExecute still runs and reads
                // the request.
                request = new UserReceivedRewardsFetcher(getActivity());
                request.loadRewards(latitude, longitude);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (getActivity().isDestroyed()) return;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isCancelled()) return;
            // Any status other than 1 empties the list, so the empty view shows the current tab's
            // text instead of stale rows from the other tab.
            if (request.getStatus() == 1) {

                // Listing received rewards
                rewards.clear();
                rewards.addAll(request.getRewards());
                rewardsAdapter.notifyDataSetChanged();
            } else {
                rewards.clear();
                rewardsAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Follows the same flow as ReceivedRewardsTask, but for saved rewards.
     */
    private class SavedRewardsTask extends AsyncTask<String, Void, Void> {

        private UserSavedRewardsFetcher request;

        public SavedRewardsTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                request = new UserSavedRewardsFetcher(getActivity());
                request.loadSavedRewards(latitude, longitude);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (getActivity().isDestroyed()) return;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isCancelled()) return;
            if (request.getStatus() == 1) {
                // List saved rewards
                rewards.clear();
                rewards.addAll(request.getSavedRewards());
                rewardsAdapter.notifyDataSetChanged();
            } else {
                rewards.clear();
                rewardsAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void setupViews(View view) {
        rewards = new ArrayList<RewardItem>();
        session = new UserSession(getActivity());

        TextView title = (TextView) view.findViewById(R.id.actionbar_tv_title);


        title.setText(getString(R.string.reward));
        categoryGroup = (RadioGroup) view.findViewById(R.id.fragment_me_rewards_rg_category);
        savedRadio = (RadioButton) view.findViewById(R.id.fragment_me_rewards_rb_saved);
        receivedRadio = (RadioButton) view.findViewById(R.id.fragment_me_rewards_rb_received);


        emptyView = (TextView) view.findViewById(R.id.fragment_tv_empty);
        rewardsList = (ListView) view.findViewById(R.id.fragment_me_rewards_lv_rewards);

        // The ListView shows this view whenever the adapter has no rows, including before the
        // first fetch completes.
        rewardsList.setEmptyView(emptyView);
        rewardsAdapter = new RewardsAdapter(getActivity(), rewards, isRedeemable);
        rewardsList.setAdapter(rewardsAdapter);


        location = new GpsTracker(getActivity());

        // Without a location, no fetch runs, the settings alert is shown and the list stays empty.
        if (location.getLocationAvailable()) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            loadReceivedRewards();
        } else {
            location.showSettingsAlert();
        }

        ((HomeActivity) getActivity()).showBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();

        // Tab changes go through onCheckedChanged and row taps through onItemClick.
        categoryGroup.setOnCheckedChangeListener(this);
        rewardsList.setOnItemClickListener(this);
    }

    /**
     * Starts a received-rewards fetch when the network is up. A null or finished task is replaced,
     * a pending one is executed, and a running one makes the call do nothing.
     */
    private void loadReceivedRewards() {
        if (AppUtils.isNetworkAvailable(getActivity())) {

            if (null != receivedTask && receivedTask.getStatus() == AsyncTask.Status.PENDING) {
                receivedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (null == receivedTask || receivedTask.getStatus() == AsyncTask.Status.FINISHED) {
                receivedTask = new ReceivedRewardsTask();
                receivedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    private void loadSavedRewards() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (null != savedTask && savedTask.getStatus() == AsyncTask.Status.PENDING) {
                savedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (null == savedTask || savedTask.getStatus() == AsyncTask.Status.FINISHED) {
                savedTask = new SavedRewardsTask();
                savedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * Handles tab changes: sets isFromSaved, swaps the empty-view text and fetches that tab's
     * list. The setChecked call re-checks the button the group has already checked.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // sub category tab click
        if (checkedId == savedRadio.getId()) {
            savedRadio.setChecked(true);
            isFromSaved = true;
            emptyView.setText(getString(R.string.fragment_me_rewards_saved_empty));
            loadSavedRewards();
        } else if (checkedId == receivedRadio.getId()) {
            receivedRadio.setChecked(true);
            isFromSaved = false;
            emptyView.setText(getString(R.string.fragment_me_rewards_received_empty));
            loadReceivedRewards();
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);

        AppUtils.hideKeyboard(getActivity(), view);

        // Clicks within 1000 ms of the last accepted one are ignored. For example, two taps 400 ms
        // apart drop the second, while taps 1200 ms apart both reload.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;

        lastClickTime = SystemClock.elapsedRealtime();
        if (view == receivedRadio) {
            loadReceivedRewards();
        } else if (view == savedRadio) {
            loadSavedRewards();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_rewards, container, false);
    }

    /**
     * Only RUNNING fetches are cancelled. A cancelled task gets onCancelled rather than
     * onPostExecute, so the dialog is dismissed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (savedTask != null && savedTask.getStatus() == AsyncTask.Status.RUNNING) {
            savedTask.cancel(true);
        }

        if (receivedTask != null && receivedTask.getStatus() == AsyncTask.Status.RUNNING) {
            receivedTask.cancel(true);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    @SuppressWarnings("deprecation")
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // On becoming visible, the bottom bar is shown again, and the checked tab is reloaded if
        // location is available. The coordinates sent are still those stored in setupViews.
        if (hidden) return;

        ((HomeActivity) getActivity()).showBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();


        if (location.getLocationAvailable()) {

            if (receivedRadio.isChecked()) {
                loadReceivedRewards();
            } else if (savedRadio.isChecked()) {
                loadSavedRewards();
            }


        } else {
            location.showSettingsAlert();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes straight into rewards, the adapter's backing list. The chosen reward's
        // fields go into UserSession before the detail screen opens.
        selectedRewardId = rewards.get(position).getRewardId();

        session.setSelectedRewardTitle(rewards.get(position).getTitle());
        session.setSelectedRewardDescription(rewards.get(position).getDescription());
        session.setSelectedVenueId(rewards.get(position).getVenueId());
        session.setSelectedRewardId(selectedRewardId);
        openRewardDetail();
    }

}
