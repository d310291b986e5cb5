/*
 * Shows a support screen where a typed message is posted to the server, and icons open social
 * pages taken from the app's settings or start an email. setupViews binds the views and routes
 * taps to onClick, which debounces them and dispatches by comparing the tapped view with the
 * stored fields. A non-empty message goes through submitMessage to SupportSubmitTask, whose
 * onPostExecute reports the outcome and clears the box on success. progressDialog is shared
 * between that task and onDestroyView.
 */
package com.aldalix.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.network.Support;
import com.aldalix.util.AppUtils;

/**
 * this fragment is used for support page
 */

public class SupportFragment extends ActionBarFragment implements View.OnClickListener {

    private TextView submitText;
    private EditText messageEdit;
    private ImageView facebookIcon, twitterIcon, mailIcon;
    private SupportSubmitTask submitTask;
    private ProgressDialog progressDialog;
    /**
     * The application object; its settings supply the social page URLs.
     */
    private AldaLixApplication app;

    /**
     * The minimum amount of time between successive interactions.
     */
    private static final long MIN_CLICK_GAP = 1000;
    /**
     * Elapsed-realtime of the last accepted click; clicks less than MIN_CLICK_GAP later are
     * ignored.
     */
    private long lastClickTime = 0;

    /**
     * send message to server
     *
     * @param message
     */
    private void submitMessage(String message) {

        // A PENDING task is started and a FINISHED one replaced; while one is RUNNING, further
        // submits send nothing.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.PENDING) {
                submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
            } else if (submitTask == null || submitTask.getStatus() == AsyncTask.Status.FINISHED) {
                submitTask = new SupportSubmitTask();
                submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    public void sendEmail()

    {

        // A mailto URI with ACTION_VIEW opens a mail composer; subject, recipient and body travel
        // as extras.
        Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.new_app_name));

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});

        String emailBody = getString(R.string.alert_eatoutwith_title);

        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

        startActivity(emailIntent);

    }

    @Override
    protected void setupViews(View view) {
        app = (AldaLixApplication) getActivity().getApplicationContext();
        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();

        // initializing views
        ((TextView) view.findViewById(R.id.actionbar_tv_title)).setText(getString(R.string.navigation_menu_support));
        submitText = (TextView) view.findViewById(R.id.fragment_support_tv_submit);
        messageEdit = (EditText) view.findViewById(R.id.fragment_support_et_message);
        facebookIcon = (ImageView) view.findViewById(R.id.fragment_support_img_fb);
        twitterIcon = (ImageView) view.findViewById(R.id.fragment_support_img_twitter);
        mailIcon = (ImageView) view.findViewById(R.id.fragment_support_img_mail);


        submitText.setOnClickListener(SupportFragment.this);
        facebookIcon.setOnClickListener(SupportFragment.this);
        twitterIcon.setOnClickListener(SupportFragment.this);
        mailIcon.setOnClickListener(SupportFragment.this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        AppUtils.hideKeyboard(getActivity(), view);
        // With a 1000 ms gap, a tap at 3000 ms followed by one at 3400 drops the second. The
        // keyboard is hidden first either way.
        if (SystemClock.elapsedRealtime() - lastClickTime < MIN_CLICK_GAP) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();



        // Dispatch compares view identity with the fields bound in setupViews.
        if (view == submitText) {
            String message = messageEdit.getText().toString();
            // Only a zero-length message is rejected; whitespace-only text is sent as typed.
            if (message.isEmpty()) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.fragment_support_submit_empty));
            } else {
                submitMessage(message);
            }
        } else if (view == facebookIcon) {
            // The URL comes from the app's settings at tap time.
            AppUtils.openUrl(getActivity(), app.getAppSettings().getFacebookUrl());
        } else if (view == twitterIcon) {
            AppUtils.openUrl(getActivity(), app.getAppSettings().getTwitterUrl());
        } else if (view == mailIcon) {
            sendEmail();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_support, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling makes AsyncTask skip onPostExecute, so no alert targets the destroyed view.
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
            submitTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * submit message to server
     */
    private class SupportSubmitTask extends AsyncTask<String, Void, Void> {

        private Support supportApi;
        /**
         * The message is the single vararg at this index.
         */
        private final int messageIndex = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // At least one string is needed; with none, supportApi stays null and
                // onPostExecute shows an empty message.
                int sizeOfArray = 0;
                if (strings.length > sizeOfArray) {
                    supportApi = new Support(getActivity());
                    supportApi.sendSupport(strings[messageIndex]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!getActivity().isDestroyed()) {
                if (!isCancelled()) {
                    // On success the field is cleared; on failure the text is kept and the
                    // server's message is shown (the generic error when no request was made).
                    if (supportApi != null && supportApi.getSuccess() == 1) {
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.fragment_support_submit_success));
                        progressDialog.cancel();
                        messageEdit.setText("");
                    } else {
                        progressDialog.cancel();
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), supportApi == null ? "" : supportApi.getMessage());
                    }
                }
            }
        }
    }
}
