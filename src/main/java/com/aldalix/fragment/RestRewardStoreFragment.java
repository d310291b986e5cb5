/*
 * Shows a restaurant's rewards in a list and opens a reward's detail when one is tapped.
 * setupViews reads the restaurant name and the isFromRedeem flag from the arguments, sets the
 * HomeActivity bars, binds an adapter to the rewards list and starts loadRewards. RewardLoadTask
 * shows a progress dialog, fetches on the thread pool, then refills that same list in place and
 * notifies the adapter. A tap stores the reward id and restaurant name in UserSession before the
 * detail fragment is added. onDestroyView cancels a running load and dismisses the dialog.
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
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.adapter.RewardsAdapter;
import com.aldalix.model.RewardItem;
import com.aldalix.network.RewardStoreFetcher;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

public class RestRewardStoreFragment extends
		ActionBarFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView title;
	private ListView listView;
	private ArrayList<RewardItem> rewards;
	private RewardsAdapter adapter;
	private String restaurantName = "";
	private UserSession storage;
	private String selectedRewardId = "";
	/**
	 * Holds the elapsedRealtime value of the last accepted click; it is only updated when a click
	 * gets past the one-second check.
	 */
	private long lastClickTime = 0;
	private boolean isRewardMode = false;
	/**
	 * Kept across loadRewards calls so that a load already running is not started a second time.
	 */
	private RewardLoadTask rewardTask;
	private ProgressDialog progressDialog;
	private boolean isFromRedeem = false;

	/**
	 * With an accepted click at 5000 ms, a click at 5600 ms returns early (600 < 1000) and leaves
	 * lastClickTime at 5000, so a click at 6000 ms is accepted.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		AppUtils.hideKeyboard(getActivity(), v);

		// Ignore clicks within a second of the previous one
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle data) {
		return inflator.inflate(R.layout.fragment_rest_reward_store, container,
				false);
	}

	@Override
	protected void setupViews(View view) {
		// The adapter gets this same list object, so the load task's clear and addAll show up once
		// notifyDataSetChanged runs.
		rewards = new ArrayList<RewardItem>();
		storage = new UserSession(getActivity());
		title = (TextView) view.findViewById(R.id.actionbar_tv_title);
		listView = (ListView) view.findViewById(R.id.fragment_rest_reward_store_lv_rewards);
		Bundle args = getArguments();
		// getArguments must not be null here; if the "isFromRedeem" key is missing, getBoolean
		// returns false.
		restaurantName = args.getString("name");
		isFromRedeem = args.getBoolean("isFromRedeem");
		title.setText(restaurantName);

		// onHiddenChanged repeats this same bar choice when the fragment is shown again.
		if (isFromRedeem) {
			((HomeActivity) getActivity()).hideBottomBar();
			((HomeActivity) getActivity()).showMenuLayout();
		} else {
			((HomeActivity) getActivity()).showBottomBar();
			((HomeActivity) getActivity()).hideMenuLayout();
		}

		// Set before the adapter is built, because the adapter receives the value when it is
		// constructed.
		isRewardMode = true;
		adapter = new RewardsAdapter(getActivity(), rewards, isRewardMode);
		listView.setAdapter(adapter);

		loadRewards();

		listView.setOnItemClickListener(this);
	}

	/**
	 * A pending task is executed as is, and a missing or finished task is replaced, because an
	 * AsyncTask can run only once. A running task is left alone. When there is no network, an
	 * alert is shown and nothing is fetched.
	 */
	private void loadRewards() {

		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (rewardTask != null
					&& rewardTask.getStatus() == AsyncTask.Status.PENDING) {
				rewardTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else if (rewardTask == null
					|| rewardTask.getStatus() == AsyncTask.Status.FINISHED) {
				rewardTask = new RewardLoadTask();
				rewardTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
		} else {

			AppUtils.showAlertDialog(
					getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	private class RewardLoadTask extends AsyncTask<String, Void, Void> {

		private RewardStoreFetcher loader;

		@Override
		protected Void doInBackground(String... params) {

			try {
				loader = new RewardStoreFetcher(getActivity());
				loader.loadPromotions(false);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Skips all view work if the activity was destroyed while the fetch ran.
			if (!getActivity().isDestroyed()) {

				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				if (!isCancelled()) {

					// Only when the fetcher's status is 1 is the list replaced; any other status
					// keeps the items already shown.
					if (loader.getStatus() == 1) {
						rewards.clear();

						rewards.addAll(loader.getPromotions());

						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Stored in the fragment's field so that both onPostExecute and onDestroyView can
			// dismiss it.
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();

		// Only a RUNNING task is cancelled, and cancel(true) also interrupts its background
		// thread.
		if (rewardTask != null && rewardTask.getStatus() == AsyncTask.Status.RUNNING) {

			rewardTask.cancel(true);
		}

		if (progressDialog != null && progressDialog.isShowing()) {

			progressDialog.dismiss();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);

		// Other screens may change the bars while this one is hidden, so they are set again each
		// time it becomes visible.
		if (!hidden) {

			if (isFromRedeem) {
				((HomeActivity) getActivity()).hideBottomBar();
				((HomeActivity) getActivity()).showMenuLayout();
			} else {
				((HomeActivity) getActivity()).showBottomBar();
				((HomeActivity) getActivity()).hideMenuLayout();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes the rewards list directly, because the adapter shows that list in
		// the same order.
		selectedRewardId = rewards.get(position).getRewardId();
		storage.setSelectedRewardId(selectedRewardId);
		storage.setSelectedRestaurantName(restaurantName);
		showSavedRewards();
	}

	private void showSavedRewards() {

		// The detail fragment gets the chosen reward through UserSession, not through this bundle,
		// which carries only flags.
		RewardDetailFragment rewardDetailFragment = new RewardDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isFromMeRewardsSaved", true);
		bundle.putBoolean("isFromRestRewardStoreFeed", true);
		bundle.putBoolean("isFromRedeem", isFromRedeem);
		rewardDetailFragment.setArguments(bundle);
		((HomeActivity) getActivity()).addFragmentHidingPrevious(rewardDetailFragment, this);
	}
}
