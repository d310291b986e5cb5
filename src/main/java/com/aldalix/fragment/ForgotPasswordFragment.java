/*
 * Lets a user ask for a password reset by email. A click on the done view, allowed at most once
 * per second, trims and checks the address, checks the network, and then starts the one
 * ForgotPasswordTask held in a field or makes a new one. The task calls ForgetPasswordApi on a
 * background thread after opening a progress dialog. A status code of 1 shows the sent-to-email
 * alert through AppUtils.showAlertAndPopBack; any other code shows the server's message.
 * onDestroyView cancels a running task and closes the dialog, which is shared with the task
 * through a field.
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
import android.widget.EditText;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.network.ForgetPasswordApi;
import com.aldalix.util.AppUtils;

public class ForgotPasswordFragment extends ActionBarFragment implements View.OnClickListener {
    /*
     * Variables for storing screen views,
     * task and progress dialog
     *
     */
    private EditText emailInput;
    /**
     * Listened to in setupViews; onClick matches it by view id.
     */
    private TextView doneButton;
    /**
     * Elapsed-realtime milliseconds of the last accepted click; the debounce window is 1000 ms.
     */
    private long lastClickTime = 0;
    /**
     * Kept so a reset request is never started twice at once.
     */
    private ForgotPasswordTask resetTask;
    /**
     * Assigned in the task's onPreExecute and closed in onPostExecute or onDestroyView.
     */
    private ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false);
    }

    /*
     * Validate email, proceed with password
     * reset if all input is proper
     *
     */
    private void validateAndSubmit() {
        // Trimmed first, so input made only of spaces counts as empty and gets the enter-email
        // alert rather than the invalid-email one.
        String email = emailInput.getText().toString().trim();

        // Checks run in order: empty, then format, then the network request, so only a non-empty,
        // well-formed address reaches requestReset.
        if (TextUtils.isEmpty(email))
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                    getString(R.string.alert_fragment_login_email));

        else if (!AppUtils.isValidEmail(email))
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                    getString(R.string.alert_please_enter_valid_email));
        else
            requestReset(email);
    }

    /*
     * Request password reset to server
     *
     */
    private void requestReset(final String email) {
        // check if internet is available
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // start execution
            if (resetTask != null && resetTask.getStatus() == AsyncTask.Status.PENDING)
                resetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{email});
                // renew execution
            else if (resetTask == null || resetTask.getStatus() == AsyncTask.Status.FINISHED) {
                // A FINISHED AsyncTask cannot run twice, so a new one is made; a RUNNING task is
                // left alone and the click does nothing.
                resetTask = new ForgotPasswordTask();
                resetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{email});
            }
        } else
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
    }

    @Override
    protected void setupViews(View view) {
        TextView titleText = (TextView) view.findViewById(R.id.actionbar_tv_title);
        titleText.setText(getString(R.string.fragment_forgot_forgot));

        emailInput = (EditText) view.findViewById(R.id.fragment_forgot_edt_password_email);
        doneButton = (TextView) view.findViewById(R.id.fragment_forgot_password_tv_done);
        // This fragment itself handles the done click.
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.hideKeyboard(getActivity(), v);
        // Clicks within 1000 ms of the last accepted one return here; the keyboard has already
        // been hidden.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Any other view passed to onClick only gets the parent's handling and the keyboard hide.
        if (v.getId() == R.id.fragment_forgot_password_tv_done)
            validateAndSubmit();
    }

    // ASYNC TASK TO REQUEST FOR PASSWORD RESET
    private class ForgotPasswordTask extends AsyncTask<String, Void, Void> {

        private ForgetPasswordApi request;
        /**
         * The only parameter is the email, at position 0.
         */
        private final int argIndex = 0;

        @Override
        protected Void doInBackground(String... params) {
            try {
                // With no parameters, no request is built.
                if (params.length > argIndex) {
                    request = new ForgetPasswordApi(getActivity());
                    request.requestReset(params[argIndex]);
                }
            } catch (Exception e) {
                // Failures are only printed; onPostExecute still runs.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the host activity is destroyed, the result is dropped and the dialog is left as
            // is.
            if (getActivity().isDestroyed())
                return;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (isCancelled())
                return;
            // show success or error alert popup
            if (request.getStatusCode() == 1)
                AppUtils.showAlertAndPopBack(getActivity(), getString(R.string.app_name),
                        getResources().getString(R.string.alert_fragment_forgot_password_sent_to_email));
            else AppUtils.showAlertDialog(getActivity(),
                    getString(R.string.app_name),
                    request.getMessage());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opened on the UI thread before the background call starts.
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cancel background task if any
        if (resetTask != null && resetTask.getStatus() == AsyncTask.Status.RUNNING)
            resetTask.cancel(true);
        // dismiss pop up if any
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
