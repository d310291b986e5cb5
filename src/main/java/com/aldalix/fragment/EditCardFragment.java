/*
 * Shows one saved payment card in a read-only panel, and lets the user switch to an edit panel to
 * change the expiry month and year, the country and the zip code, delete the card, or make it the
 * default. The card data comes from the fragment arguments in setupViews and is kept in the String
 * fields; both panels display it, and the save click overwrites it from the edit views. Each
 * network call runs as an inner AsyncTask, started by a launcher method that checks connectivity
 * first and does not start a second run while one is running. A save with the default switch on
 * runs SaveCardTask, then MakeDefaultTask, then FetchCardTask, each started from the previous
 * task's onPostExecute. All tasks share one progressDialog field, and onDestroyView cancels the
 * ones still running.
 */
package com.aldalix.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.adapter.CountrySpinnerAdapter;
import com.aldalix.model.Country;
import com.aldalix.network.CountryListApi;
import com.aldalix.network.DefaultCard;
import com.aldalix.network.StripeCardDeleteApi;
import com.aldalix.network.StripeCardListApi;
import com.aldalix.network.StripeCardUpdateApi;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class EditCardFragment extends ActionBarFragment implements View.OnClickListener {

    private static final String TAG = EditCardFragment.class.getSimpleName();
    private ImageView cardEditImage, cardViewImage, backButton;
    private ScrollView editScroll, viewScroll;
    private TextView editCountryText, editCardNoText, editMonthText, editYearText, viewCardNoText,
            viewMonthText, viewZipText, viewCountryText, viewDefaultText, deleteText, saveText,
            titleText, skipText, defaultText;
    private Switch defaultSwitch;
    private Spinner countrySpinner, monthSpinner, yearSpinner;
    private EditText zipEdit;
    private LoadCountriesTask countriesTask;
    /**
     * Card data read from the arguments in setupViews; these empty defaults remain when no
     * arguments bundle is set. The save click replaces country, expMonth, expYear and zipCode with
     * the edit panel's current text before SaveCardTask reads them on its background thread.
     */
    private String cardNo = "", country = "", expMonth = "", cardImg = "", expYear = "", zipCode = "",
            cardId = "", isDefaultCard = "";
    private CountrySpinnerAdapter countryAdapter;
    private ArrayList<Country> countries;
    private ProgressDialog progressDialog;
    /**
     * Time of the last accepted click, taken from SystemClock.elapsedRealtime. onClick drops any
     * click less than 1000 ms after it; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;
    private DeleteCardTask deleteTask;
    private SaveCardTask saveTask;
    /**
     * defaultChecked mirrors the default switch and decides whether a successful save goes on to
     * MakeDefaultTask. userPicking gates the three spinner listeners. fromCheckout comes from the
     * isFromCheckout argument and decides whether FetchCardTask pops back past the checkout
     * screen.
     */
    private boolean defaultChecked = false, userPicking = false, fromCheckout = false;
    private MakeDefaultTask makeDefaultTask;
    private FetchCardTask fetchCardTask;
    /**
     * monthNames comes from a string array resource. yearOptions gets 25 slots in setupViews and
     * is refilled with two-digit years each time showEditCard runs.
     */
    private String[] monthNames, yearOptions;
    /**
     * Session store whose saved card id and card number are cleared after a successful delete.
     */
    private UserSession preferenceStore;

    /*
    Method to show views from card to edit
         */
    private void showViewCard() {
        // Only the edit panel is hidden here. The view panel's visibility is not touched, so
        // callers returning from edit set viewScroll to VISIBLE first.
        editScroll.setVisibility(View.GONE);
        // The action bar's skip text is reused as the Edit button; its id, actionbar_tv_skip,
        // sends the click in onClick to showEditCard.
        skipText.setVisibility(View.VISIBLE);
        skipText.setText(getString(R.string.edit));
        titleText.setText(getString(R.string.fragment_edit_card_payment_detail));
        viewCardNoText.setText(cardNo);
        // The icon resource is picked from cardImg and loaded into both images, so the edit panel
        // shows the same icon as the view panel.
        int cardIcon = AppUtils.getCardIconRes(cardImg);
        AppUtils.loadResourceImage(getActivity(), cardIcon, cardViewImage);
        AppUtils.loadResourceImage(getActivity(), cardIcon, cardEditImage);
        viewMonthText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
        viewCountryText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
        viewDefaultText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
        // Month and year are joined with a slash, with no padding: expMonth "3" shows as 3/
        // followed by expYear.
        viewMonthText.setText(expMonth + "/" + expYear);
        viewZipText.setText(zipCode);
        viewCountryText.setText(country);
        // isDefaultCard holds display text, not a flag. showEditCard compares it with the
        // alert_yes string, and SaveCardTask sets it to that string before making the card
        // default.
        viewDefaultText.setText(isDefaultCard);
        // These listeners are set again on every call; setOnClickListener replaces the previous
        // one, so repeated calls do not stack handlers.
        skipText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

    }

    /*
     Method to show views to edit card
      */
    private void showEditCard() {
        viewScroll.setVisibility(View.GONE);
        editScroll.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the Edit button's space in the action bar while editing.
        skipText.setVisibility(View.INVISIBLE);
        // The country list is fetched again each time edit mode opens. The country text keeps its
        // old value until a pick is made: picks made before this reopening no longer count, so the
        // reloaded spinners do not overwrite the texts.
        userPicking = false;
        loadCountries();
        titleText.setText(getString(R.string.fragment_edit_card_detail));
        editCardNoText.setText(cardNo);
        zipEdit.setText(zipCode);


        // The switch is hidden only when the text equals alert_yes exactly, because a card that is
        // already the default has nothing to change.
        if (isDefaultCard.equals(getString(R.string.alert_yes))) {
            defaultText.setVisibility(View.GONE);
            defaultSwitch.setVisibility(View.GONE);
        }
        // The hint colour marks values that came from the arguments; the spinner listeners turn a
        // text black once the user picks a value.
        editMonthText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_hint));
        editYearText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_hint));
        editCountryText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_hint));
        editMonthText.setText(expMonth);
        editYearText.setText(expYear);
        editCountryText.setText(country);
        editMonthText.setOnClickListener(this);
        editYearText.setOnClickListener(this);
        editCountryText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        // A new listener replaces the old one each time edit mode opens. defaultChecked changes
        // only through this callback and stays false until the switch is toggled.
        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean switchStatus) {
                if (switchStatus) {
                    defaultChecked = true;
                } else {
                    defaultChecked = false;
                }
            }
        });

        // The month adapter is rebuilt on each entry to edit mode and uses the same row layout as
        // the country list.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_country_spinner, R.id.country_spinner_tv_country_name, monthNames);
        monthSpinner.setAdapter(spinnerArrayAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (userPicking) {
                    editMonthText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
                    editMonthText.setText(adapterView.getItemAtPosition(i).toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The "yy" pattern gives the current year's last two digits as an integer. The loop below
        // counts up from it without wrapping, so a start of 30 fills the 25 slots with "30"
        // through "54".
        int startYear = Integer.parseInt(new SimpleDateFormat("yy").format(Calendar.getInstance().getTime()));
        yearOptions[0] = String.valueOf(startYear);
        for (int i = 1; i < yearOptions.length; i++) {
            startYear += 1;
            yearOptions[i] = String.valueOf(startYear);
        }
        ArrayAdapter yearAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_country_spinner, R.id.country_spinner_tv_country_name, yearOptions);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (userPicking) {
                    editYearText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
                    // The text takes the two-digit option itself, so picking "31" shows 31, not a
                    // four-digit year.
                    editYearText.setText(yearOptions[i]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (userPicking) {
                    editCountryText.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_black));
                    // Position i indexes countries, the same list LoadCountriesTask gave the
                    // spinner's adapter, so positions match names.
                    editCountryText.setText(countries.get(i).getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // expMonth must parse as an integer: "3" selects position 2, the third entry of
        // monthNames. userPicking was reset to false above, so a listener call caused by this
        // selection leaves editMonthText as it is.
        monthSpinner.setSelection(Integer.parseInt(expMonth) - 1);
        for (int i = 0; i < yearOptions.length; i++) {
            // A two-digit option is compared with the four-digit expYear by adding the prefix 20:
            // option "31" matches "2031". The options are distinct, so at most one matches; with
            // no match, yearSpinner stays where its new adapter left it.
            if (("20" + yearOptions[i]).equalsIgnoreCase(expYear)) {
                yearSpinner.setSelection(i);
            }
        }

    }

    /*
      Method to show confirmation dialog
       */
    private void confirmDelete() {
        // The dialog cannot be cancelled by back or outside taps, so only OK or Cancel closes it.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.alert_eatoutwith_title))
                .setMessage(getActivity().getString(R.string.alert_are_you_sure_want_to_delete_card))
                .setCancelable(false)
                .setPositiveButton(getActivity().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK runs deleteCard, which checks the network and then starts
                        // DeleteCardTask.
                        deleteCard();
                    }
                })
                .setNegativeButton(getActivity().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /*
    Method to load countries to show in SpinnerView
     */
    private void loadCountries() {
        // A PENDING task, created but not started, is started. A null or FINISHED one is replaced
        // by a new instance, because an AsyncTask runs only once. A RUNNING task is left alone, so
        // a repeat call while the list loads does nothing. Without network, only an alert is
        // shown.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (countriesTask != null && countriesTask.getStatus() == AsyncTask.Status.PENDING) {
                countriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (countriesTask == null || countriesTask.getStatus() == AsyncTask.Status.FINISHED) {
                countriesTask = new LoadCountriesTask();
                countriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /*
    Method to delete card
     */
    private void deleteCard() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Same launch rule as loadCountries: a delete that is already running turns a second
            // OK press into a no-op.
            if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.PENDING) {
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (deleteTask == null || deleteTask.getStatus() == AsyncTask.Status.FINISHED) {
                deleteTask = new DeleteCardTask();
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /*
    Method to save card
     */
    private void saveCard() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Same launch rule as loadCountries. A save click while a save is running sends
            // nothing new, though the fields were already updated from the edit views.
            if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.PENDING) {
                saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED) {
                saveTask = new SaveCardTask();
                saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /*
    Method to make card default card
     */
    private void makeDefault() {
        // This starts MakeDefaultTask, which calls DefaultCard.changeDefaultCard for cardId. It is
        // reached only after a successful save with the default switch on.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Same launch rule as loadCountries; a default change already running is not repeated.
            if (makeDefaultTask != null && makeDefaultTask.getStatus() == AsyncTask.Status.PENDING) {
                makeDefaultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (makeDefaultTask == null || makeDefaultTask.getStatus() == AsyncTask.Status.FINISHED) {
                makeDefaultTask = new MakeDefaultTask();
                makeDefaultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /*
Method to get card details
 */
    private void fetchCard() {
        // This starts FetchCardTask, which calls StripeCardListApi.fetchCard. It is the last
        // step of the default-card chain.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // Same launch rule as loadCountries.
            if (fetchCardTask != null && fetchCardTask.getStatus() == AsyncTask.Status.PENDING) {
                fetchCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (fetchCardTask == null || fetchCardTask.getStatus() == AsyncTask.Status.FINISHED) {
                fetchCardTask = new FetchCardTask();
                fetchCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /*
    Setup Views
     */
    @Override
    protected void setupViews(View v) {
        // The session store and the yearOptions array are created here, before showEditCard can
        // need them.
        preferenceStore = new UserSession(getActivity());
        // Fixed size: showEditCard fills exactly 25 consecutive years starting at the current one.
        yearOptions = new String[25];
        monthNames = getResources().getStringArray(R.array.array_of_month);
        zipEdit = (EditText) v.findViewById(R.id.fragment_edit_card_ed_zip_code);
        cardEditImage = (ImageView) v.findViewById(R.id.fragment_edit_card_img);
        cardViewImage = (ImageView) v.findViewById(R.id.fragment_view_card_img);
        backButton = (ImageView) v.findViewById(R.id.actionbar_ib_back);
        countrySpinner = (Spinner) v.findViewById(R.id.fragment_edit_card_sp_county);
        monthSpinner = (Spinner) v.findViewById(R.id.fragment_edit_card_sp_month);
        yearSpinner = (Spinner) v.findViewById(R.id.fragment_edit_card_sp_year);
        defaultText = (TextView) v.findViewById(R.id.fragment_edit_card_tv_default_text);
        editCountryText = (TextView) v.findViewById(R.id.fragment_edit_card_tv_country);
        editCardNoText = (TextView) v.findViewById(R.id.fragment_edit_card_tv_no);
        editMonthText = (TextView) v.findViewById(R.id.fragment_edit_card_tv_month);
        editYearText = (TextView) v.findViewById(R.id.fragment_edit_card_tv_year);
        defaultSwitch = (Switch) v.findViewById(R.id.fragment_edit_card_sw_default);
        saveText = (TextView) v.findViewById(R.id.fragment_edit_card_tv_save);
        viewCardNoText = (TextView) v.findViewById(R.id.fragment_view_card_tv_no);
        viewMonthText = (TextView) v.findViewById(R.id.fragment_view_card_tv_month);
        viewZipText = (TextView) v.findViewById(R.id.fragment_view_card_tv_zip_code);
        viewCountryText = (TextView) v.findViewById(R.id.fragment_view_card_sp_county);
        viewDefaultText = (TextView) v.findViewById(R.id.fragment_view_card_tv_default);
        deleteText = (TextView) v.findViewById(R.id.fragment_view_card_tv_delete);
        titleText = (TextView) v.findViewById(R.id.actionbar_tv_title);
        skipText = (TextView) v.findViewById(R.id.actionbar_tv_skip);
        editScroll = (ScrollView) v.findViewById(R.id.fragment_edit_card_scroll);
        viewScroll = (ScrollView) v.findViewById(R.id.fragment_view_card_scroll);

        // The back button is shown on this screen.
        backButton.setVisibility(View.VISIBLE);
        // Without an arguments bundle, the String fields keep their empty defaults and
        // fromCheckout stays false.
        Bundle args = getArguments();
        if (args != null) {
            cardNo = args.getString("cardNo");
            expMonth = args.getString("expMonth");
            expYear = args.getString("expYear");
            zipCode = args.getString("zipCode");
            country = args.getString("country");
            cardId = args.getString("cardId");
            cardImg = args.getString("cardImg");
            isDefaultCard = args.getString("isDefaultCard");
            // Bundle.getBoolean returns false when the key is absent, so a missing flag means the
            // screen was not opened from checkout.
            fromCheckout = args.getBoolean("isFromCheckout");
        }

        // The screen always starts in view mode; the view panel's initial visibility comes from
        // the layout.
        showViewCard();


    }

    /*
    Click Events
     */
    @Override
    public void onClick(View v) {
        // The superclass handler and keyboard hiding run before the double-click guard, so they
        // also run for clicks that are then dropped.
        super.onClick(v);
        AppUtils.hideKeyboard(getActivity(), v);
        // Example: an accepted click at 5000 ms and another at 5600 ms give 600 < 1000, so the
        // second is dropped. lastClickTime stays 5000, so a click at 6000 ms passes, because 1000
        // is not below 1000.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (v.getId()) {
            case R.id.actionbar_tv_skip:
                showEditCard();
                break;
            case R.id.fragment_edit_card_tv_month:
                // The position is reset before userPicking is set to true. The selected item is
                // then copied into the text only after the user has opened a spinner.
                monthSpinner.setSelection(Integer.MIN_VALUE, false);
                // This flag gates all three spinner listeners. While it is false, the selections
                // made in showEditCard do not overwrite the text views. showEditCard sets it back to
                // false.
                userPicking = true;
                monthSpinner.performClick();
                break;
            case R.id.fragment_edit_card_tv_year:
                yearSpinner.setSelection(Integer.MIN_VALUE, false);
                userPicking = true;
                yearSpinner.performClick();
                break;
            case R.id.fragment_edit_card_tv_country:
                countrySpinner.setSelection(Integer.MIN_VALUE, false);
                userPicking = true;
                countrySpinner.performClick();
                break;
            case R.id.fragment_edit_card_tv_save:
                // The fields take the edited values before the request is sent, and they keep them
                // even if the save fails.
                country = editCountryText.getText().toString();
                expMonth = editMonthText.getText().toString();
                expYear = editYearText.getText().toString();
                zipCode = zipEdit.getText().toString();
                saveCard();
                break;
            case R.id.fragment_view_card_tv_delete:
                confirmDelete();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with no parent and is not attached here; the fragment system adds
        // the returned view.
        return inflater.inflate(R.layout.fragment_edit_card, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is closed whatever task opened it, since all tasks write the same field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Only RUNNING tasks are cancelled. AsyncTask then calls onCancelled instead of
        // onPostExecute, so the UI code below is skipped for them. A PENDING task was never
        // started and needs no cancel.
        if (fetchCardTask != null && fetchCardTask.getStatus() == AsyncTask.Status.RUNNING) {
            fetchCardTask.cancel(true);
        }
        if (countriesTask != null && countriesTask.getStatus() == AsyncTask.Status.RUNNING) {
            countriesTask.cancel(true);
        }
        if (deleteTask != null && deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
            deleteTask.cancel(true);
        }
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveTask.cancel(true);
        }
        if (makeDefaultTask != null && makeDefaultTask.getStatus() == AsyncTask.Status.RUNNING) {
            makeDefaultTask.cancel(true);
        }
    }

    /*
    Inner class to load countries
     */
    private class LoadCountriesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private CountryListApi request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stores the dialog in the shared field and replaces any reference another task held.
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Exceptions are printed and not rethrown; onPostExecute judges the outcome only from
            // the request's status.
            try {
                request = new CountryListApi(getActivity());
                request.fetchCountries();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // When the activity is destroyed, all UI work is skipped, including closing the
            // dialog.
            if (!getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!this.isCancelled()) {
                    // A status code of 1 counts as success; any other value shows the request's
                    // message in an alert.
                    if (this.request.getStatusCode() == 1) {
                        countries = request.getCountries();
                        countryAdapter = new CountrySpinnerAdapter(getActivity(), R.layout.row_country_spinner, countries, false);
                        // The spinner's selection listener was set in showEditCard, and the
                        // userPicking check stops this new adapter from changing editCountryText.
                        countrySpinner.setAdapter(countryAdapter);
                    } else {
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), this.request.getMessage());
                    }
                }
            }
        }
    }

    /*
    Inner class to delete card
     */
    private class DeleteCardTask extends AsyncTask<Void, Void, Void> {

        private StripeCardDeleteApi request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request = new StripeCardDeleteApi(getActivity());
                // Deletes the card whose id came from the cardId argument.
                request.deleteCard(cardId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!this.isCancelled()) {
                    if (this.request.getStatusCode() == 1) {
                        // On success, the stored card id and number are cleared, then the back
                        // stack is popped to the entry named after CardListFragment.
                        // POP_BACK_STACK_INCLUSIVE removes that entry too.
                        preferenceStore.setCardId("");
                        preferenceStore.setCardNumber("");
                        ((HomeActivity) getActivity()).getFragmentManager().popBackStack(CardListFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), this.request.getMessage());
                    }
                }
            }
        }

    }

    /*
   Inner class to save card
    */
    private class SaveCardTask extends AsyncTask<Void, Void, Void> {

        private StripeCardUpdateApi request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request = new StripeCardUpdateApi(getActivity());
                // Sends the values the save click copied from the edit views, with the cardId from
                // the arguments; the final true is passed as given.
                request.updateCard(expMonth, expYear, country, cardId, zipCode, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!this.isCancelled()) {
                    if (this.request.getStatusCode() == 1) {
                        // Success needs a status code of 1 and an empty error message; a non-empty
                        // error message is shown instead.
                        if (this.request.getErrorMessage().equalsIgnoreCase("")) {
                            // With the switch on, the flow continues as MakeDefaultTask, then
                            // FetchCardTask. The view panel is shown only when MakeDefaultTask
                            // succeeds. With the switch off, the view panel is shown right away.
                            if (defaultChecked) {
                                // This is set before the chain runs, so showViewCard in
                                // MakeDefaultTask displays the card as the default.
                                isDefaultCard = getString(R.string.alert_yes);
                                makeDefault();
                            } else {
                                // showViewCard only hides the edit panel, so the view panel is
                                // made visible here first.
                                viewScroll.setVisibility(View.VISIBLE);
                                showViewCard();
                            }
                        } else {
                            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), this.request.getErrorMessage());
                        }
                    } else {
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), this.request.getMessage());
                    }
                }
            }
        }

    }

    /*
    Inner class to make card default card
     */
    private class MakeDefaultTask extends AsyncTask<Void, Void, Void> {

        private DefaultCard request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request = new DefaultCard(getActivity());
                // Asks the server to make the card with this cardId the default.
                request.changeDefaultCard(cardId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!this.isCancelled()) {
                    // The result is read through getSuccess, not getStatusCode as in the other
                    // tasks. The dialog is dismissed above, before fetchCard opens a new one.
                    if (this.request.getSuccess() == 1) {
                        viewScroll.setVisibility(View.VISIBLE);
                        showViewCard();
                        // The card is fetched again only after the view panel shows the default
                        // state, and it opens its own progress dialog.
                        fetchCard();
                    } else {
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), request.getMessage());
                    }
                }
            }
        }

    }

    /*
   Inner class to get card details
    */
    private class FetchCardTask extends AsyncTask<Void, Void, Void> {

        private StripeCardListApi request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                request = new StripeCardListApi(getActivity());
                // Requests the details of the card with this cardId; the code below reads only the
                // status and message.
                request.fetchCard(cardId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!this.isCancelled()) {
                    if (this.request.getStatusCode() == 1) {
                        // The screen pops back to and through the CheckoutFragment entry only when
                        // the save asked for the default and the screen was opened from checkout;
                        // otherwise the view panel stays.
                        if (defaultChecked) {
                            if (fromCheckout) {
                                getFragmentManager().popBackStack(CheckoutFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                        }
                    } else {
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), request.getMessage());
                    }
                }
            }
        }

    }

}
