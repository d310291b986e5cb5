/*
 * Shows a change-password screen and sends a valid change to the server through a background task.
 * setupViews reads the "isFromLogin" argument to choose between a back arrow and a skip button. A
 * click on the change button checks the three trimmed fields in a fixed order and stops at the
 * first failure with an alert; only when every check passes is the current and new password
 * submitted. On a status of 1 the result shows a non-cancelable alert whose OK button opens the
 * scan screen or pops the back stack; any other status shows a plain alert. The task and the
 * progress dialog are kept in fields so onDestroyView can cancel and dismiss them.
 */
package com.aldalix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.network.ChangePasswordApi;
import com.aldalix.util.AppUtils;

public class ChangePasswordFragment extends ActionBarFragment {

	private ImageView backButton;
	private TextView editButton,changeButton,titleView;
	private TextView currentPasswordField,newPasswordField,confirmPasswordField;
	/**
	 * Time, in elapsedRealtime milliseconds, of the last click that was acted on; onClick uses it
	 * to ignore clicks that come within 1000 ms.
	 */
	private long lastClickTime=0;
	/**
	 * Set from the arguments; it picks which action-bar button shows and where OK on the result
	 * alert leads.
	 */
	private boolean fromLogin=false;
	/**
	 * Kept so submitChange can decide whether to start a new request and onDestroyView can cancel
	 * a running one.
	 */
	private ChangePasswordTask changeTask;
	/**
	 * Set in the task's onPreExecute and shared with showResult and onDestroyView, which both
	 * dismiss it if it is showing.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_change_password, container, false);
	}

	@Override
	protected void setupViews(View rootView) {  
		backButton=(ImageView) rootView.findViewById(R.id.actionbar_ib_back);
		editButton=(TextView) rootView.findViewById(R.id.actionbar_tv_edit);
		// The edit slot of the action bar is reused as the skip button, which onClick routes to
		// openHome.
		editButton.setText(getResources().getString(R.string.skip));
		titleView=(TextView) rootView.findViewById(R.id.actionbar_tv_title);
		titleView.setText(getResources().getString(R.string.change_password));
		currentPasswordField=(TextView) rootView.findViewById(R.id.fragment_change_password_et_current_password);
		newPasswordField=(TextView) rootView.findViewById(R.id.fragment_change_password_et_new_password);
		confirmPasswordField=(TextView) rootView.findViewById(R.id.fragment_change_password_et_corfirm_password);
		changeButton=(TextView)rootView.findViewById(R.id.fragment_change_password_tv_change_password);
		((HomeActivity)getActivity()).hideBottomBar();
		((HomeActivity) getActivity()).hideMenuLayout();
		// Without arguments fromLogin stays false and neither visibility call runs, so both
		// buttons keep the layout's own visibility.
		Bundle bundle=getArguments();
		if (bundle!=null) {
			fromLogin=bundle.getBoolean("isFromLogin");
			boolean isFromMeProfileView=bundle.getBoolean("isFromMeProfileView");
			if (!fromLogin) {
				backButton.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.INVISIBLE);
			} else {
				backButton.setVisibility(View.INVISIBLE);
				editButton.setVisibility(View.VISIBLE);
			}
			// The bottom bar was hidden just above, so this brings it back only for the profile
			// entry point.
			if (isFromMeProfileView) {
				((HomeActivity)getActivity()).showBottomBar();
				((HomeActivity) getActivity()).hideMenuLayout();
			}
		}
		changeButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		AppUtils.hideKeyboard(getActivity(), v);
		// The keyboard is hidden before this check, so even an ignored click hides it. For
		// example, a click at 5000 ms followed by one at 5600 ms gives 600 < 1000, so the second
		// returns early and lastClickTime stays 5000.
		if (SystemClock.elapsedRealtime()-lastClickTime<1000) {
			return;
		}
		lastClickTime=SystemClock.elapsedRealtime();
		if (v==editButton) {
			openHome();
		}else if (v==changeButton) {
			// Trimming means a field of spaces counts as empty and surrounding spaces do not count
			// toward the 6-character minimum.
			String strCurrentPassword = currentPasswordField.getText().toString().trim();
			String strNewPassword = newPasswordField.getText().toString().trim();
			String strConfirmPassword = confirmPasswordField.getText().toString().trim();

			// Each field in turn must be non-empty, at least 6 characters and pass
			// AppUtils.isStrongPassword. The current password goes through the same rules as the
			// new one, and only the first failing rule is reported.
			if (TextUtils.isEmpty(strCurrentPassword)) {
				AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.alert_change_password_please_enter_password));
			} else if (strCurrentPassword.length()<6) {
				AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.alert_current_password_should_be_six_character));
			} else if (AppUtils.isStrongPassword(strCurrentPassword) == false) {
				AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.alert_one_upper_case_alphabet));
			} else if (TextUtils.isEmpty(strNewPassword)) {
				AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.alert_please_enter_new_password));
			} else if (strNewPassword.length()<6) {
				AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.alert_new_password_should_be));
			} else if (AppUtils.isStrongPassword(strNewPassword) == false) {
				AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.alert_one_upper_case_alphabet));
			} else if (TextUtils.isEmpty(strConfirmPassword)) {
				AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.alert_please_enter_confirm_password));
			} else if (strConfirmPassword.length()<6) {
				AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.alert_corfirm_password_should_be));
			} else if (AppUtils.isStrongPassword(strConfirmPassword) == false) {
				AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.alert_one_upper_case_alphabet));
			}else if (strNewPassword.equals(strConfirmPassword)==false) {
				AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.alert_new_password_and_corfirm_password_same));
			}else {
				submitChange(strCurrentPassword,strNewPassword);
			}

		}
	}

	/**
	 * Pushes a new ScanFragment onto the back stack; both the skip button and OK on the success
	 * alert after login lead here.
	 */
	private void openHome() {
		ScanFragment scanFragment=new ScanFragment();
		((HomeActivity)getActivity()).addFragmentWithBackStack(scanFragment);
	}

