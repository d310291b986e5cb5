/*
 * Lists the rewards available to redeem and opens a reward detail screen for the tapped one.
 * setupViews builds the adapter over redeemItems, then either copies HomeActivity's cached rewards
 * into that list or starts RedeemLoadTask. The task fetches promotions, replaces both the list and
 * the cache on status 1, and redraws the adapter. A tap stores the reward id in the session and
 * adds RewardDetailFragment while hiding this fragment. When shown again, this fragment reapplies
 * its bars and title.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.adapter.RewardsAdapter;
import com.aldalix.model.RewardItem;
import com.aldalix.network.RewardStoreFetcher;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

/**
 * Lists reward items to redeem. HomeActivity.cachedRewards caches them, and rewardsCached marks that
 * the cache has been filled.
 */
public class RedeemFragment extends ActionBarFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private AldaLixApplication app;
    private UserSession prefs;

    private ListView redeemListView;

    private ArrayList<RewardItem> redeemItems;

    private RewardsAdapter redeemAdapter;

    private TextView titleView;

    /**
     * Kept so loadRedeemItems does not start a new load while one is running.
     */
    private RedeemLoadTask redeemLoadTask;

    private ProgressDialog progressDialog;

    private long lastClickTime = 0;

    /**
     * Id of the last tapped reward, which is also written to the session.
     */
    private String selectedId = "";

    /**
     * isRedeemMode is set to true in setupViews before it is passed to the adapter.
     * refreshRequested is set to true by the task just before each fetch.
     */
    private boolean isRedeemMode = false, refreshRequested = false;

    private class RedeemLoadTask extends AsyncTask<Boolean, Void, Void> {
        private RewardStoreFetcher api;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = AppUtils.showProgressDialog(
                    getActivity());
        }

        @Override
        protected Void doInBackground(Boolean... args) {
            try {
                // Set on the worker thread and passed as the fetch's refresh flag, so every load
                // asks for a refresh.
                refreshRequested = true;

                api = new RewardStoreFetcher(getActivity());

                api.loadPromotions(refreshRequested);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
            if (getActivity().isDestroyed())
                return;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (!isCancelled()) {
                // On status 1, the local list and the activity cache are replaced together.
                // Setting rewardsCached makes the next setupViews reuse the cache instead of
                // loading again.
                if (api.getStatus() == 1) {
                    redeemItems.clear();
                    redeemItems.addAll(api.getPromotions());
                    ((HomeActivity) getActivity()).cachedRewards.clear();
                    ((HomeActivity) getActivity()).cachedRewards.addAll(redeemItems);
                    ((HomeActivity) getActivity()).rewardsCached = true;
                    // Redraws the list after redeemItems has been replaced.
                    redeemAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Opens the detail screen with three true flags in its arguments and hides this fragment
     * instead of putting the new one on the back stack. The bundle carries no reward id;
     * onItemClick stores the id in the session before calling this.
     */
    private void openRedeemPage() {
        RewardDetailFragment fragment = new RewardDetailFragment();

        Bundle args = new Bundle();
        args.putBoolean("isFromMeRewardsSaved", true);
        args.putBoolean("isFromRestRewardStoreFeed", true);
        args.putBoolean("isFromRedeem", true);

        fragment.setArguments(args);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
    }

    /**
     * Uses the same start rules as MenuFragment's loader. A pending task is executed and a missing
     * or finished one is replaced. A running task is left alone. Without a network an alert shows
     * instead.
     */
    private void loadRedeemItems() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (redeemLoadTask != null && redeemLoadTask.getStatus() == AsyncTask.Status.PENDING) {
                redeemLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Boolean[0]);
            } else if (redeemLoadTask == null || redeemLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
                redeemLoadTask = new RedeemLoadTask();

                redeemLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Boolean[0]);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    @Override
    protected void setupViews(View mView) {
        // A new list on each view setup. The adapter below is built over it, so the list must
        // exist first.
        redeemItems = new ArrayList<>();

        app = (AldaLixApplication) getActivity().getApplicationContext();
        prefs = new UserSession(getActivity());

        redeemListView = (ListView) mView.findViewById(R.id.fragment_redeem_lv_redeem);

        View emptyView = mView.findViewById(R.id.fragment_tv_empty);
        redeemListView.setEmptyView(emptyView);

        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).showMenuLayout();

        // A second session object local to this method. The prefs field set above is the one used
        // later by onHiddenChanged and onItemClick.
        UserSession prefs = new UserSession(getActivity());
        titleView = (TextView) mView.findViewById(R.id.actionbar_tv_title);
        titleView.setText(prefs.getTitle());

        ImageView backButton = (ImageView) mView.findViewById(R.id.actionbar_ib_back);
        // This screen hides the back button and the menu checkbox.
        backButton.setVisibility(View.GONE);

        CheckBox menuCheckBox = (CheckBox) mView.findViewById(R.id.actionbar_cb_menu);
        menuCheckBox.setVisibility(View.GONE);

        isRedeemMode = true;

        redeemAdapter = new RewardsAdapter(getActivity(), redeemItems, isRedeemMode);
        redeemListView.setAdapter(redeemAdapter);

        // reuse the list cached in the activity once it has been loaded
        if (!((HomeActivity) getActivity()).rewardsCached) {
            // The rewardsCached flag decides, not the cache size, so a successful load that
            // returned no rewards still counts as cached and is not fetched again.
            loadRedeemItems();
        } else {
            redeemItems.clear();

            redeemItems.addAll(((HomeActivity) getActivity()).cachedRewards);

            redeemAdapter.notifyDataSetChanged();
        }

        redeemListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        AppUtils.hideKeyboard(getActivity(), v);

        // ignore repeated clicks within a second
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_redeem, container, false);
    }

    /**
     * Cancels only a running load. After cancel, AsyncTask calls onCancelled instead of
     * onPostExecute, so the list and cache are left untouched.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (redeemLoadTask != null && redeemLoadTask.getStatus() == AsyncTask.Status.RUNNING)
            redeemLoadTask.cancel(true);

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * When the fragment becomes visible again, it restores the bottom bar, the menu layout and the
     * session title. Any exception is dropped.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


        if (!hidden) {
            try {
                ((HomeActivity) getActivity()).hideBottomBar();
                ((HomeActivity) getActivity()).showMenuLayout();

                titleView.setText(prefs.getTitle());
            } catch (Exception e) {

            }

        }
    }

    /**
     * position is used directly as an index into redeemItems. The reward id goes to the session
     * before the detail screen is added.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedId = redeemItems.get(position).getRewardId();
        prefs.setSelectedId(selectedId);
        openRedeemPage();
    }
}
