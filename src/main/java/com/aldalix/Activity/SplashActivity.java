/*
 * Shows the splash layout, then, if a network is available, runs a background task that checks the
 * app version and fetches app settings; with no network it shows an alert whose OK button closes
 * the screen. When the task ends with status code 1, navigation is posted on a Handler to run two
 * seconds later. The navigation runnable opens the walkthrough when the stored session token is
 * empty and the home screen otherwise, finishing the splash either way. Any other status shows the
 * version check's message in a dialog whose OK button finishes the activity, first opening the
 * store listing when the message is the new-version text. onDestroy removes any navigation still
 * waiting.
 */
package com.aldalix.Activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.drfine.R;
import com.aldalix.network.AppSettingsLoader;
import com.aldalix.network.VersionCheckRequest;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds between a successful version check and navigation.
     */
    private final int splashDelayMs = 2000;

    /**
     * Created only in scheduleNavigation, so it stays null until then; onDestroy checks for that
     * before removing callbacks.
     */
    private Handler delayHandler;

    /**
     * Kept so checkConnectionAndLoad can start a pending task or replace a finished one rather
     * than blindly starting another run.
     */
    private LoadTask loadTask;

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground hands off to
     * loadData on a worker thread, and onPostExecute hands off to handleResult back on the UI
     * thread.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {

        private VersionCheckRequest versionCheck;
        private ProgressDialog progressDialog;

        /**
         * Runs on the worker thread; any exception from either request is printed and swallowed,
         * so the task still completes and handleResult runs.
         */
        protected Void loadData(Void... param) {
            try {
                versionCheck = new VersionCheckRequest(SplashActivity.this);
                // The version check runs before settings are fetched, and handleResult reads the
                // status code and message it leaves behind.
                versionCheck.checkVersion();

                // Fetch app settings
                new AppSettingsLoader(SplashActivity.this).fetchSettings();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void handleResult(Void param) {

            super.onPostExecute(param);

            // Stops before touching any dialog once the activity has been destroyed.
            if (isDestroyed())
                return;

            // The progress dialog is dismissed before the cancellation check, so it is taken down
            // whether or not the task was cancelled.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isCancelled())
                return;

            // Only status code 1 continues to navigation. Any other code shows the version check's
            // message and stops there.
            if (versionCheck.getStatusCode() == 1) {
                scheduleNavigation();
            } else {
                // Case-insensitive match on the new-version text; that same text is passed on so
                // the dialog's OK handler recognizes it and opens the store listing.
                if (versionCheck.getMessage().equalsIgnoreCase(getString(R.string.alert_a_new_version_is_available_on_market))) {
                    showAlertDialog(SplashActivity.this, getString(R.string.app_name),
                            getString(R.string.alert_a_new_version_is_available_on_market));
                } else {
                    // Any other message is shown as given; showAlertDialog substitutes a generic
                    // message when it is empty.
                    showAlertDialog(SplashActivity.this, getString(R.string.app_name), versionCheck.getMessage());
                }
            }
        }

        @Override
        protected void onPreExecute() {

            progressDialog = createProgressDialog(SplashActivity.this);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            return loadData(params);
        }

        @Override
        protected void onPostExecute(Void result) {

            handleResult(result);
        }
    }

    /**
     * Runs on the main thread after splashDelayMs. TextUtils.isEmpty treats a null token as empty,
     * so a missing token also leads to the walkthrough.
     */
    final Runnable navigateRunnable = new Runnable() {
        public void run() {

            UserSession session = new UserSession(SplashActivity.this);
            if (TextUtils.isEmpty(session.getSessionToken())) {
                openWalkthrough();
            } else {
                openHome();
            }
        }
    };

    /**
     * The Handler binds to the calling thread's looper; handleResult calls this from
     * onPostExecute, so navigation runs on the UI thread.
     */
    private void scheduleNavigation() {

        delayHandler = new Handler();
        delayHandler.postDelayed(navigateRunnable, splashDelayMs);
    }

    /**
     * Finishing after startActivity removes the splash from the back stack, so Back from the next
     * screen does not return here; openHome does the same.
     */
    private void openWalkthrough() {

        Intent intent = new Intent(this, WalkthroughActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }

    private void openHome() {

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }

    /**
     * An AsyncTask can run only once, so a task still PENDING is started, while a FINISHED one, or
     * none, is replaced by a new task. A RUNNING task is left alone, so a repeat call does not
     * start a second load.
     */
    private void checkConnectionAndLoad() {

        if (AppUtils.isNetworkAvailable(SplashActivity.this)) { // Connection is
            // available.
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.PENDING) {
                // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it on the
                // default serial executor.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new LoadTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

        } else {
            // No connection.
            showSimpleAlert(this, getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }


    // Show progress dialog

    public ProgressDialog createProgressDialog(Context context) {
        // The cast means context must be this activity. The dialog is shown only while the
        // activity is not finishing but is returned either way, which is why handleResult tests
        // isShowing before dismissing.
        ProgressDialog dialog = new ProgressDialog(context, R.style.Theme_AlertDialog);
        if (!((SplashActivity) context).isFinishing()) {
            dialog.show();
            dialog.setCancelable(false);
            // The custom layout is set after show(), and the flip animator is then pointed at the
            // image view inside it.
            dialog.setContentView(R.layout.progress_indicator);
            ImageView iv = (ImageView) dialog.findViewById(R.id.progress_indicator_iv);
            AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.flip_horizontal_progressbar);
            set.setTarget(iv);
            set.start();
        }
        return dialog;
    }

    // show alert dialog
    public void showAlertDialog(final Context context, String heading, final String message) {
        // A message equal to the logged-in-elsewhere text (case-insensitive) produces no dialog at
        // all.
        if (message.equalsIgnoreCase(context.getString(R.string.alert_something_went_wrong_logged_in_from_else))) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();
        alertDialog.setTitle(heading);
        alertDialog.setCancelable(false);

        if (TextUtils.isEmpty(message)) {
            alertDialog.setMessage(context
                    .getString(R.string.alert_something_went_wrong));
        } else {
            alertDialog.setMessage(message);
        }

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // For the new-version message, OK first opens the market: URI for this
                        // package; in every case it then finishes the activity.
                        if (message
                                .equalsIgnoreCase(getString(R.string.alert_a_new_version_is_available_on_market))) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=" + context.getPackageName())));

                        }

                        finish();
                        dialog.dismiss();
                    }
                });

        // The cast means context must be an Activity; nothing is shown once it is finishing.
        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    // print alert
    public void showSimpleAlert(Context context, String heading, String message) {
        // Built like showAlertDialog but with no message filter; OK only finishes the activity. It
        // is used when no network is available.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = builder.create();

        alertDialog.setTitle(heading);
        alertDialog.setCancelable(false);

        if (TextUtils.isEmpty(message)) {
            alertDialog.setMessage(context
                    .getString(R.string.alert_something_went_wrong));
        } else {
            alertDialog.setMessage(message);
        }

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                        dialog.dismiss();
                    }
                });
        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        overridePendingTransition(R.anim.right_in, R.anim.left_out);

        // Loading is started from onCreate only, so it runs once per activity instance.
        checkConnectionAndLoad();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // delayHandler is still null when navigation was never scheduled, such as with no network
        // or a status other than 1.
        if (delayHandler != null)
            delayHandler.removeCallbacks(navigateRunnable);
    }

    @Override
    protected void onResume() {

        super.onResume();

        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
