/*
 * Confirms a phone number from a four-digit code and then either returns to the home tabs or
 * finishes saving a profile. Digits go into a hidden EditText, and its text watcher copies each
 * character into one of four boxes; the fourth digit starts VerifyCodeTask. Four AsyncTask
 * subclasses share the progressDialog field and the fragment's user id, number and profile fields.
 * Each one is started by a wrapper that checks the network first, shows progress in onPreExecute
 * and updates the UI in handleResult. setupViews must run before any task, since it loads the
 * session values the tasks send.
 */
package com.aldalix.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.CustomComponents.SlidingLinearLayout;
import com.aldalix.AldaLixApplication;
import com.aldalix.network.ChangeMobileNumberRequest;
import com.aldalix.network.PhoneVerifier;
import com.aldalix.network.UserProfileEditor;
import com.aldalix.network.VerificationCodeResender;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

/**
 * Acts as the text watcher of the hidden input and as the click listener for the resend and
 * change-number links, on top of the back and menu buttons that ActionBarFragment wires.
 */
public class CellPhoneVerificationFragment extends ActionBarFragment implements TextWatcher, View.OnClickListener {

    private TextView codeOne;
    private TextView codeTwo;
    private TextView codeThree;
    private TextView codeFour;
    /**
     * Holds the code as actually typed; the four TextViews above only display its characters.
     */
    private EditText hiddenInput;
    /**
     * Each task field is reused while PENDING and replaced once FINISHED, because an AsyncTask
     * instance can execute only once.
     */
    private VerifyCodeTask verifyTask;
    private ResendCodeTask resendTask;
    private ChangeMobileNoTask changeMobileTask;
    private String mobileNumber;
    private String userId;
    private String countryCode;
    /**
     * The change-number dialog; ChangeMobileNoTask dismisses it, so showChangeMobileDialog must
     * have set it before that task finishes.
     */
    private AlertDialog dialog;
    /**
     * Shared by all four tasks: each onPreExecute stores its new dialog here and each handleResult
     * dismisses whatever this field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept apart from ActionBarFragment's private stamp of the same name, so the two time checks
     * are independent.
     */
    private long lastClickTime = 0;
    /**
     * Filled only from arguments; an empty name later selects plain verification, a non-empty one
     * makes a successful verification send the profile.
     */
    private String imagePath = "", name = "", dob = "", sex = "", phoneNumber = "", email = "", profilePicChanged = "";
    private RegisterTask registerTask;

