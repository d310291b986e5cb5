/*
 * Collects sign-up details, checks them, and registers the user first with the app server and then
 * with QuickBlox before moving on to phone verification. setupViews binds every control to this
 * fragment's listeners, starts the country download that fills the spinner, and opens a QuickBlox
 * session. Tapping finish runs submitForm, which starts SignUpTask only when every check passes.
 * Its onPostExecute passes the details read from UserSession to registerQuickbloxUser, whose
 * success callback saves the user and swaps in the verification screen. The Facebook option only
 * fills form fields. progressDialog is opened by SignUpTask and closed by whichever later step
 * ends the flow.
 */
package com.aldalix.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.Activity.WalkthroughActivity;
import com.aldalix.Common.GpsTracker;
import com.aldalix.adapter.CountrySpinnerAdapter;
import com.aldalix.model.Country;
import com.aldalix.network.CountryListApi;
import com.aldalix.network.UserRegistration;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.session.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this fragment is used for Signup
 */

public class SignUpFragment extends ActionBarFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private final String tag = SignUpFragment.this.getClass()
            .getSimpleName();
    private TextView termsText, birthdayText, finishText, facebookFillText;
    private EditText nameEdit, phoneEdit, passwordEdit, emailEdit;
    private RadioButton maleRadio, femaleRadio;
    private RadioGroup genderGroup;
    private boolean genderSelected = false;
    /**
     * Mirrors the terms checkbox; submitForm refuses to send anything while this is false.
     */
    private boolean termsAccepted = false;
    private CheckBox showPasswordCheck, termsCheck;
    private ImageView flagImage;
    /**
     * Filled from the loaded list in the same order as the spinner adapter, so a spinner position
     * indexes it directly; null until CountryLoadTask succeeds.
     */
    public ArrayList<Country> countries;
    private Spinner countrySpinner;
    private CountrySpinnerAdapter countryAdapter;
    /**
     * Seed values for the date picker, set by initDate to today; month is zero-based as in
     * Calendar (January is 0).
     */
    private int year, dayOfMonth, month;
    /**
     * Reused by the date picker callback to build the chosen date before it is formatted.
     */
    private Calendar calendar;
    private SignUpTask signUpTask;
    private CountryLoadTask countryTask;
    /**
     * Shared by SignUpTask, the QuickBlox callbacks and onDestroyView, each of which may close it.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until a spinner row is selected; passed unchanged to the server as the country code.
     */
    private String countryCode;
    /**
     * Created anew on each Facebook tap; onActivityResult forwards results only once it exists.
     */
    private CallbackManager callbackManager;
    private GpsTracker gpsTracker;
    /**
     * Last trimmed password text, refreshed by the show-password toggle and by submitForm.
     */
    private String password;

    /**
     * The minimum amount of time between successive interactions.
     */
    private static final long MIN_CLICK_GAP = 1000;
    /**
     * Elapsed-realtime of the last accepted click; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;

    /**
     * creates a QuickBlox session
     */
    private void createSession() {

        // Runs asynchronously and both callbacks are empty, so nothing waits on the session or
        // reports its failure.
        QBAuth.createSession().performAsync(new QBEntityCallback<QBSession>() {
            @Override
            public void onSuccess(QBSession qbSession, Bundle bundle) {

            }

            @Override
            public void onError(QBResponseException e) {

            }
        });
    }

    /**
     * @param name
     * @param email
     * @param password for making QuickBlox account
     */
    private void registerQuickbloxUser(String name, String email, String password) {
        // The email is the first constructor argument next to the password; the name is only
        // stored locally.
        QBUser qbUser = new QBUser(email, password);

        QBUsers.signUp(qbUser).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                // A reply that arrives after the user left this screen has nowhere to go.
                if (!isAdded()) {
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The user is saved only after the QuickBlox account exists, so a failure here
                // stores nothing.
                UserSession userSession = new UserSession(getActivity());
                userSession.saveUser(name, email, password);

                CellPhoneVerificationFragment confirmCodeFragment = new CellPhoneVerificationFragment();
                ((HomeActivity) getActivity()).replaceFragment(confirmCodeFragment);
            }

            @Override
            public void onError(QBResponseException e) {
                if (!isAdded()) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The empty-string prefix makes the text a String even when the exception has no
                // message (it then reads "null").
                Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * @param sex
     * @param password
     * @param birthdayString
     * @param email
     * @param countryCode
     * @param phone
     * @param latitude
     * @param name
     * @param longitude      for making user account in server
     */
    private void submitSignUp(String sex, String password, String birthdayString, String email, String countryCode, String phone, String latitude, String name, String longitude) {

        // An AsyncTask runs only once: a PENDING task is started, a FINISHED one is replaced, and
        // a RUNNING one is left alone, so taps during a submit send nothing. The argument order
        // must match the index constants in SignUpTask.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (signUpTask != null && signUpTask.getStatus() == AsyncTask.Status.PENDING) {
                signUpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sex, password, birthdayString, email, countryCode, phone, latitude, name, longitude);
            } else if (signUpTask == null || signUpTask.getStatus() == AsyncTask.Status.FINISHED) {
                signUpTask = new SignUpTask();
                signUpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sex, password, birthdayString, email, countryCode, phone, latitude, name, longitude);
            }
        } else {
            // Without a network no task is created; only the alert is shown.
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }

    }

    @Override
    protected void setupViews(View view) {
        // initializing views
        ((TextView) view.findViewById(R.id.actionbar_tv_title)).setText(getString(R.string.fragment_signup_signup));
        // The download's onPostExecute is posted to the main thread and runs after setupViews
        // returns, so countrySpinner is bound by then.
        loadCountries();
        ((HomeActivity) getActivity()).hideBottomBar();
        ((HomeActivity) getActivity()).hideMenuLayout();
        termsText = (TextView) view.findViewById(R.id.fragment_signup_tv_terms_and_condition);
        flagImage = (ImageView) view.findViewById(R.id.fragment_signup_img_country);
        nameEdit = (EditText) view.findViewById(R.id.fragment_signup_edt_name);
        phoneEdit = (EditText) view.findViewById(R.id.fragment_signup_edt_phone_number);
        passwordEdit = (EditText) view.findViewById(R.id.fragment_signup_edt_create_password);
        emailEdit = (EditText) view.findViewById(R.id.fragment_signup_edt_email);
        birthdayText = (TextView) view.findViewById(R.id.fragment_signup_tv_birthday);
        finishText = (TextView) view.findViewById(R.id.fragment_signup_tv_finish);
        facebookFillText = (TextView) view.findViewById(R.id.fragment_signup_tv_fill_information_using_facebook);
        maleRadio = (RadioButton) view.findViewById(R.id.fragment_signup_rdb_male);
        femaleRadio = (RadioButton) view.findViewById(R.id.fragment_signup_rdb_female);
        genderGroup = (RadioGroup) view.findViewById(R.id.fragment_signup_rdg_gender);
        showPasswordCheck = (CheckBox) view.findViewById(R.id.fragment_signup_ckb_show_password);
        termsCheck = (CheckBox) view.findViewById(R.id.fragment_signup_ckb_terms_and_condition);
        ((ImageButton) view.findViewById(R.id.actionbar_ib_back)).setOnClickListener(SignUpFragment.this);

        countrySpinner = (Spinner) view.findViewById(R.id.fragment_signup_spr_country_code);
        // The listener fires once an adapter is set, which is how countryCode gets its first
        // value.
        countrySpinner.setOnItemSelectedListener(SignUpFragment.this);

        finishText.setOnClickListener(SignUpFragment.this);
        facebookFillText.setOnClickListener(SignUpFragment.this);
        birthdayText.setOnClickListener(SignUpFragment.this);
        termsText.setOnClickListener(SignUpFragment.this);
        genderGroup.setOnCheckedChangeListener(SignUpFragment.this);
        showPasswordCheck.setOnCheckedChangeListener(SignUpFragment.this);
        termsCheck.setOnCheckedChangeListener(SignUpFragment.this);

        setHints();
        // Started last and not awaited; registration later runs whether or not this session call
        // has finished.
        createSession();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK gets the login result only through this forward, after
        // loginWithFacebook has created the manager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (compoundButton.getId()) {
            case R.id.fragment_signup_ckb_show_password: {
                // Changing the transformation method moves the cursor, so each branch puts it back
                // at the end; for "abc123" that is position 6.
                password = passwordEdit.getText().toString().trim();
                if (!checked) {
                    // Unchecked masks the text; checked sets no transformation, so the password
                    // shows in plain text.
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    passwordEdit.setSelection(password.length());
                } else {
                    passwordEdit.setTransformationMethod(null);
                    passwordEdit.setSelection(password.length());
                }
                break;
            }
            case R.id.fragment_signup_ckb_terms_and_condition: {
                if (!checked) {
                    termsAccepted = false;
                } else {
                    termsAccepted = true;
                }
                break;
            }

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Either button marks a gender as chosen; a cleared group (id -1) leaves the flag
        // unchanged.
        switch (id) {
            case R.id.fragment_signup_rdb_male: {
                genderSelected = true;
                break;
            }
            case R.id.fragment_signup_rdb_female: {
                genderSelected = true;
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        AppUtils.hideKeyboard(getActivity(), view);
        // Clicks closer than MIN_CLICK_GAP are dropped: after a click at 5000 ms one at 5600 (gap
        // 600) is ignored and one at 6100 is accepted. The keyboard is hidden even for dropped
        // clicks.
        if (SystemClock.elapsedRealtime() - lastClickTime < MIN_CLICK_GAP) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();


        switch (view.getId()) {
            case R.id.actionbar_ib_back: {
                // An empty back stack means this screen is the root here, so the activity closes
                // and the walkthrough opens with a slide; otherwise the previous fragment returns.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), WalkthroughActivity.class));
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    getFragmentManager().popBackStack();
                }
                break;
            }
            case R.id.fragment_signup_tv_fill_information_using_facebook: {
                loginWithFacebook();
                break;
            }
            case R.id.fragment_signup_tv_birthday: {
                // initDate resets to today each time, so the picker opens on the current date
                // rather than the earlier choice.
                initDate();
                showDatePicker();
                break;
            }
            case R.id.fragment_signup_tv_terms_and_condition: {
                LegalFragment legalFragment = new LegalFragment();
                ((HomeActivity) getActivity()).addFragmentHidingPrevious(legalFragment, SignUpFragment.this);
                break;
            }
            case R.id.fragment_signup_tv_finish: {
                submitForm();
                break;
            }


        }


    }


    /**
     * inner class to register the user on the server
     */
    private class SignUpTask extends AsyncTask<String, Void, Void> {

        /**
         * Stays null when fewer than nine arguments are given, because no request is made then.
         */
        private UserRegistration signUpApi;
        /**
         * These indices fix the order submitSignUp must pass its nine strings in.
         */
        private final int sexIndex = 0, passwordIndex = 1, birthdayIndex = 2, emailIndex = 3, countryCodeIndex = 4,
                phoneIndex = 5, latitudeIndex = 6, nameIndex = 7, longitudeIndex = 8;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the request; closed later by onPostExecute on
            // failure or by the QuickBlox callbacks.
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // length > 8 means all indices 0 to 8 exist; with fewer strings nothing is sent.
                int sizeOfArray = 8;
                if (strings.length > sizeOfArray) {
                    // Any exception is printed and swallowed, and onPostExecute then reads
                    // whatever state signUpApi holds.
                    signUpApi = new UserRegistration(getActivity());
                    signUpApi.register(strings[sexIndex], strings[passwordIndex], strings[birthdayIndex], strings[emailIndex],
                            strings[countryCodeIndex], strings[phoneIndex], strings[latitudeIndex], strings[nameIndex], strings[longitudeIndex]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // UI work is skipped when the activity is gone or onDestroyView cancelled the task.
            if (!getActivity().isDestroyed()) {
                if (!isCancelled()) {
                    UserSession userSession = new UserSession(getActivity());
                    // A success value of 1 leads to QuickBlox with the dialog still open; any
                    // other value closes it and shows the server's message.
                    if (signUpApi.getSuccess() == 1) {
                        registerQuickbloxUser(userSession.getUserName(), userSession.getUserEmail(), userSession.getUserPassword());
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), signUpApi.getMessage());
                    }
                }
            }
        }
    }

    /**
     * inner class to load the country list from server
     */
    private class CountryLoadTask extends AsyncTask<Void, Void, ArrayList<Country>> {

        private CountryListApi countryRepository;


        @Override
        protected ArrayList<Country> doInBackground(Void... params) {
            // Stays null when the request throws; onPostExecute treats null as nothing loaded and
            // leaves the spinner empty.
            ArrayList<Country> countries = null;
            try {
                countryRepository = new CountryListApi(getActivity());
                countryRepository.fetchCountries();
                countries = countryRepository.getCountries();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return countries;
        }

        @Override
        protected void onPostExecute(ArrayList<Country> result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            // The field gets its own copy in the adapter's order, so spinner positions map to the
            // same entries.
            countries = new ArrayList<>();
            countries.addAll(result);
            countryAdapter = new CountrySpinnerAdapter(getActivity(), R.layout.row_country_spinner, result, true);
            countrySpinner.setAdapter(countryAdapter);
        }
    }

    /**
     * sets hint to EditText fields
     */
    private void setHints() {
        // Hints go through Html.fromHtml so the string resources can carry markup.
        nameEdit.setHint(Html.fromHtml(getString(R.string.hint_fragment_signup_name)));
        phoneEdit.setHint(Html.fromHtml(getString(R.string.hint_fragment_signup_cell_phone_no)));
        emailEdit.setHint(Html.fromHtml(getString(R.string.hint_fragment_signup_email)));
        passwordEdit.setHint(Html.fromHtml(getString(R.string.hint_fragment_signup_create_password)));
    }

    /**
     * inits calender
     */

    private void initDate() {

        // Called before each picker so it opens on today's year, month and day.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
    }

    /**
     * shows datePicker dialog
     */
    private void showDatePicker() {
        // Display pattern, e.g. 5 March 1990 shows as "05 Mar 1990"; submitForm parses this same
        // pattern, so they must stay in step.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                if (view.isShown()) {
                    // monthOfYear is zero-based, matching Calendar.set, so no adjustment is
                    // needed.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    birthdayText.setText(sdf.format(calendar.getTime()));
                }
            }
        }, year, month, dayOfMonth);
        // Today is the latest pickable date, so a future birthday can't be chosen.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();

    }

    /**
     * submits information to sign up
     */
    private void submitForm() {

        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String birthday = birthdayText.getText().toString();
        // Sent as is when the birthday text doesn't parse, such as when no date was picked.
        String birthdayString = "0000-00-00";
        String latitude = "";
        String longitude = "";
        String sex = "";
        // A fresh tracker per submit; latitude and longitude stay empty strings without a fix.
        gpsTracker = new GpsTracker(getActivity());
        if (gpsTracker.getLocationAvailable()) {
            latitude = String.valueOf(gpsTracker.getLatitude());
            longitude = String.valueOf(gpsTracker.getLongitude());
        }

        // getting gender information
        if (maleRadio.isChecked()) {
            sex = getString(R.string.male);
        }

        if (femaleRadio.isChecked()) {
            sex = getString(R.string.female);
        }

        try {
            // convert to valid format
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            Date date = displayDateFormat.parse(birthday);
            SimpleDateFormat postDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            birthdayString = postDateFormat.format(date);

        } catch (Exception e) {
            e.getMessage();
        }
        password = passwordEdit.getText().toString().trim();

        //checking information
        if (TextUtils.isEmpty(name)) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getActivity().getResources().getString(R.string.alert_fragment_signup_name));

        } else if (phone.length() == 0) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getActivity().getResources().getString(R.string.alert_fragment_signup_phone_number));
        } else if (TextUtils.isEmpty(email)) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getActivity().getResources().getString(R.string.alert_fragment_login_email));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getActivity().getResources().getString(R.string.alert_fragment_login_valid_email));
        } else if (password.length() == 0) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getActivity().getResources().getString(R.string.alert_fragment_signup_create_at_least_6_char_password));
        } else if (password.length() < 6) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getActivity().getResources().getString(R.string.alert_fragment_signup_create_password));
        } else if (!AppUtils.isStrongPassword(password)) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getActivity().getResources().getString(R.string.alert_fragment_signup_create_valid_password));
        } else if (!termsAccepted) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getActivity().getResources().getString(R.string.alert_fragment_signup_terms_and_condition));
        } else if (!gpsTracker.getLocationAvailable()) {
            gpsTracker.showSettingsAlert();
        } else {
            // Argument order matches the SignUpTask index constants.
            submitSignUp(sex, password, birthdayString, email, countryCode, phone, latitude, name, longitude);
        }
    }

    /**
     * to get the id and information of facebook account
     */
    private void loginWithFacebook() {
        // Each tap sets up a new CallbackManager and registers a new callback on the shared
        // LoginManager.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // Requests the fields set below; each one fills the form only if the
                        // response has it.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            // The birthday is parsed as MM/dd/yyyy, e.g.
                                            // "03/05/1990", and shown as "05 Mar 1990", the format
                                            // submitForm later parses.
                                            SimpleDateFormat facebookDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                                            SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                                            if (object.has("email")) {
                                                String emailValue = object.getString("email");
                                                emailEdit.setText(emailValue);
                                            }
                                            if (object.has("birthday")) {
                                                String birthday = object.getString("birthday");
                                                Date date = facebookDateFormat.parse(birthday);
                                                String dateString = displayDateFormat.format(date);
                                                birthdayText.setText(dateString);
                                            }
                                            if (object.has("name")) {
                                                String name = object.getString("name");
                                                nameEdit.setText(name);
                                            }
                                            if (object.has("gender")) {
                                                String gender = object.getString("gender");
                                                // Any gender other than exactly "male" checks the
                                                // female button.
                                                if (gender.equals("male")) {
                                                    maleRadio.setChecked(true);
                                                } else {
                                                    femaleRadio.setChecked(true);
                                                }
                                            }

                                            // Inside the try, so a JSON or date error skips the
                                            // logout along with the remaining fields.
                                            LoginManager.getInstance().logOut();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
        // Starts login for this fragment; the result returns through onActivityResult to
        // callbackManager and then to the callback above.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));
    }

    /**
     * loads a set of countries
     */
    private void loadCountries() {
        // Uses the same PENDING, FINISHED and RUNNING handling as submitSignUp, so a running
        // download is never duplicated.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (countryTask != null && countryTask.getStatus() == AsyncTask.Status.PENDING) {
                countryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (countryTask == null || countryTask.getStatus() == AsyncTask.Status.FINISHED) {
                countryTask = new CountryLoadTask();
                countryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so neither task touches
        // this dead view. The QuickBlox callbacks are not cancelled here and rely on their isAdded
        // checks.
        if (countryTask != null && countryTask.getStatus() == AsyncTask.Status.RUNNING) {
            countryTask.cancel(true);
        }
        if (signUpTask != null && signUpTask.getStatus() == AsyncTask.Status.RUNNING) {
            signUpTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // sets flag
        String flagUrl = countries.get(position).getFlagUrl();
        if (countrySpinner.getSelectedItemPosition() == -1) {
            Toast.makeText(getActivity(), getString(R.string.alert_something_going_wrong), Toast.LENGTH_SHORT).show();
        } else {
            countryCode = countries.get(position).getCountryCode();
        }
        // The flag loads for every selection, even when the position check above fails.
        AppUtils.loadImage(getActivity(), flagUrl, flagImage);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


}
