/*
 * Collects a new payment card, checks the form locally, then chains background requests: add the
 * card, fetch it back by the id returned, and make it the default. The flags read from the
 * arguments decide what happens after success: a plain alert that pops back, or a dialog whose OK
 * button goes back into the ordering flow. That flow either validates the scanned venue or loads
 * takeout hours and compares them with the venue's current time, and then opens the menu once a
 * card check succeeds. All tasks share one progressDialog field, and values such as saveToken pass
 * data between steps. Each task is started through a start method that reuses a PENDING instance,
 * or creates a new one when there is none or the last one FINISHED.
 */
package com.aldalix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.adapter.CountrySpinnerAdapter;
import com.aldalix.model.Country;
import com.aldalix.model.OpeningHour;
import com.aldalix.model.Restaurant;
import com.aldalix.network.CardSaver;
import com.aldalix.network.CountryListApi;
import com.aldalix.network.DefaultCard;
import com.aldalix.network.RestaurantProfile;
import com.aldalix.network.StripeCardFetcher;
import com.aldalix.network.StripeCardListApi;
import com.aldalix.network.TableScan;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddCardFragment extends ActionBarFragment implements
		View.OnClickListener {
	/**
	 * Copied from the arguments in setupViews. They choose which fragment navigateAfterAdd hides
	 * and which branch the success dialog's OK button follows.
	 */
	private boolean fromFeed, fromHotelGeneric, fromScan, fromRestaurant;

	/**
	 * The text of these fields is copied into the matching string fields only when the user
	 * submits.
	 */
	private EditText cardNumberField, cvvField, zipCodeField;
	/**
	 * The visible expiry controls. Tapping one opens its hidden spinner, and its text is what
	 * validateAndSubmit reads as the chosen month or year.
	 */
	private TextView monthView, yearView;
	private String[] monthNames;
	/**
	 * Shared by every task: each onPreExecute stores a new dialog here, and each onPostExecute
	 * dismisses whatever dialog the field holds at that moment.
	 */
	private ProgressDialog progressDialog;
	private LoadCountriesTask loadCountriesTask;
	private AddCardTask addCardTask;
	private VerifyCardTask verifyCardTask;
	private SaveCardTask saveCardTask;
	/**
	 * Stays false until the user taps the month or year view. Until then, spinner selection
	 * callbacks leave the text views showing their placeholders.
	 */
	private boolean userPicking;
	/**
	 * Holds the placeholder at index 0, then 25 consecutive two-digit years starting with the
	 * current one.
	 */
	private String[] yearItems;
	/**
	 * Filled by LoadCountriesTask in the same order as the country spinner's adapter, so a spinner
	 * position indexes straight into it.
	 */
	private ArrayList<Country> countries;
	private Spinner monthSpinner, countySpinner, yearSpinner;
	/**
	 * Set when the session has no default card at setup. It is sent with the add request and
	 * forces the continue-dialog path after a successful save.
	 */
	private boolean isFirstCard;
	private ImageView cardIcon;
	/**
	 * Elapsed-realtime timestamp of the last accepted click, used by onClick's one-second guard.
	 */
	private long lastClickTime;
	private CheckSessionTask checkSessionTask;
	private ValidateVenueTask validateVenueTask;
	private String tag = getClass().getSimpleName();
	private UserSession userSession;
	/**
	 * Snapshot of the form taken by validateAndSubmit and read by AddCardTask on its worker
	 * thread. saveToken receives the card id from the add step and is then used by the verify and
	 * default-card steps.
	 */
	private String cardNumber = "", expiryMonth = "", expiryYear = "",
			countyId = "", zipCode = "", cvv = "", saveToken = "";
	private LoadHoursTask hoursTask;
	/**
	 * Takeout hours from LoadHoursTask, kept in the order the server returns them. checkTodayHours
	 * and checkOpeningHours index directly into this list.
	 */
	private ArrayList<OpeningHour> openingHours;
	/**
	 * Set by LoadHoursTask. checkOpeningHours reads the venue's current time from it rather than
	 * the device clock.
	 */
	private Restaurant venueInfo;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
	 * index 6.
	 */
	private String[] dayNames = { "SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY",
			"THURSDAY", "FRIDAY", "SATURDAY" };
	final String timeFormatPattern = "HH:mm";
	/**
	 * The pattern has only hour and minute, so every parsed Date falls on the same default date.
	 * Comparing two of them therefore compares time of day alone.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			timeFormatPattern, Locale.US);
	private AldaLixApplication app;
	private boolean takeOutClicked=false;

	/**
	 * Returns new Date(0) instead of throwing when the text cannot be parsed, so the opening-hours
	 * comparison always has three dates to work with.
	 */
	private Date parseTime(final String time) {
		Date inTime;
		try {
			inTime = timeFormat.parse(time);
		} catch (ParseException e) {
			inTime = new Date(0);
		}
		return inTime;
	}

	public AddCardFragment() {
	}

	/**
	 * Maps a two-digit card prefix to an icon resource: ranges 40–49 and 50–59 each have an icon,
	 * some single prefixes have their own, and any other value gets the no-card icon. For example,
	 * 45 falls in 40–49 and loads that range's icon, while 61 matches no branch and loads the
	 * no-card icon.
	 */
	private void showCardTypeIcon(int value) {
		if (value >= 40 && value <= 49) {
			int iconId = AppUtils
					.getCardIconRes(getString(R.string.card_img_visa));
			AppUtils.loadResourceImage(getActivity(), iconId, cardIcon);
		} else if (value >= 50 && value <= 59) {
			int iconId = AppUtils.getCardIconRes(getString(R.string.card_img_mastercard));
			AppUtils.loadResourceImage(getActivity(), iconId, cardIcon);
		} else if (value == 34 || value == 37) {
			int iconId = AppUtils
					.getCardIconRes(getString(R.string.card_img_american_express));
			AppUtils.loadResourceImage(getActivity(), iconId, cardIcon);
		} else if (value == 60 || value == 62 || value == 64 || value == 65) {
			int iconId = AppUtils.getCardIconRes(getString(R.string.card_img_disover));
			AppUtils.loadResourceImage(getActivity(), iconId, cardIcon);
		} else if (value == 30 || value == 36 || value == 38 || value == 39) {
			int iconId = AppUtils
					.getCardIconRes(getString(R.string.card_img_diners_club));
			AppUtils.loadResourceImage(getActivity(), iconId, cardIcon);
		} else if (value == 35) {
			int iconId = AppUtils.getCardIconRes(getString(R.string.card_img_jcb));
			AppUtils.loadResourceImage(getActivity(), iconId, cardIcon);
		} else {
			int iconId = AppUtils
					.getCardIconRes(getString(R.string.card_img_nocard_icon));
			AppUtils.loadResourceImage(getActivity(), iconId, cardIcon);
		}
	}

	/**
	 * Called from afterTextChanged only when the text has at least two characters, so substring(0,
	 * 2) always exists here. It runs after every edit, so the icon follows the current first two
	 * digits after deletions or pastes.
	 */
	private void updateCardIcon(Editable cardText) {
		int value = Integer.parseInt(cardText.toString().substring(0, 2));
		showCardTypeIcon(value);
	}

	/**
	 * Called from onTextChanged. Typing "4" then "1" gives start 1, count 1 and s "41", so the
	 * icon switches to Visa as soon as the second digit arrives. s is the whole text, not just the
	 * inserted character, so only its first two digits are read.
	 */
	private void onCardNumberChanged(CharSequence s, int start, int count) {
		// A single character inserted at index 1 means the second digit was just typed.
		if (start == 1 && count == 1) {
			int prefix = Integer.parseInt(s.toString().substring(0, 2));
			showCardTypeIcon(prefix);
		}
		// Any edit that starts at the first character, such as deleting or replacing it, resets
		// the icon. afterTextChanged runs next and sets the brand icon again if two or more
		// characters remain.
		if (start == 0) {
			int iconId = AppUtils
					.getCardIconRes(getString(R.string.card_img_nocard_icon));
			AppUtils.loadResourceImage(getActivity(), iconId, cardIcon);
		}
	}

	// Converts the 12-hour opening and closing times to 24-hour form and
	// checks the venue's current time against them, moving on to the next
	// slot of the same day while one is left.
	private void checkOpeningHours(String openingTime, String closigTime,
			int startDay, int endDay) {
		String openingTimeTemp, closingTimeTemp;
		// Drops the AM/PM suffix after the last space, so "9:30 PM" becomes "9:30" before the hour
		// is shifted.
		openingTimeTemp = openingTime.substring(0,
				openingTime.lastIndexOf(' '));
		openingTimeTemp.trim();
		// An opening time of exactly "12:00 AM" is the start of the day.
		if (openingTime.equalsIgnoreCase("12:00 AM")) {
			openingTimeTemp = "00:00";

		} else {
			// Adds 12 to PM hours other than 12: "9:30 PM" becomes "21:30", while "12:15 PM" stays
			// "12:15".
			if (openingTime.toLowerCase().contains("pm")) {
				String openingTimeTempSplit = openingTimeTemp.split(":")[0];
				String openingTimeTempSplitMinite = openingTimeTemp.split(":")[1];
				if (!openingTimeTempSplit.startsWith("12")) {
					int temp = 12
							+ Integer.valueOf(openingTimeTempSplit).intValue();
					openingTimeTemp = temp + ":" + openingTimeTempSplitMinite;
				}
			}
		}
		// Same suffix stripping as for the opening time, applied to the closing time.
		closingTimeTemp = closigTime.substring(0,
				closigTime.lastIndexOf(' '));
		closingTimeTemp.trim();
		// A closing time of exactly "12:00 AM" is midnight at the end of the day: the lenient HH:mm
		// parse reads "24:00" as the following midnight, after every time of the day.
		if (closigTime.equalsIgnoreCase("12:00 AM")) {
			closingTimeTemp = "24:00";
		} else if (closigTime.toLowerCase().contains("pm")) {
			// For example, "11:00 PM" becomes "23:00", while "12:45 PM" is left as "12:45".
			String closingTimeTempSplit = closingTimeTemp.split(":")[0];
			String closingTimeTempSplitMinite = closingTimeTemp.split(":")[1];
			if (!closingTimeTempSplit.startsWith("12")) {
				int temp = 12 + Integer.valueOf(closingTimeTempSplit).intValue();
				closingTimeTemp = temp + ":" + closingTimeTempSplitMinite;
			}
		}
		String nowTime = venueInfo.getCurrentTime();
		nowTime.trim();
		// Only the hour is shifted. "8:05 PM" becomes "20:05 PM", and the HH:mm parse reads
		// "20:05" and ignores the trailing text. An AM value such as "9:15 AM" parses as 09:15,
		// and any "12:xx PM" stays as it is. A "12:xx AM" value becomes "00:xx AM", just after
		// midnight.
		if (nowTime.toLowerCase().contains("pm")) {
			String nowHour = nowTime.split(":")[0];
			String nowMinute = nowTime.split(":")[1];
			if (!nowHour.startsWith("12")) {
				int temp = 12 + Integer.valueOf(nowHour).intValue();
				nowTime = temp + ":" + nowMinute;
			}
		} else if (nowTime.toLowerCase().contains("am") && nowTime.startsWith("12")) {
			nowTime = "00" + nowTime.substring(2);
		}
		Date currentTime = parseTime(nowTime);
		Date openTime = parseTime(openingTimeTemp);
		Date closeTime = parseTime(closingTimeTemp);
		// Both ends are inclusive. With an opening time of 09:00 and a closing time of 21:30, a
		// current time of exactly 21:30 still counts as open.
		if (openTime.equals(currentTime)
				|| closeTime.equals(currentTime)
				|| (openTime.before(currentTime) && closeTime
						.after(currentTime))) {
			// The venue is open, but without a default card there is nothing to order with, so the
			// user gets an alert instead of the card check.
			if (TextUtils.isEmpty(userSession.getDefaultCardId())) {
				AppUtils.showAlertDialog(getActivity(),
						getString(R.string.alert_eatoutwith_title),
						getString(R.string.alert_you_have_not_added_any_card));
			} else {
				startCheckSession();
			}
		} else {
			// startDay..endDay span today's entries in the list. On a miss, the next entry is
			// tried recursively. For example, with entries 4 and 5 for today, entry 4 is tried,
			// then entry 5; only when the current entry is the last one does the not-taking-orders
			// alert appear.
			if (startDay != endDay) {
				checkOpeningHours(openingHours.get(startDay + 1).getOpenTime(),
						openingHours.get(startDay + 1).getCloseTime(), startDay + 1, endDay);
			} else {
				AppUtils.showAlertDialog(
						getActivity(),
						getString(R.string.alert_eatoutwith_title),
						getString(R.string.alert_menu_takout_not_taking_order_in_takeout));
			}
		}

	}

	/**
	 * The QR code type is always the third parameter. The user id is added as a fourth only when
	 * non-empty, and the task's doInBackground chooses its scanTable call by the parameter count.
	 */
	private void validateVenue(String tableId, String key,String userId) {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (validateVenueTask != null
					&& validateVenueTask.getStatus() == AsyncTask.Status.PENDING) {
				if (TextUtils.isEmpty(userId))
					validateVenueTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							tableId, key,app.getQrCodeType());
				else
					validateVenueTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							tableId, key,app.getQrCodeType(),userId);
			} else if (validateVenueTask == null
					|| validateVenueTask.getStatus() == AsyncTask.Status.FINISHED) {
				validateVenueTask = new ValidateVenueTask();
				if (TextUtils.isEmpty(userId))
					validateVenueTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							tableId, key,app.getQrCodeType());
				else
					validateVenueTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							tableId, key,app.getQrCodeType(),userId);
			}
		} else {
			// Unlike the other start methods, which only show an alert, the offline case here also
			// pops back.
			AppUtils.showAlertAndPopBack(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * The flag is stored in the task as openNow. A successful response goes on to the hours check
	 * only when it is true. A PENDING task is reused with the flag it was built with.
	 */
	private void loadRestaurantHours(boolean takeoutClicked) {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (hoursTask != null && hoursTask.getStatus() == AsyncTask.Status.PENDING) {
				hoursTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (hoursTask == null
					|| hoursTask.getStatus() == AsyncTask.Status.FINISHED) {
				hoursTask = new LoadHoursTask(takeoutClicked);
				hoursTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Copies every field first so AddCardTask reads current values. The checks run in order, only
	 * the first failure shows its alert, and only a form that passes all of them reaches
	 * startAddCard.
	 */
	private void validateAndSubmit() {
		cardNumber = cardNumberField.getText().toString();
		expiryMonth = monthView.getText().toString();
		expiryYear = yearView.getText().toString();
		zipCode = zipCodeField.getText().toString();
		cvv = cvvField.getText().toString();

		int currentPos = countySpinner.getSelectedItemPosition();
		// No selected country, for example when the country list failed to load, shows a toast.
		// The checks below still run, and countyId keeps its previous value, which starts as "".
		if (currentPos == -1) {
			Toast.makeText(getActivity(),
					getString(R.string.alert_something_going_wrong),
					Toast.LENGTH_SHORT).show();
		} else {
			countyId = countries.get(currentPos).getId();
		}
		if (TextUtils.isEmpty(cardNumber)) {
			AppUtils.showAlertDialog(
					getActivity(),
					getString(R.string.app_name),
					getActivity()
							.getResources()
							.getString(
									R.string.alert_fragment_add_card_no_empty));
		} else if (cardNumber.length() <= 9) {
			AppUtils.showAlertDialog(
					getActivity(),
					getString(R.string.app_name),
					getActivity()
							.getResources()
							.getString(
									R.string.alert_fragment_add_card_card_no_lentgh_grater_than_9));
		} else if (TextUtils.isEmpty(expiryMonth)||expiryMonth.equalsIgnoreCase(getString(R.string.fragment_add_mm))) {
			AppUtils.showAlertDialog(
					getActivity(),
					getString(R.string.app_name),
					getActivity()
							.getResources()
							.getString(
									R.string.alert_fragment_add_card_select_month));
		} else if (TextUtils.isEmpty(expiryYear)||expiryYear.equalsIgnoreCase(getString(R.string.fragment_add_yy))) {
			AppUtils.showAlertDialog(
					getActivity(),
					getString(R.string.app_name),
					getActivity()
							.getResources()
							.getString(
									R.string.alert_fragment_add_card_select_year));

		} else if (cvv.length() < 3) {
			AppUtils.showAlertDialog(
					getActivity(),
					getString(R.string.app_name),
					getActivity()
							.getResources()
							.getString(
									R.string.alert_fragment_add_card_cvv_no_lentgh_below_3));

		} else if (TextUtils.isEmpty(zipCode)) {
			AppUtils.showAlertDialog(
					getActivity(),
					getString(R.string.app_name),
					getActivity()
							.getResources()
							.getString(
									R.string.alert_fragment_add_card_zipcode_empty));
		} else {
			startAddCard();
		}
	}

	/**
	 * Called once from setupViews. The country spinner stays empty until this request succeeds.
	 */
	private void startLoadCountries() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (loadCountriesTask != null
					&& loadCountriesTask.getStatus() == AsyncTask.Status.PENDING) {
				loadCountriesTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (loadCountriesTask == null
					|| loadCountriesTask.getStatus() == AsyncTask.Status.FINISHED) {
				loadCountriesTask = new LoadCountriesTask();
				loadCountriesTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * If a task is already RUNNING, neither branch matches and the call does nothing, so a
	 * repeated tap during a request starts no second one.
	 */
	private void startAddCard() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (addCardTask != null
					&& addCardTask.getStatus() == AsyncTask.Status.PENDING) {
				addCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (addCardTask == null
					|| addCardTask.getStatus() == AsyncTask.Status.FINISHED) {
				addCardTask = new AddCardTask();
				addCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Called by AddCardTask only after saveToken holds the new card id.
	 */
	private void startVerifyCard() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (verifyCardTask != null
					&& verifyCardTask.getStatus() == AsyncTask.Status.PENDING) {
				verifyCardTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (verifyCardTask == null
					|| verifyCardTask.getStatus() == AsyncTask.Status.FINISHED) {
				verifyCardTask = new VerifyCardTask();
				verifyCardTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Finds the first and last entries whose day name matches today. For example, on a Tuesday
	 * DAY_OF_WEEK is 3, so "TUESDAY" is matched; entries at indexes 4 and 5 give startDay 4 and
	 * endDay 5.
	 */
	private void checkTodayHours() {
		Calendar calender = Calendar.getInstance();
		int startDay = -1;
		int endDay = 0;
		for (int countday = 0; countday <openingHours.size(); countday++) {
			if (openingHours.get(countday).getDayName().toUpperCase()
					.equalsIgnoreCase(dayNames[calender.get(Calendar.DAY_OF_WEEK) - 1])) {
				if (startDay == -1) {
					startDay = countday;
				}
				endDay = countday;
			}
		}
		// An opening time containing "close" marks the whole day as not taking takeout, so no time
		// comparison is made. A day with no entry at all (startDay still -1) is taken the same way.
		if(startDay == -1 || openingHours.get(startDay).getOpenTime().toLowerCase().contains(
				"close")){
			AppUtils.showAlertDialog(getActivity(),
					getString(R.string.alert_eatoutwith_title),
					getString(R.string.alert_menu_takout_not_taking_order_in_takeout));
		}else{
		checkOpeningHours(openingHours.get(startDay).getOpenTime(),
				openingHours.get(startDay).getCloseTime(), startDay, endDay);
		}

	}

	/**
	 * Leads to navigateAfterAdd only when the fetch succeeds and the user has a card.
	 */
	private void startCheckSession() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (checkSessionTask != null
					&& checkSessionTask.getStatus() == AsyncTask.Status.PENDING) {
				checkSessionTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (checkSessionTask == null
					|| checkSessionTask.getStatus() == AsyncTask.Status.FINISHED) {
				checkSessionTask = new CheckSessionTask();
				checkSessionTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * The fragment to hide is chosen in the order scan, hotel generic, restaurant, then the feed
	 * fallback, and a new MenuFragment is added over it. In the scan case the cart is cleared, and
	 * the session's order type decides takeout or dine-in mode: a non-empty value other than "0"
	 * means takeout.
	 */
	private void navigateAfterAdd() {
		Fragment fragmentToHide;
		if (fromScan) {
			fragmentToHide = ((HomeActivity) getActivity()).getFragmentManager()
					.findFragmentByTag(ScanFragment.class.getSimpleName());
			((HomeActivity) getActivity()).clearCart();
			AldaLixApplication mainApplication = (AldaLixApplication) getActivity()
					.getApplicationContext();
			if (!TextUtils.isEmpty(userSession.getOrderTypeId())
					&& !userSession.getOrderTypeId().equalsIgnoreCase("0")) {
				mainApplication.setMenuBrowseMode(0);
				mainApplication
						.setRestaurantType(getString(R.string.restaurant_type_takeout));
				userSession.setDineIn(false);
				((HomeActivity) getActivity()).rewardsCached = false ;
			} else {
				mainApplication
						.setRestaurantType(getString(R.string.restaurant_type_dine_in));
				userSession.setDineIn(true);
				((HomeActivity) getActivity()).rewardsCached = false ;
			}
		} else if (fromHotelGeneric) {
			app.setRestaurantType(getString(R.string.restaurant_type_takeout));
			userSession.setDineIn(false);
			fragmentToHide = ((HomeActivity) getActivity()).getFragmentManager()
					.findFragmentByTag(
							HotelGenericFeedFragment.class.getSimpleName());
		} else if (fromRestaurant) {
			fragmentToHide = ((HomeActivity) getActivity()).getFragmentManager()
					.findFragmentByTag(
							RestaurantFragment.class.getSimpleName());
		} else {
			fragmentToHide = ((HomeActivity) getActivity()).getFragmentManager()
					.findFragmentByTag(FeedFragment.class.getSimpleName());
		}

		MenuFragment menuFragment = new MenuFragment();
		((HomeActivity) getActivity()).addFragmentHidingPrevious(menuFragment,
				fragmentToHide);
	}

	/**
	 * Three cases pass: room service with venue type "Room" and order type "0"; bar service with
	 * venue type "Bar" and order type "0"; or a non-empty order type other than "0" with takeout
	 * available. For example, a "Bar" venue with order type "2" passes only if takeout is
	 * available.
	 */
	private boolean isVenueEligible() {
		if ((app.getScannedRestaurant().isRoomServiceAvailable() && app.getScannedRestaurant().getVenueType().equalsIgnoreCase("Room"))
				&& userSession.getOrderTypeId().equalsIgnoreCase("0")) {
			return true;
		} else if ((app.getScannedRestaurant().isBarServiceAvailable() && app.getScannedRestaurant().getVenueType().equalsIgnoreCase("Bar"))
				&& userSession.getOrderTypeId().equalsIgnoreCase("0")) {
			return true;
		} else if ((!TextUtils.isEmpty(userSession.getOrderTypeId())
				&& !userSession.getOrderTypeId().equalsIgnoreCase("0"))
				&& app.getScannedRestaurant().isTakeoutAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Wires the views, reads the launcher flags, fills the month and year spinners and starts the
	 * country load. With a current two-digit year n, the year list is the placeholder followed by
	 * n through n+24.
	 */
	@Override
	protected void setupViews(View rootView) {
		app = (AldaLixApplication) getActivity().getApplicationContext();
		yearItems = new String[26];
		monthNames = getResources().getStringArray(R.array.array_of_month);
		((HomeActivity) getActivity()).hideBottomBar();
		((HomeActivity) getActivity()).hideMenuLayout();
		cardIcon = (ImageView) rootView
				.findViewById(R.id.fragment_add_card_img);

		TextView tvTitle = (TextView) rootView
				.findViewById(R.id.actionbar_tv_title);
		tvTitle.setText(getString(R.string.fragment_add_card));
		TextView continueAdd = (TextView) rootView
				.findViewById(R.id.fragment_add_card_tv_add);
		monthView = (TextView) rootView
				.findViewById(R.id.fragment_add_card_tv_month);
		yearView = (TextView) rootView
				.findViewById(R.id.fragment_add_card_tv_year);
		cardNumberField = (EditText) rootView
				.findViewById(R.id.fragment_add_card_ed_cardno);
		cvvField = (EditText) rootView
				.findViewById(R.id.fragment_add_card_ed_cvv);
		zipCodeField = (EditText) rootView
				.findViewById(R.id.fragment_add_card_ed_zip_code);
		monthSpinner = (Spinner) rootView
				.findViewById(R.id.fragment_edit_card_sp_month);
		countySpinner = (Spinner) rootView
				.findViewById(R.id.fragment_add_card_sp_county);
		yearSpinner = (Spinner) rootView
				.findViewById(R.id.fragment_edit_card_sp_year);
		userSession = new UserSession(getActivity());

		Bundle b = getArguments();
		if (b != null) {
			fromHotelGeneric = b.getBoolean("isFromHotelGenericToAddCard",
					false);
			fromRestaurant = b.getBoolean("isFromRestaurantToAddCard", false);
			fromFeed = b.getBoolean("isFromFeedToAddCard", false);
			fromScan = b.getBoolean("isFromScanToAddCard", false);
			takeOutClicked = b.getBoolean("isTakeOutClicked", false);
		}
		// Only ever set to true here. A session that already has a default card leaves the flag
		// false.
		if (TextUtils.isEmpty(userSession.getDefaultCardId())) {
			isFirstCard = true;
		}
		ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.row_country_spinner,
				R.id.country_spinner_tv_country_name, monthNames);
		monthSpinner.setAdapter(monthAdapter);
		monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the spinner's own selection callbacks from overwriting the placeholder
				// before the user has opened the picker.
				if (userPicking) {
					monthView.setText(monthNames[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		cardNumberField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onCardNumberChanged(s, start, count);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 2) {
					updateCardIcon(s);
				}
			}
		});
		// The current year as a two-digit number. The loop below increments it once per slot.
		int year = Integer.parseInt(new SimpleDateFormat("yy")
				.format(Calendar.getInstance().getTime()));

		yearItems[0] = getString(R.string.fragment_add_yy);
		yearItems[1] = String.valueOf(year);
		for (int i = 2; i < yearItems.length; i++) {
			yearItems[i] = String.valueOf(++year);
		}
		ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.row_country_spinner,
				R.id.country_spinner_tv_country_name, yearItems);
		yearSpinner.setAdapter(yearAdapter);
		yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (userPicking) {
					yearView.setText(yearItems[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		startLoadCountries();

		monthView.setOnClickListener(this);
		yearView.setOnClickListener(this);
		continueAdd.setOnClickListener(this);
	}

	/**
	 * The keyboard is hidden first. Clicks less than 1000 ms after the last accepted click are
	 * ignored, and only accepted clicks update lastClickTime. For example, clicks at 5000, 5600
	 * and 6000 ms: the first and third run, the second is dropped.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		AppUtils.hideKeyboard(getActivity(), v);
		if ((SystemClock.elapsedRealtime() - lastClickTime) >= 1000) {
			lastClickTime = SystemClock.elapsedRealtime();
			switch (v.getId()) {
			case R.id.fragment_add_card_tv_month:
				monthSpinner.performClick();
				// Set after opening the picker, so the next selection callback writes the chosen
				// value into the text view.
				userPicking = true;
				break;
			case R.id.fragment_add_card_tv_year:
				yearSpinner.performClick();
				userPicking = true;
				break;
			case R.id.fragment_add_card_tv_add:
				validateAndSubmit();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Only inflates the layout. The views are looked up and wired in setupViews.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_card, container,
				false);
		return rootView;
	}

	/**
	 * Loads the country list used by the country spinner and by validateAndSubmit.
	 */
	private class LoadCountriesTask extends AsyncTask<Void, Void, Void> {
		private CountryListApi countriesApi;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Every exception is caught, so onPostExecute always runs and reads the API object's
			// status.
			try {

				countriesApi = new CountryListApi(getActivity());
				countriesApi.fetchCountries();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// UI work is skipped once the activity is destroyed, since the dialogs and adapter
			// need a live activity.
			if (!getActivity().isDestroyed()) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (!isCancelled()) {
					// Status 1 means success: the countries replace the list and become the
					// spinner's adapter. Any other status shows the server message.
					if (countriesApi.getStatusCode() == 1) {

						countries = countriesApi.getCountries();
						CountrySpinnerAdapter countryAdapter = new CountrySpinnerAdapter(
								getActivity(), R.layout.row_country_spinner,
								countries, false);
						countySpinner.setAdapter(countryAdapter);
					} else {
						AppUtils.showAlertDialog(getActivity(),
								getString(R.string.app_name),
								countriesApi.getMessage());

					}
				}
			}
		}

	}

	/**
	 * Sends the form snapshot and isFirstCard to the card-saving API.
	 */
	private class AddCardTask extends AsyncTask<Void, Void, Void> {

		private CardSaver addCardApi;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... v) {
			try {
				addCardApi = new CardSaver(getActivity());
				addCardApi.save(cardNumber, expiryMonth, expiryYear, countyId,
						cvv, zipCode, isFirstCard);
			} catch (Exception e) {
				e.printStackTrace();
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

				if (!isCancelled()) {
					// Success needs status 1 and an empty error message. Only then is the new card
					// id kept in saveToken and the verify step started.
					if (addCardApi.getStatus() == 1) {
						if(TextUtils.isEmpty(addCardApi.getErrorMessage())){
							saveToken = addCardApi.getCardId();
							startVerifyCard();
						}else{
							AppUtils.showAlertDialog(getActivity(),
									getString(R.string.app_name),
									addCardApi.getErrorMessage());
						}

					} else {
						AppUtils.showAlertDialog(getActivity(),
								getString(R.string.app_name),
								addCardApi.getMessage());
					}
				}
			}
		}

	}

	/**
	 * Fetches the newly added card back by saveToken. A status of 1 moves on to making it the
	 * default.
	 */
	private class VerifyCardTask extends AsyncTask<Void, Void, Void> {

		private StripeCardListApi verifyApi;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... v) {
			try {
				verifyApi = new StripeCardListApi(getActivity());
				verifyApi.fetchCard(saveToken);
			} catch (Exception e) {
				e.printStackTrace();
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

				if (!isCancelled()) {
					if (verifyApi.getStatusCode() == 1) {
						startSaveCard();
					} else {
						AppUtils.showAlertDialog(getActivity(),
								getString(R.string.app_name),
								verifyApi.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Makes the new card the default, which is the last step of the add chain.
	 */
	private class SaveCardTask extends AsyncTask<Void, Void, Void> {

		private DefaultCard saveCardApi;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... v) {
			try {
				saveCardApi = new DefaultCard(getActivity());
				saveCardApi.changeDefaultCard(saveToken);
			} catch (Exception e) {
				e.printStackTrace();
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

				if (!isCancelled()) {
					if (saveCardApi.getSuccess() == 1) {
						// A first card, or a launch from any screen with a flag set, gets the
						// dialog whose OK continues the flow. Otherwise the alert simply pops back
						// to the previous screen.
						if (isFirstCard || fromFeed || fromRestaurant
								|| fromScan || fromHotelGeneric) {
							showMessageDialog(
									getActivity(),
									getString(R.string.alert_eatoutwith_title),
									getString(R.string.alert_fragement_add_card_success));
						} else {
							AppUtils.showAlertAndPopBack(
									getActivity(),
									getString(R.string.alert_eatoutwith_title),
									getString(R.string.alert_fragement_add_card_success));
						}
					} else {
						AppUtils.showAlertDialog(getActivity(),
								getString(R.string.app_name),
								saveCardApi.getMessage());
					}
				}
			}
		}

	}

	/**
	 * Public, unlike the other start methods, and also reached from VerifyCardTask on success.
	 */
	public void startSaveCard() {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			if (saveCardTask != null
					&& saveCardTask.getStatus() == AsyncTask.Status.PENDING) {
				saveCardTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (saveCardTask == null
					|| saveCardTask.getStatus() == AsyncTask.Status.FINISHED) {
				saveCardTask = new SaveCardTask();
				saveCardTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			AppUtils.showAlertDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.alert_no_internet));
		}
	}

	/**
	 * Fetches the user's cards. A status of 1 with no card shows nothing and does not navigate.
	 */
	private class CheckSessionTask extends AsyncTask<Void, Void, Void> {

		private StripeCardFetcher sessionApi;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... v) {
			try {
				sessionApi = new StripeCardFetcher(getActivity());
				sessionApi.fetchCards();
			} catch (Exception e) {
				e.printStackTrace();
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

				if (!isCancelled()) {
					if (sessionApi.getStatusCode() == 1) {
						if (sessionApi.getHasCard()) {
							navigateAfterAdd();
						}
					} else {
						AppUtils.showAlertDialog(getActivity(),
								getString(R.string.app_name),
								sessionApi.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Loads the venue profile with its takeout hours. openNow comes from the constructor.
	 */
	private class LoadHoursTask extends AsyncTask<String, Void, Void> {

		private RestaurantProfile hoursApi;

		private boolean openNow;

		public LoadHoursTask(boolean takeoutClicked){
			openNow = takeoutClicked;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(String... v) {
			try {
				hoursApi = new RestaurantProfile(getActivity());
				hoursApi.fetchProfile();

			} catch (Exception e) {
				e.printStackTrace();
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

				if (!isCancelled()) {
					// A successful response while openNow is false shows nothing. A failed
					// response shows the server message whatever the flag.
					if (hoursApi.getSuccess() == 1 && openNow) {
						openingHours = new ArrayList<OpeningHour>();
						openingHours.addAll(hoursApi.getTakeoutHours());
						venueInfo = hoursApi.getRestaurant();
						// Takeout must be enabled and both the open status and the takeout status
						// must equal "Open", ignoring case, before today's hours are checked.
						if (venueInfo.isTakeoutEnabled() && venueInfo.getOpenStatus().equalsIgnoreCase("Open") && venueInfo.getTakeoutStatus().equalsIgnoreCase("Open")) {
							checkTodayHours();
						} else {
							AppUtils.showAlertDialog(
									getActivity(),
									getString(R.string.alert_eatoutwith_title),
									getString(R.string.alert_menu_takout_not_taking_order_in_takeout));
						}
					} else if (hoursApi.getSuccess() != 1) {
						AppUtils.showAlertDialog(getActivity(),
								getString(R.string.app_name), hoursApi.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Validates the scanned table, then decides whether the user can go on to the menu.
	 */
	private class ValidateVenueTask extends AsyncTask<String, Void, Void> {

		private TableScan venueApi;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = AppUtils.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				// With four or more parameters the fourth is passed as the user id. With two or
				// three, an empty string takes its place.
				if (arg0.length > 3) {
					venueApi = new TableScan(getActivity());
					venueApi.scanTable(arg0[0], arg0[1], arg0[2], arg0[3]);
				} else if (arg0.length > 1) {
					venueApi = new TableScan(getActivity());
					venueApi.scanTable(arg0[0], arg0[1], arg0[2], "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		private final int firstIndex = 0;
		private final int secondIndex = 1;
		private final int thirdIndex = 2;
		private final int fourthIndex = 3;

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!getActivity().isDestroyed()) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				if (!isCancelled()) {
					if (venueApi.getSuccess() == 1) {
						// The venue is rejected if either its today status or its takeout hours status
						// equals the closed-now text. The comparison ignores case.
						if (!venueApi
								.getRestaurant()
								.getTodayStatus()
								.equalsIgnoreCase(
										getActivity().getString(
												R.string.closed_now))
								&& !venueApi
										.getRestaurant()
										.getTakeoutHoursStatus()
										.equalsIgnoreCase(
												getActivity().getString(
														R.string.closed_now))) {
							// An eligible venue with a default card goes on to the card check. An
							// eligible venue without a default card shows nothing.
							if (isVenueEligible()) {
								if (!TextUtils.isEmpty(userSession.getDefaultCardId())) {
									startCheckSession();
								}
							} else {
								AppUtils.showAlertAndPopBack(
										getActivity(),
										getString(R.string.app_name),
										getString(R.string.str_sorry_venue_not_surving));
							}

						} else {
							AppUtils.showAlertAndPopBack(
									getActivity(),
									getString(R.string.app_name),
									getString(R.string.str_sorry_venue_not_surving));
						}

					} else {
						// A failure message containing "fail." in any case shows the verify-table
						// alert instead of the server's own text. Both branches pop back.
						if (venueApi.getMessage().toLowerCase()
								.contains("Fail.".toLowerCase())) {
							AppUtils.showAlertAndPopBack(
									getActivity(),
									getString(R.string.app_name),
									getResources().getString(
											R.string.alert_verify_table_id));
						} else {
							AppUtils.showAlertAndPopBack(getActivity(),
									getString(R.string.app_name),
									venueApi.getMessage());

						}
					}
				}
			}
		}

	}

	/**
	 * Only RUNNING tasks are cancelled. A PENDING task stays as it is, and the shared dialog is
	 * dismissed last.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (saveCardTask != null
				&& saveCardTask.getStatus() == AsyncTask.Status.RUNNING) {
			saveCardTask.cancel(true);
		}
		if (verifyCardTask != null
				&& verifyCardTask.getStatus() == AsyncTask.Status.RUNNING) {
			verifyCardTask.cancel(true);
		}
		if (addCardTask != null && addCardTask.getStatus() == AsyncTask.Status.RUNNING) {
			addCardTask.cancel(true);
		}
		if (loadCountriesTask != null
				&& loadCountriesTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadCountriesTask.cancel(true);
		}
		if (checkSessionTask != null
				&& checkSessionTask.getStatus() == AsyncTask.Status.RUNNING) {
			checkSessionTask.cancel(true);
		}
		if (hoursTask != null && hoursTask.getStatus() == AsyncTask.Status.RUNNING) {
			hoursTask.cancel(true);
		}
		if (validateVenueTask != null
				&& validateVenueTask.getStatus() == AsyncTask.Status.RUNNING) {
			validateVenueTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds a non-cancelable dialog, falls back to a generic message when the given one is empty,
	 * and shows it only if the activity is not finishing.
	 */
	public void showMessageDialog(Context context, String title, String message) {
		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setTitle(title);
		alert.setCancelable(false);
		if (TextUtils.isEmpty(message)) {
			alert.setMessage(context
					.getString(R.string.alert_something_went_wrong));
		} else {
			alert.setMessage(message);
		}
		alert.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// If the card list is on the back stack, the inclusive pop removes it and
						// everything above it, this fragment included.
						if (getFragmentManager().findFragmentByTag(
								CardListFragment.class.getSimpleName()) != null) {
							getFragmentManager().popBackStack(
									CardListFragment.class.getSimpleName(),
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
						} else {
							// Scan, feed and restaurant launches with a non-empty order type other
							// than "0" validate the venue. With order type "0" or none,
							// takeOutClicked chooses the hours check over venue validation.
							if (fromScan || fromFeed || fromRestaurant) {
								if (!TextUtils.isEmpty(userSession.getOrderTypeId())
										&& !userSession.getOrderTypeId().equalsIgnoreCase(
												"0")) {
									validateVenue(userSession.getTableId(),
											userSession.getTableKey(),userSession.getTableUserId());
								} else {
									if(takeOutClicked){
										loadRestaurantHours(true);
									}else{
									validateVenue(userSession.getTableId(),
											userSession.getTableKey(),userSession.getTableUserId());
									}
								}
							} else if (fromHotelGeneric) {
								// A hotel-generic launch goes straight to the card check. Any
								// other launch falls through to the takeout hours check.
								startCheckSession();
							} else {
								loadRestaurantHours(true);
							}
						}
					}
				});

		if (!((Activity) context).isFinishing()) {
			alert.show();
		}
	}
}
