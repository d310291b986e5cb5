/*
 * Collects service, food and ambience star ratings plus a free-text comment and posts them to the
 * server through RestaurantFeedbackApi on a background AsyncTask. A click on the submit view
 * formats the three ratings as whole-number strings, checks the network, and starts the one
 * SubmitFeedbackTask held in a field, or makes a new one. The task opens a progress dialog before
 * it runs. When it finishes, it closes that dialog and shows the server's message in a
 * non-cancelable alert whose OK button pops the back stack and shows the home menu again. The
 * dialog and task fields are shared with onDestroyView, which cancels a running submission and
 * closes the dialog.
 */
package com.aldalix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.network.RestaurantFeedbackApi;
import com.aldalix.util.AppUtils;

public class FeedbackFragment extends ActionBarFragment {
    /*
     * Variables for storing screen views,
     * task and progress dialog
     *
     */
    private EditText commentInput;
    /**
     * When submitted, each bar's float rating is turned into a whole-number string.
     */
    private RatingBar serviceBar, ambienceBar, foodBar;
    private TextView submitButton;
    /**
     * Elapsed-realtime milliseconds of the last accepted click; clicks within 1000 ms of it are
     * dropped.
     */
    private long lastClickTime = 0;
    /**
     * Kept so that submitFeedback makes a new task only when this is null or FINISHED.
     */
    private SubmitFeedbackTask submitTask;
    /**
     * Assigned in the task's onPreExecute and closed in onPostExecute or onDestroyView.
     */
    private Dialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    /*
     * Submit feedback to server
     *
     */
    private void submitFeedback(final String service,
                                final String food,
                                final String ambience,
                                final String comment) {
        // check if internet is available
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // start execution
            if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.PENDING)
                submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{service, food, ambience, comment});
            // renew execution
            else if (submitTask == null || submitTask.getStatus() == AsyncTask.Status.FINISHED) {
                // A FINISHED AsyncTask cannot be executed again, so a fresh instance is made. A
                // RUNNING task matches neither branch, so a click during a submission in flight
                // does nothing.
                submitTask = new SubmitFeedbackTask();
                // Arguments are positional (service, food, ambience, comment) and must match the
                // index constants in SubmitFeedbackTask.
                submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{service, food, ambience, comment});
            }
        } else AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
    }

    // show success or error alert
    public void showResultDialog(final Context context, final String title, final String message) {
        // If the message equals the logged-in-elsewhere alert text, ignoring case, no dialog is
        // shown at all.
        if (context.getString(R.string.alert_something_went_wrong_logged_in_from_else).equalsIgnoreCase(message))
            return;
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(title);
        // Not cancelable, so OK is the only way out, and OK is what closes this screen.
        alert.setCancelable(false);

        // A null or empty server message falls back to the generic error text.
        if (TextUtils.isEmpty(message))
            alert.setMessage(context.getString(R.string.alert_something_went_wrong));
        else
            alert.setMessage(message);

        alert.setButton(Dialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK closes the dialog, pops this fragment off the activity's back stack and shows
                // the home menu layout that setupViews hid.
                dialog.dismiss();
                // close the current screen
                ((Activity) context).getFragmentManager().popBackStack();
                // display the menu bar
                ((HomeActivity) getActivity()).showMenuLayout();
            }
        });


        // The alert is not shown if the activity is already finishing.
        if (!((Activity) context).isFinishing())
            alert.show();
    }


    @Override
    protected void setupViews(View view) {
        // Besides the title, setupViews hides the home bottom bar and menu while this screen is
        // open; OK in the result dialog shows the menu again.
        TextView titleText = (TextView) view.findViewById(R.id.actionbar_tv_title);
        titleText.setText(getString(R.string.home_tab_feedback));

        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();

        serviceBar = (RatingBar) view.findViewById(R.id.fragment_feedback_ratingbar_service);
        foodBar = (RatingBar) view.findViewById(R.id.fragment_feedback_ratingbar_food);
        ambienceBar = (RatingBar) view.findViewById(R.id.fragment_feedback_ratingbar_ambience);
        commentInput = (EditText) view.findViewById(R.id.fragment_feedback_edt_comment);
        submitButton = (TextView) view.findViewById(R.id.fragment_feedback_tv_sumbit);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.hideKeyboard(getActivity(), v);
        // Debounce: with the last accepted click at 5000 ms, a click at 5600 ms returns here,
        // while one at 6100 ms goes on. The keyboard is hidden before this check, so it closes
        // even for ignored clicks.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (v == submitButton) {
            // %1.0f keeps no decimals and rounds half up, so 3.5 becomes "4" and 0.0 becomes "0".
            String serviceRating = String.format("%1.0f", serviceBar.getRating());
            String ambienceRating = String.format("%1.0f", ambienceBar.getRating());
            String foodRating = String.format("%1.0f", foodBar.getRating());
            String comment = commentInput.getText().toString();
            submitFeedback(serviceRating, foodRating, ambienceRating, comment);
        }
    }


    // ASYNC TASK TO SUBMIT FEEDBACK
    private class SubmitFeedbackTask extends AsyncTask<String, Void, Void> {

        /**
         * Assigned on the worker thread; onPostExecute reads its message.
         */
        private RestaurantFeedbackApi request;
        /**
         * Positions in the params array, matching the order submitFeedback builds it in.
         */
        private final int serviceIndex = 0;
        private final int foodIndex = 1;
        private final int ambienceIndex = 2;
        private final int commentIndex = 3;

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Taken together, the two checks require at least four parameters; with fewer, no
                // request is built.
                if (params.length > serviceIndex)
                    if (params.length > commentIndex) {
                        request = new RestaurantFeedbackApi(getActivity());
                        request.submitFeedback(params[serviceIndex],
                                params[foodIndex],
                                params[ambienceIndex],
                                params[commentIndex]);
                    }
            } catch (Exception e) {
                // Failures are only printed; onPostExecute still runs afterwards.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the host activity is destroyed, nothing is done, not even closing the dialog.
            if (getActivity().isDestroyed())
                return;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (isCancelled())
                return;
            // show success or error alert popup
            showResultDialog(getActivity(),
                    getString(R.string.app_name),
                    request.getMessage());

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts.
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // cancel background task if any
        if (submitTask != null && submitTask.getStatus() == AsyncTask.Status.RUNNING)
            submitTask.cancel(true);
        // dismiss pop up if any
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