    /**
     * toggleSoftInput flips the keyboard state rather than only showing it; SHOW_FORCED asks it to
     * stay up until it is hidden explicitly.
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Starts at most one verification at a time: a PENDING task is executed, a missing or FINISHED
     * one is replaced by a new instance, and a RUNNING one makes this call do nothing. With no
     * connection an alert is shown and no task is created.
     */
    private void verifyCode(String userId, String code) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (verifyTask != null && verifyTask.getStatus() == AsyncTask.Status.PENDING) {
                verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, code);

            } else if (verifyTask == null || verifyTask.getStatus() == AsyncTask.Status.FINISHED) {
                verifyTask = new VerifyCodeTask();
                verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, code);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R
                    .string.alert_no_internet));
        }
    }

    /**
     * Same start rules as verifyCode; the seven strings are passed in the order RegisterTask reads
     * them by index.
     */
    private void registerUser(String imagePath, String name, String dob, String sex, String phoneNumber, String email, String profilePicChanged) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.PENDING) {
                registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath, name, dob, sex, phoneNumber, email, profilePicChanged);

            } else if (registerTask == null || registerTask.getStatus() == AsyncTask.Status.FINISHED) {
                registerTask = new RegisterTask();
                registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath, name, dob, sex, phoneNumber, email, profilePicChanged);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R
                    .string.alert_no_internet));
        }
    }

    /**
     * Runs after a successful verification so that further typing can no longer reach verifyCode.
     */
    private void disableInput() {
        hiddenInput.setFocusable(false);
        hiddenInput.setEnabled(false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Same start rules as verifyCode, using resendTask.
     */
    private void resendCode(String userId, String mobileNumber) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (resendTask != null && resendTask.getStatus() == AsyncTask.Status.PENDING) {
                resendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, mobileNumber);
            } else if (resendTask == null || resendTask.getStatus() == AsyncTask.Status.FINISHED) {
                resendTask = new ResendCodeTask();
                resendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, mobileNumber);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R
                    .string.alert_no_internet));
        }
    }


    /**
     * The cast requires the host to be HomeActivity and throws ClassCastException otherwise.
     */
    private void goToNextScreen() {
        ((HomeActivity) getActivity()).showDefaultTab();
    }

    /**
     * Same start rules as verifyCode, using changeMobileTask.
     */
    private void changeMobileNo(String userId, String mobileNumber) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (changeMobileTask != null && changeMobileTask.getStatus() == AsyncTask.Status.PENDING) {
                changeMobileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, mobileNumber);
            } else if (changeMobileTask == null || changeMobileTask.getStatus() == AsyncTask.Status.FINISHED) {
                changeMobileTask = new ChangeMobileNoTask();
                changeMobileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, mobileNumber);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R
                    .string.alert_no_internet));
        }
    }

    /**
     * Builds a fresh dialog on each call and stores it in dialog, replacing any earlier reference.
     * Only the cancel image or the task result closes it; a rejected number leaves it open.
     */
    public void showChangeMobileDialog(Context context, String countryCode) {

        LayoutInflater inflater;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_change_mobile_no, null);
        builder.setView(dialogView);
        dialog = builder.create();
        // Window features must be requested before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final TextView txtCountryCode = (TextView) dialogView.findViewById(R.id
                .dialog_change_mobile_no_tv_country_code);
        final TextView txtChange = (TextView) dialogView.findViewById(R.id
                .dialog_change_mobile_no_tv_change);
        final EditText edtNewMobile = (EditText) dialogView.findViewById(R.id
                .dialog_change_mobile_no_edt_phone_no);
        ImageView imgCancel = (ImageView) dialogView.findViewById(R.id
                .dialog_info_img_cancel);
        // The country code is only displayed; only the typed number is sent to the task.
        txtCountryCode.setText("+" + countryCode);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.hideKeyboard(getActivity(), v);
                String phoneNo = edtNewMobile.getText().toString().trim();
                // Exactly ten characters after trimming are accepted: '9876543210' starts
                // ChangeMobileNoTask, while '98765' shows an alert instead.
                if (phoneNo.length() == 10) {
                    changeMobileNo(userId, phoneNo);

                } else {
                    AppUtils.showAlertDialog(
                            getActivity(),
                            getString(R.string.new_app_name),
                            getString(R.string.alert_fragment_signup_phone_number_10_digit));
                }
            }
        });
        dialog.show();
    }


    /**
     * Called from ActionBarFragment.onViewCreated once the layout is inflated, before the back and
     * menu listeners are attached.
     */
    @Override
    protected void setupViews(View view) {

        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();
        // Session values are read first because the argument branch below may replace mobileNumber
        // and immediately start a resend that sends userId.
        UserSession session = new UserSession(getActivity());
        userId = session.getUserId();
        mobileNumber = session.getMobileNumber();
        countryCode = session.getCountryCode();
        SlidingLinearLayout main = (SlidingLinearLayout) view.findViewById(R.id.main);
        codeOne = (TextView) view.findViewById(R.id.fragment_cell_phone_verification_txt_code_one);
        codeTwo = (TextView) view.findViewById(R.id.fragment_cell_phone_verification_txt_code_two);
        codeThree = (TextView) view.findViewById(R.id.fragment_cell_phone_verification_txt_code_three);
        codeFour = (TextView) view.findViewById(R.id.fragment_cell_phone_verification_txt_code_four);
        hiddenInput = (EditText) view.findViewById(R.id.fragment_cell_phone_verification_edt_hide);
        TextView txtResend = (TextView) view.findViewById(R.id.fragment_cell_phone_verification_tv_resend_code);
        TextView txtChangeMobioleNo = (TextView) view.findViewById(R.id.fragment_cell_phone_verification_tv_change_mobioe_no);
        // Focus goes to the hidden input so typed digits land in it and reach onTextChanged.
        hiddenInput.setFocusable(true);
        hiddenInput.requestFocus();
        hiddenInput.addTextChangedListener(this);
        // Back is hidden by default and shown again only in the argument flow below.
        view.findViewById(R.id.actionbar_ib_back).setVisibility(View.GONE);

        // The visible boxes are TextViews that take no input, so a tap anywhere on the layout
        // brings the keyboard back for the hidden input.
        main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        // Arguments mark the profile flow: the number to verify comes from them, a code is
        // requested for it at once, and the change-number link is hidden.
        Bundle bundle = getArguments();
        if (bundle != null) {

            view.findViewById(R.id.actionbar_ib_back).setVisibility(View.VISIBLE);
            // Each getString keeps the current empty value when its key is absent; the date is
            // read from the key dobAfter.
            imagePath = bundle.getString("imagePath", imagePath);
            name = bundle.getString("name", name);
            dob = bundle.getString("dobAfter", dob);
            sex = bundle.getString("sex", sex);
            phoneNumber = bundle.getString("phoneNumber", phoneNumber);
            email = bundle.getString("email", email);
            profilePicChanged = bundle.getString("isProfilePicChanged", profilePicChanged);
            mobileNumber = phoneNumber;
            resendCode(userId, mobileNumber);
            txtChangeMobioleNo.setVisibility(View.GONE);
        }
        showKeyboard();
        txtResend.setOnClickListener(this);
        txtChangeMobioleNo.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cell_phone_verification, container, false);
    }

    /**
     * Only RUNNING tasks are cancelled. cancel(true) interrupts the worker thread, and a cancelled
     * task delivers onCancelled instead of onPostExecute, so its handleResult does not run. The
     * progress dialog is closed here so it does not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.RUNNING)
            registerTask.cancel(true);
        if (changeMobileTask != null && changeMobileTask.getStatus() == AsyncTask.Status.RUNNING)
            changeMobileTask.cancel(true);
        if (resendTask != null && resendTask.getStatus() == AsyncTask.Status.RUNNING)
            resendTask.cancel(true);
        if (verifyTask != null && verifyTask.getStatus() == AsyncTask.Status.RUNNING)
            verifyTask.cancel(true);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // Mirrors the hidden input into the four code boxes; the fourth digit submits the code
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // before == 0 means characters were added, with start as the index of the new one. Typing
        // 5 after '12' gives s = '125' and start = 2, so box three shows 5. Any start of 3 or more
        // lands in box four and submits the whole text, for example '1257'.
        if (before == 0) {
            if (start == 0) {
                codeOne.setText(String.valueOf(s.charAt(start)));
            } else if (start == 1) {
                codeTwo.setText(String.valueOf(s.charAt(start)));
            } else if (start == 2) {
                codeThree.setText(String.valueOf(s.charAt(start)));
            } else {
                codeFour.setText(String.valueOf(s.charAt(start)));
                verifyCode(userId, s.toString());
            }
        } else {
            // Otherwise characters were removed, and the new length picks the box to clear: going
            // from '125' to '12' leaves length 2 and clears box three, while length 0 clears box
            // one.
            if (s.length() == 3) {
                codeFour.setText("");
            } else if (s.length() == 2) {
                codeThree.setText("");
            } else if (s.length() == 1) {
                codeTwo.setText("");
            } else {
                codeOne.setText("");
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // super applies its own one-second window to back and menu taps. The separate stamp
        // lastClickTime then checks every tap again here.
        super.onClick(v);

        // The keyboard is hidden for every tap, including one that the time check below then
        // drops.
        AppUtils.hideKeyboard(getActivity(), v);
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Back and menu ids match neither case here; super has already handled them.
        switch (v.getId()) {
            // Resend clears the four boxes and the hidden input before asking for a new code, so
            // the new code starts again in box one.
            case R.id.fragment_cell_phone_verification_tv_resend_code: {
                codeOne.setText("");
                codeTwo.setText("");
                codeThree.setText("");
                codeFour.setText("");
                hiddenInput.getText().clear();
                codeOne.requestFocus();
                resendCode(userId, mobileNumber);
            }
            break;

            case R.id.fragment_cell_phone_verification_tv_change_mobioe_no: {
                showChangeMobileDialog(getActivity(), countryCode);
            }
            break;
        }
    }

    /**
     * Sends the user id and the typed code. On status 1 it locks input and either returns home,
     * when no name was given, or sends the profile. On any other status it shows the server
     * message and clears all four boxes and the hidden input so the user can type again.
     */
    private class VerifyCodeTask extends AsyncTask<String, Void, Void> {

        private PhoneVerifier request;
        private final int codeIndex = 1;
        /**
         * params[0] is the user id and params[1] is the code.
         */
        private final int userIdIndex = 0;

        /**
         * Runs on the worker thread through doInBackground; with fewer than two params no request
         * is built. Exceptions are printed and not rethrown.
         */
        protected Void callApi(String... params) {
            try {
                if (params.length > 1) {
                    request = new PhoneVerifier(getActivity());
                    request.verifyPhoneNumber(params[userIdIndex], params[codeIndex]);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(Void aVoid) {
            super.onPostExecute(aVoid);
            // Returns before touching any dialog or view once the activity is destroyed.
            if (getActivity().isDestroyed()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                if (request.getStatus() == 1) {
                    disableInput();
                    // An empty name means no profile arguments arrived, which is the plain
                    // verification flow.
                    if (TextUtils.isEmpty(name)) {
                        goToNextScreen();
                    } else {
                        registerUser(imagePath, name, dob, sex, phoneNumber, email, profilePicChanged);
                    }
                } else {
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), request.getMessage());
                    codeOne.setText("");
                    codeTwo.setText("");
                    codeThree.setText("");
                    codeFour.setText("");
                    // Clearing the hidden input fires onTextChanged with before > 0 and length 0,
                    // which clears box one, so the next digit arrives at start 0.
                    hiddenInput.setText("");
                }
            }
        }

        /**
         * Stores its dialog in the shared progressDialog field that handleResult dismisses.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(final Void result) {
            handleResult(result);
        }

        @Override
        protected Void doInBackground(String... params) {
            return callApi(params);
        }
    }

    /**
     * Asks for a new code for the given number. Both outcomes show the server message; only a
     * failure also clears the four boxes and focuses box one, and the hidden input is left as it
     * is.
     */
    private class ResendCodeTask extends AsyncTask<String, Void, Void> {

        private VerificationCodeResender request;
        private final int mobileNumberIndex = 1;
        private final int userIdIndex = 0;

        /**
         * Needs both the user id and the number; with fewer params no request is built, and
         * exceptions are printed and not rethrown.
         */
        protected Void callApi(String... params) {
            try {
                if (params.length > 1) {
                    request = new VerificationCodeResender(getActivity());
                    request.resendVerificationCode(params[userIdIndex], params[mobileNumberIndex]);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getActivity().isDestroyed()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                if (request.getStatus() == 1) {
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), request.getMessage());
                } else {
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), request.getMessage());
                    codeOne.setText("");
                    codeTwo.setText("");
                    codeThree.setText("");
                    codeFour.setText("");
                    codeOne.requestFocus();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(final Void result) {
            handleResult(result);
        }

        @Override
        protected Void doInBackground(String... params) {
            return callApi(params);
        }
    }

    /**
     * Sends the user id and the new number. It keeps the sent number in newNumber so that, on
     * success, mobileNumber switches to it and later resends target the new number.
     */
    private class ChangeMobileNoTask extends AsyncTask<String, Void, Void> {

        private ChangeMobileNumberRequest request;
        /**
         * Set on the worker thread and read in handleResult on the main thread after the request
         * returns.
         */
        private String newNumber;
        private final int firstIndex = 0;
        private final int secondIndex = 1;

        protected Void callApi(String... params) {
            try {
                if (params.length > 1) {
                    request = new ChangeMobileNumberRequest(getActivity());
                    newNumber = params[secondIndex];
                    request.changeMobileNumber(params[firstIndex], params[secondIndex]);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getActivity().isDestroyed()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                // This request reports through getStatusCode, where 1 is success. The dialog is
                // dismissed either way. On success a resend asks for a code for the new number.
                if (request.getStatusCode() == 1) {
                    mobileNumber = newNumber;
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), request.getMessage());
                    dialog.dismiss();
                } else {
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), request.getMessage());
                    // On failure the boxes and the hidden input are cleared, so the next code is
                    // typed from box one.
                    codeOne.setText("");
                    codeTwo.setText("");
                    codeThree.setText("");
                    codeFour.setText("");
                    hiddenInput.getText().clear();
                    codeOne.requestFocus();
                    dialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(final Void result) {
            handleResult(result);
        }

        @Override
        protected Void doInBackground(String... params) {
            return callApi(params);
        }
    }

    /**
     * Sends the seven profile strings to UserProfileEditor once the number is verified. On status
     * 1 it pops two back-stack entries; any other status shows the server message and leaves the
     * screen as it is.
     */
    private class RegisterTask extends AsyncTask<String, Void, Void> {

        private UserProfileEditor request;
        private final int firstIndex = 0;
        private final int secondIndex = 1;
        private final int thirdIndex = 2;
        private final int fourthIndex = 3;
        private final int fifthIndex = 4;
        private final int sixthIndex = 5;
        private final int seventhIndex = 6;

        /**
         * Requires all seven params, in the order imagePath, name, dob, sex, phoneNumber, email,
         * profilePicChanged as passed by registerUser; with fewer, no request is built.
         */
        protected Void callApi(String... params) {
            try {
                if (params.length > 6) {
                    request = new UserProfileEditor(getActivity());
                    request.editUser(params[firstIndex], params[secondIndex], params[thirdIndex], params[fourthIndex], params[fifthIndex], params[sixthIndex], params[seventhIndex]);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getActivity().isDestroyed()) {
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isCancelled()) {
                // Each popBackStack call removes one entry, so two calls leave the fragment
                // manager two entries back.
                if (request.getStatus() == 1) {
                    getActivity().getFragmentManager().popBackStack();
                    getActivity().getFragmentManager().popBackStack();
                } else {
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), request.getMessage());
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(final Void result) {
            handleResult(result);
        }

        @Override
        protected Void doInBackground(String... params) {
            return callApi(params);
        }
    }
}