	private void submitChange(String strCurrentPassword,String strNewPassword) {
		//Submit change to server 
		if (AppUtils.isNetworkAvailable(getActivity())) {
			// A task still PENDING is started rather than replaced. While a task is RUNNING
			// neither branch matches, so a second submit during a request does nothing.
			if (changeTask!=null && changeTask.getStatus()== AsyncTask.Status.PENDING) {
				changeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						strCurrentPassword,strNewPassword);
			}
			else if (changeTask == null || changeTask.getStatus() == AsyncTask.Status.FINISHED)  
			{
				changeTask =new ChangePasswordTask();
				changeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						strCurrentPassword,strNewPassword);
			}
		}else{
			AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
		}
	}

	/**
	 * The dialog is not cancelable, so only OK closes it, and that OK also navigates. The context
	 * is cast to Activity below, so callers must pass an Activity.
	 */
	public void showAlert(Context context,String title,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		AlertDialog dialog = builder.create();
		dialog.setTitle(title);  
		dialog.setCancelable(false);
		// An empty server message falls back to the generic error text.
		if (TextUtils.isEmpty(message)) {
			dialog.setMessage(context.getString(R.string.alert_something_went_wrong));
		}else{
			dialog.setMessage(message);
		}
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok),new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Coming from login opens home, otherwise go back
				if (fromLogin==true) {
					openHome();
				}else{
					// The back stack is popped only when it has entries, so an empty stack leaves
					// the screen in place.
					if (getFragmentManager().getBackStackEntryCount()>0) {
						getFragmentManager().popBackStack();
					}
				}
			}  
		});
		if (((Activity)context).isFinishing()==false) {
			dialog.show();
		}
	}

	/**
	 * Takes the current password at index 0 and the new one at index 1. passwordApi is written on
	 * the background thread and read by showResult on the main thread.
	 */
	private class ChangePasswordTask extends AsyncTask<String, Void, Void> {
		private final int currentPasswordIndex = 0;
		private final int newPasswordIndex = 1;
		private ChangePasswordApi passwordApi;

		protected Void changePassword(String... params) {
			try {
				int len = params.length;
				// Needs at least two parameters; with fewer, no request is made. Any exception is
				// printed and swallowed, and the result is always null: the outcome is read from
				// passwordApi instead.
				if (len > newPasswordIndex) {
					passwordApi = new ChangePasswordApi(getActivity());
					passwordApi.changePassword(params[currentPasswordIndex],params[newPasswordIndex]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Called from onPostExecute. It skips everything once the activity is destroyed, dismisses
		 * the progress dialog, and then, unless cancelled, picks the alert from the status code.
		 */
		protected void  showResult(Void params) {
			super.onPostExecute(params);
			if (getActivity().isDestroyed()==false) {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if (isCancelled()==false) {
					if (passwordApi.getStatusCode()==1) {
						showAlert(getActivity(), getString(R.string.app_name), passwordApi.getMessage());
					} else {
						AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), passwordApi.getMessage());
					}
				}	
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog goes into the fragment's field rather than the task's, so onDestroyView
			// can reach it too.
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}
		@Override
		protected Void doInBackground(String... params) { 
			return changePassword(params);

		}
		@Override
		protected void onPostExecute(Void result) {
			showResult(result);

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only a RUNNING task is cancelled. A cancelled AsyncTask runs onCancelled instead of
		// onPostExecute, so no result alert appears after the view is gone.
		if (changeTask != null) {
			if (changeTask.getStatus()==AsyncTask.Status.RUNNING) {
				changeTask.cancel(true);
			}
		}
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reapplies the bar hiding from setupViews each time the fragment is shown again.
		if (hidden==false) {
			((HomeActivity)getActivity()).hideBottomBar();
			((HomeActivity) getActivity()).hideMenuLayout();
		}
	}
}
