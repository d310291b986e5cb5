/*
 * Shows the user's favorite restaurants in a list, loaded from the network for the device's
 * current location. setupViews reads the location from GpsTracker, builds the FeedAdapter over the
 * favorites list and starts FavoritesLoadTask through loadFavorites. onHiddenChanged reads the
 * location again and reloads each time the fragment is shown. The task fetches in the background,
 * then on the main thread refills the same ArrayList the adapter holds and notifies it. The edit
 * button switches the adapter between normal and deletable rows and is shown only while the list
 * has entries.
 */
package com.aldalix.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.Common.GpsTracker;
import com.aldalix.adapter.FeedAdapter;
import com.aldalix.model.RestaurantInfo;
import com.aldalix.network.RestaurantFeedApi;
import com.aldalix.util.AppUtils;

import java.util.ArrayList;

public class FavoritesFragment extends ActionBarFragment implements View.OnClickListener {
	private ListView favoritesList;
	private ArrayList<RestaurantInfo> favorites;
	private FavoritesLoadTask loadTask;
	private TextView editButton;
	private TextView titleView;
	private ProgressDialog progressDialog;
	private FeedAdapter adapter;
	private GpsTracker gpsTracker;
	private long lastClickTime = 0;
	private boolean editMode = false;
	private boolean favoritesOnly = false;
	private String latitude = "";
	private String longitude = "";
	private String tag = getClass().getSimpleName();

	// Loads the favorites list in the background
	private class FavoritesLoadTask extends AsyncTask<String, Void, Void> {
		/**
		 * Kept as a field so the main-thread step can read the restaurants and status code that
		 * loadFeed filled in on the background thread.
		 */
		private RestaurantFeedApi favoritesApi;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in the fragment, not the task, so onDestroyView can dismiss it
			// if the view goes away during a load.
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(String... params) {
			return fetchFavorites(params);
		}

		protected Void fetchFavorites(String... params) {
			try {
				// favoritesOnly is set to true before the request, so loadFeed always receives
				// true as its last argument.
				favoritesOnly = true;
				favoritesApi = new RestaurantFeedApi(getActivity());
				favoritesApi.loadFeed(latitude, longitude, favoritesOnly);
			} catch (Exception e) {
				// Any exception is printed and swallowed, so onPostExecute still runs afterwards.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			handleFavoritesResult(unused);
		}

		private void handleFavoritesResult(Void unused) {
			super.onPostExecute(unused);
			if (!getActivity().isDestroyed()) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				if (!isCancelled()) {
					// The list is cleared and refilled in place rather than replaced, because the
					// adapter keeps a reference to this same ArrayList.
					favorites.clear();
					favorites.addAll(favoritesApi.getRestaurants());
					if (favoritesApi.getStatusCode() == 1) {
						favoritesOnly = true;
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetChanged();
					}

					// INVISIBLE hides the edit button when nothing came back, matching the size
					// check in onClick that ignores taps on an empty list.
					if(favorites.size() != 0){
						editButton.setVisibility(View.VISIBLE);
					} else {
						editButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Starts a load only when the network is up. A task that was created but never run is started.
	 * A finished or absent task is replaced by a new one, since an AsyncTask can execute only
	 * once. A running task is left alone, so repeated calls during a load start nothing.
	 */
	private void loadFavorites() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.PENDING) {
				// THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of
				// waiting behind them on the default serial executor.
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
				loadTask = new FavoritesLoadTask();
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
		}
	}

	@Override
	protected void setupViews(View view) {
		titleView = (TextView) view.findViewById(R.id.actionbar_tv_title);
		titleView.setText(getString(R.string.fragment_me_favorites));
		editButton = (TextView) view.findViewById(R.id.actionbar_tv_edit);
		editButton.setVisibility(View.INVISIBLE);
		favoritesList = (ListView) view.findViewById(R.id.fragment_me_favorites_lv_favorites);
		favoritesList.setEmptyView(view.findViewById(R.id.fragment_tv_empty));
		// Created before the adapter and kept for the fragment's lifetime; FavoritesLoadTask only
		// changes its contents.
		favorites = new ArrayList<>();
		((HomeActivity) getActivity()).showBottomBar();
		((HomeActivity) getActivity()).hideMenuLayout();
		gpsTracker = new GpsTracker(getActivity());
		// Without a location, only the settings alert is shown and no adapter is created. adapter
		// then stays null, which onClick and onDestroyView check for. latitude and longitude hold
		// the location as text, for example 40.5 becomes "40.5".
		if (!gpsTracker.getLocationAvailable()) {
			gpsTracker.showSettingsAlert();
		} else {
			latitude = String.valueOf(gpsTracker.getLatitude());
			longitude = String.valueOf(gpsTracker.getLongitude());
			favoritesOnly = true;
			adapter = new FeedAdapter(getActivity(), favorites, this, favoritesOnly, editMode);
			favoritesList.setAdapter(adapter);
			loadFavorites();
		}
		// Set in both branches, but onClick ignores taps while adapter is still null.
		editButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		AppUtils.hideKeyboard(getActivity(), view);
		if (view == editButton && adapter != null && favorites.size()!=0) {
			// The current mode is read from the button's label. "Edit" switches the rows to
			// deletable and relabels the button as Done; any other label switches back and
			// restores "Edit".
			if (editButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.edit))) {
				editMode = true;
				adapter.setDeletable(editMode);
				adapter.notifyDataSetChanged();
				editButton.setText(getString(R.string.fragment_me_favorites_done));
			} else {
				editMode = false;
				adapter.setDeletable(editMode);
				adapter.notifyDataSetChanged();
				editButton.setText(getString(R.string.edit));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me_favorites, container, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only a running task is cancelled; a pending one stays for a later loadFavorites call to
		// start.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if (adapter != null) {
			adapter.cancelPending();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			((HomeActivity) getActivity()).showBottomBar();
			((HomeActivity) getActivity()).hideMenuLayout();

			// gpsTracker is created in setupViews, so this depends on the view having been set up
			// before the fragment is first unhidden.
			if (!gpsTracker.getLocationAvailable()) {
				gpsTracker.showSettingsAlert();
			} else {
				latitude = String.valueOf(gpsTracker.getLatitude());
				longitude = String.valueOf(gpsTracker.getLongitude());
				loadFavorites();
			}
		}
	}
}
