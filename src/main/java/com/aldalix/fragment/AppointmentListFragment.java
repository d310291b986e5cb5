/*
 * Shows the user's appointments in a list and lets them open a form to add one, or to edit one
 * whose status allows it. setupViews builds the list, adapter and tap handlers and starts the
 * first load, and onHiddenChanged reloads each time the fragment is shown again.
 * LoadAppointmentsTask shows a progress dialog and fetches on a pool thread. Back on the main
 * thread it refills the shared appointments list and notifies the adapter, or shows the API
 * message. onDestroyView cancels a running load and removes its dialog, and taps on the list and
 * on the add text are throttled through one shared timestamp.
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
import com.aldalix.adapter.AppointmentListAdapter;
import com.aldalix.model.Appointment;
import com.aldalix.network.AppointmentList;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.util.ArrayList;

public class AppointmentListFragment extends ActionBarFragment {

	/**
	 * The adapter built in setupViews holds this same list, and each load clears and refills it
	 * and then notifies, so the list must not be reassigned once the adapter exists.
	 */
	private ArrayList<Appointment> appointments;
	private AppointmentListAdapter adapter;
	/**
	 * Shown by the task's onPreExecute and dismissed either when the result arrives or in
	 * onDestroyView.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Time of the last accepted tap. Starting at 0 normally lets the first tap through, since
	 * elapsedRealtime counts from boot.
	 */
	private long lastClickTime = 0;

	private void loadAppointments() {

		if(AppUtils.isNetworkAvailable(getActivity())){
			// An AsyncTask can run only once, so a pending task is started, a finished one is
			// replaced by a fresh instance and a running one is left alone, which keeps at most
			// one load in flight.
			if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.PENDING) {

				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if ( loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {

				loadTask = new LoadAppointmentsTask();
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}else{
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));

		}
	}

	private LoadAppointmentsTask loadTask;

	private class LoadAppointmentsTask extends AsyncTask<Void, Void, Void> {

		private AppointmentList appointmentsApi;

		protected Void requestAppointments(Void... voids) {
			try {

				appointmentsApi = new AppointmentList(getActivity());
				appointmentsApi.fetch();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		protected void showAppointmentsResult(Void result) {

			super.onPostExecute(result);

			// Nothing is done once the activity is destroyed. The dialog is dismissed before the
			// cancel check, so a cancelled task still removes it.
			if(getActivity().isDestroyed()) {

				return;
			}

			if(progressDialog != null && progressDialog.isShowing()){

				progressDialog.dismiss();
			}
			if(isCancelled()) {
				return;
			}

			// A status of 1 replaces the rows with the fetched appointments. Any other status
			// shows the API's message and leaves the current rows as they were.
			if(appointmentsApi.getStatus() == 1) {

                /* Clear first */
				appointments.clear();
				appointments.addAll(appointmentsApi.getAppointments());
				adapter.notifyDataSetChanged();

			} else {

				AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), appointmentsApi.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {
			return requestAppointments(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showAppointmentsResult(result);
		}
	}

	
	@Override
	protected void setupViews(View v) {
		((HomeActivity) getActivity()).hideBottomBar();
		((HomeActivity) getActivity()).hideMenuLayout();
		/*setup UI */
		UserSession userSession=new UserSession(getActivity());
		((TextView)v.findViewById(R.id.actionbar_tv_title)).setText(userSession.getAppointmentTitle());
		appointments = new ArrayList<Appointment>();
		ListView listView = (ListView) v.findViewById(R.id.fragment_appointment_list_lvList);
        adapter = new AppointmentListAdapter(getActivity(), appointments);
        listView.setAdapter(adapter);
        // The empty view shows whenever the list has no rows, including before the first load
        // returns.
        listView.setEmptyView(v.findViewById(R.id.fragment_appointment_list_tvEmptyView));
        
        TextView addAppointmentText = (TextView) v.findViewById(R.id.fragment_appointment_list_tvAddAppointment);



		addAppointmentText.setOnClickListener(this);
		
		// The load starts after the adapter is attached, so its result has a list to fill.
		loadAppointments();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				AppUtils.hideKeyboard(getActivity(), view);

				// The list and the add text share lastClickTime. For example, a list tap 500 ms
				// after an accepted add tap is also dropped.
				if(SystemClock.elapsedRealtime() - lastClickTime <1000){
					return;

				}else{
					lastClickTime = SystemClock.elapsedRealtime();
				}

				// Only appointments whose status contains "not", ignoring case (for example "Not
				// confirmed"), open the form for editing. A tap on any other row does nothing
				// beyond updating the tap time.
				String status=appointments.get(position).getStatus();

				if(status.toLowerCase().contains("not")){
					Bundle bundle = new Bundle();
					bundle.putParcelable("updateAppointment", appointments.get(position));

					openAppointmentForm(bundle);
				}


			}
        });
	}

    @Override
	public void onClick(View v) {
		super.onClick(v);

		AppUtils.hideKeyboard(getActivity(), v);

		// A tap less than 1000 ms after the last accepted one is dropped without moving the mark.
		// If a tap is accepted at 10,000 ms, a tap at 10,600 is dropped and one at 11,100 passes.
		if(SystemClock.elapsedRealtime() - lastClickTime <1000){
			return;

		}else{
			lastClickTime = SystemClock.elapsedRealtime();
		}

		switch (v.getId()) {

		case R.id.fragment_appointment_list_tvAddAppointment:
			openAppointmentForm(null);
			break;
		}
	}

    /**
     * A null bundle opens an empty form for a new appointment, and a bundle carries the
     * appointment to update under "updateAppointment". This fragment is passed along to be hidden,
     * and onHiddenChanged reloads the list when it is shown again.
     */
    private void openAppointmentForm(Bundle bundle) {
    	AppointmentFragment fragment = new AppointmentFragment();
    	fragment.setArguments(bundle);
    	((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_appointment_list, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A running load is cancelled, so its onPostExecute never runs for a fragment that has
		// left, and its dialog is dismissed here instead.
		if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Each return to view hides the bottom bar and menu again and reloads, so changes made in
		// the form show up.
		if(!hidden){

			((HomeActivity) getActivity()).hideBottomBar();
			((HomeActivity) getActivity()).hideMenuLayout();
			loadAppointments();
		}
	}
}
