/*
 * Shows a list of nearby restaurants and turns scanned codes into an order setup that leads to the
 * menu or the add-card screen. The list comes from HotelListTask, which reads the stored latitude
 * and longitude and fills the list the adapter already holds. Each network call follows one
 * pattern: check connectivity, run a task still pending, build a new one only when none exists or
 * the last one finished, and do nothing while one is running. A scan goes onCodeScanned →
 * OrderTypeDialog → processScannedCode, then on to a background lookup or a room-number dialog.
 * Those steps share session, application, scannedCode, qrParts, isDineIn and the canShowAlert flag
 * that keeps showAlert dialogs from stacking.
 */
package com.aldalix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.Common.GpsTracker;
import com.aldalix.AldaLixApplication;
import com.aldalix.adapter.FeedAdapter;
import com.aldalix.model.OpeningHour;
import com.aldalix.model.Restaurant;
import com.aldalix.model.RestaurantInfo;
import com.aldalix.media.OrderTypeDialog;
import com.aldalix.network.RestaurantFeedApi;
import com.aldalix.tasks.CardUpdateTask;
import com.aldalix.tasks.RestaurantProfileTask;
import com.aldalix.tasks.RestaurantListTask;
import com.aldalix.tasks.CardCheckTask;
import com.aldalix.tasks.TableLookupTask;
import com.aldalix.tasks.VenueStatusTask;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FeedFragment extends ActionBarFragment {
    private ListView hotelList;
    private ArrayList<RestaurantInfo> hotelItems;
    private FeedAdapter adapter;
    private ProgressDialog progressDialog;
    private HotelListTask hotelListTask;
    private CheckBox flashLightBox;
    private GpsTracker location;
    private AldaLixApplication application;
    private UserSession session;
    private String tag = this.getClass().getSimpleName();
    private VenueStatusTask restaurantTask;
    private TableLookupTask verifyTask;
    private String[] qrParts;
    private String restaurantName;
    private RestaurantListTask qrLookupTask;
    private CardUpdateTask orderTask;
    private RestaurantProfileTask loadTask;
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1. Calendar.SUNDAY is 1, so Sunday maps to index 0 and
     * Monday (2) maps to "MONDAY".
     */
    private String[] dayNames = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
    public ArrayList<OpeningHour> openingHours;
    public boolean isTakeOut;
    public Restaurant hotel;
    /**
     * Set together by checkOpeningHours. All three are parsed from bare "HH:mm" strings, so they
     * share one calendar day and comparing them compares only the time of day.
     */
    private Date closeTime, openTime, currentTime;
    final String timePattern = "HH:mm";
    /**
     * Lenient by default, so "24:00" parses to midnight of the following day instead of failing.
     */
    private SimpleDateFormat timeFormatter = new SimpleDateFormat(timePattern, Locale.US);
    public String scannedCode;
    private CardCheckTask cardsTask;

    /**
     * Filled by refreshWithLocation or loadWithDefaultLocation before a list load, and also sent
     * with fetchByCode. They stay empty strings until one of those runs.
     */
    private String latitude = "", longitude = "";
    /**
     * Moves forward in onClick only when at least 1000 ms have passed since the last recorded
     * click.
     */
    private long lastClickTime = 0;
    private boolean isDineIn;
    /**
     * Cleared by showAlert and set again by its OK button, or by the room dialog's cancel or
     * empty-input paths. While it is false, the gated no-internet alerts are skipped.
     */
    private boolean canShowAlert = true;

    /**
     * Defaults to takeout. isTakeOut picks the branch in toggleOrderType and openAddCardScreen.
     */
    public FeedFragment() {
        isTakeOut = true;
        isDineIn = false;
    }

    /**
     * DateFormat.parse reads from the start of the string and may stop before the end, so trailing
     * text such as " PM" is ignored. On a ParseException the result is Date(0) rather than an
     * exception.
     */
    private Date parseTime(String timeStr) {
        Date date;
        try {
            date = timeFormatter.parse(timeStr);
        } catch (ParseException e) {
            date = new Date(0);
        }
        return date;
    }

    /**
     * Looks up the id from a hotel-prefixed scan with a TableLookupTask that is given this
     * fragment.
     */
    private void verifyCode(String hotelId) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            // AsyncTask runs only once. A PENDING task was built but never started, so it is run
            // now; a FINISHED one can't be rerun and is replaced; a RUNNING one matches neither
            // branch and the request is dropped.
            if (verifyTask != null && verifyTask.getStatus() == AsyncTask.Status.PENDING) {
                verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hotelId);
            } else if (verifyTask == null || verifyTask.getStatus() == AsyncTask.Status.FINISHED) {
                verifyTask = new TableLookupTask(getActivity(), this);
                verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hotelId);
            }
        } else {
            // Gated so that repeated offline attempts don't open a second dialog while one is
            // waiting for OK.
            if (canShowAlert)
                showAlert(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * location must already be set; onResume creates it just before calling here. A new empty list
     * and adapter replace the old ones before the load starts.
     */
    private void refreshWithLocation() {
        AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        // HotelListTask fills this same list in place and then notifies the adapter, so the
        // adapter and the field must share this list.
        hotelItems = new ArrayList<>();
        adapter = new FeedAdapter(getActivity(), hotelItems, this, false, false);
        hotelList.setAdapter(adapter);
        loadHotelList();
    }

    /**
     * Only when real-time messaging is enabled: drops every subscription and subscribes to a
     * channel named hotel code, underscore, room id. For example, hotel code "A1" and room id "7"
     * give "A1_7", which is also stored as the last channel.
     */
    private void syncOrderSession() {
        if (application.isPubnubEnabled()) {
            application.getPubnub().unsubscribeAll();
            application.setLastChannel(session.getHotelCode() + "_" + session.getRoomId());
            application.subscribeChannel(getActivity(), application.getLastChannel());
        }
    }

    /**
     * The same default string resource serves as both latitude and longitude.
     */
    private void loadWithDefaultLocation() {
        latitude = getString(R.string.str_default_latlong);
        longitude = getString(R.string.str_default_latlong);
        hotelItems = new ArrayList<>();
        adapter = new FeedAdapter(getActivity(), hotelItems, this, false, false);
        hotelList.setAdapter(adapter);
        loadHotelList();
    }

    /**
     * The offline alert here goes through AppUtils and ignores canShowAlert.
     */
    private void loadHotelList() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (hotelListTask != null && hotelListTask.getStatus() == AsyncTask.Status.PENDING) {
                hotelListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (hotelListTask == null || hotelListTask.getStatus() == AsyncTask.Status.FINISHED) {
                hotelListTask = new HotelListTask();
                hotelListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * A table id other than "" or "0" means a table is bound. That table is cleared and the type
     * comes from isTakeOut, with session takeout set false. With no table, the type comes from the
     * scanned restaurant and session takeout is set true. Either way, browse mode resets to 0,
     * cached rewards are invalidated, the cart is cleared, messaging is re-subscribed and
     * MenuFragment opens over this fragment.
     */
    public void toggleOrderType() {
        if (!TextUtils.isEmpty(session.getTableId()) && !session.getTableId().equalsIgnoreCase("0")) {
            session.setTableId("");
            application.setMenuBrowseMode(0);
            if (isTakeOut) {
                //takeout
                application.setRestaurantType(getString(R.string.restaurant_type_takeout));
            } else {
                //dine in
                application.setRestaurantType(getString(R.string.restaurant_type_dine_in));
            }
            session.setTakeOut(false);
            ((HomeActivity) getActivity()).rewardsCached = false;
            ((HomeActivity) getActivity()).clearCart();
        } else {
            ((HomeActivity) getActivity()).clearCart();
            application.setMenuBrowseMode(0);
            // A type name of "Room" (any case) becomes the dine-in type; any other name is used as
            // is. getScannedRestaurant must be non-null here.
            application.setRestaurantType(application.getScannedRestaurant().getTypeName().equalsIgnoreCase("Room") ?
                    getString(R.string.restaurant_type_dine_in) : application.getScannedRestaurant().getTypeName());
            session.setTakeOut(true);
            ((HomeActivity) getActivity()).rewardsCached = false;
        }

        syncOrderSession();
        MenuFragment fragment = new MenuFragment();
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
    }

    /**
     * An empty or null message falls back to a generic error text. The dialog can't be cancelled,
     * so only OK closes it and sets canShowAlert again.
     */
    public void showAlert(Context context, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setCancelable(false);
        if (TextUtils.isEmpty(message)) {
            dialog.setMessage(context.getString(R.string.alert_something_went_wrong));
        } else {
            dialog.setMessage(message);
        }
        canShowAlert = false;

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                canShowAlert = true;
                dialogInterface.dismiss();
            }
        });
        // context is cast to Activity, so callers must pass one. A finishing activity gets no
        // dialog.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Builds openingHours, application and session here, so methods that use them depend on this
     * having run. It also hides the flash checkbox and sets the title from the app settings.
     */
    @Override
    protected void setupViews(View view) {
        openingHours = new ArrayList<>();
        application = (AldaLixApplication) getActivity().getApplicationContext();
        flashLightBox = (CheckBox) view.findViewById(R.id.actionbar_cb_flash_light);
        flashLightBox.setVisibility(View.INVISIBLE);
        hotelList = (ListView) view.findViewById(R.id.fragment_feed_lv_hotel);
        session = new UserSession(getActivity());
        ((HomeActivity) getActivity()).hideMenuLayout();
        ((HomeActivity) getActivity()).showBottomBar();
        TextView textView = (TextView) view.findViewById(R.id.actionbar_tv_title);
        textView.setText(application.getAppSettings().getTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container.
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    /**
     * Passes the code with the stored coordinates; the lookup uses whatever latitude and longitude
     * the last list load set.
     */
    public void fetchByCode(String tableCode) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (qrLookupTask != null && qrLookupTask.getStatus() == AsyncTask.Status.PENDING) {
                qrLookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tableCode, String.valueOf(latitude), String.valueOf(longitude));
            } else if (qrLookupTask == null || qrLookupTask.getStatus() == AsyncTask.Status.FINISHED) {
                qrLookupTask = new RestaurantListTask(getActivity(), this);
                qrLookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tableCode, String.valueOf(latitude), String.valueOf(longitude));
            }
        } else {
            if (canShowAlert)
                showAlert(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * The task receives hotelId, roomId, orderCode, a different order from this method's own
     * parameters.
     */
    public void fetchTableInfo(String orderCode, String hotelId, String roomId) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (orderTask != null && orderTask.getStatus() == AsyncTask.Status.PENDING) {
                orderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hotelId, roomId, orderCode);
            } else if (orderTask == null || orderTask.getStatus() == AsyncTask.Status.FINISHED) {
                orderTask = new CardUpdateTask(getActivity(), this);
                orderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hotelId, roomId, orderCode);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * The room id is sent as a fourth argument only when it is non-empty. Otherwise the task gets
     * three arguments: venue, table and mode.
     */
    public void fetchRestaurant(String venueId, String tableId, String roomId, String mode) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (restaurantTask != null && restaurantTask.getStatus() == AsyncTask.Status.PENDING) {
                if (TextUtils.isEmpty(roomId)) {
                    restaurantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, venueId, tableId, mode);
                } else
                    restaurantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, venueId, tableId, mode, roomId);
            } else if (restaurantTask == null || restaurantTask.getStatus() == AsyncTask.Status.FINISHED) {
                restaurantTask = new VenueStatusTask(getActivity(), this);
                if (TextUtils.isEmpty(roomId))
                    restaurantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, venueId, tableId, mode);
                else
                    restaurantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, venueId, tableId, mode, roomId);
            }
        } else {
            if (canShowAlert)
                showAlert(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * Clears the room id and records the dine-in choice that loadPaymentCards later reads. The
     * flag goes into a new task's constructor, so a reused pending task keeps the flag it was
     * built with.
     */
    public void loadFeed(boolean isDineIn) {
        session.setRoomId("");
        this.isDineIn = isDineIn;
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.PENDING) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new RestaurantProfileTask(getActivity(), this, isDineIn);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * Uses the device's current day but the restaurant's reported current time in
     * checkOpeningHours. For example, a Wednesday gives DAY_OF_WEEK 4 and matches entries named
     * "WEDNESDAY".
     */
    public void checkTodayHours() {
        Calendar c = Calendar.getInstance();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // firstIndex and lastIndex span every entry for today. firstIndex stays -1 when no entry
        // matches today, and such a day is taken as closed.
        int firstIndex = -1, lastIndex = 0;
        // The walk in checkOpeningHours visits every index from firstIndex to lastIndex, so
        // entries of other days lying between them are checked too.
        for (int i = 0; i < openingHours.size(); i++) {
            if (openingHours.get(i).getDay().toUpperCase().equalsIgnoreCase(this.dayNames[dayOfWeek - 1])) {
                if (firstIndex == -1)
                    firstIndex = i;
                lastIndex = i;
            }
        }
        // Only the first of today's entries is checked for a "close" marker in its open time.
        if (firstIndex == -1 || openingHours.get(firstIndex).getOpenTime().toLowerCase().contains("close"))
            AppUtils.showAlertDialog(getActivity(), getString(R.string.alert_eatoutwith_title), getString(R.string.alert_menu_takout_not_taking_order_in_takeout));
        else {
            checkOpeningHours(openingHours.get(firstIndex).getOpenTime(), openingHours.get(firstIndex).getCloseTime(), firstIndex, lastIndex);
        }
    }

    //processing restaurant open hours and make the decision
    private void checkOpeningHours(String openHours, String closeHours, int index, int lastIndex) {
        // the AM/PM suffix is checked on the original value, the hour arithmetic on the stripped one
        String openTime24 = openHours.substring(0, openHours.lastIndexOf(' '));
        openTime24 = openTime24.trim();
        // The raw value must contain a space, or the substring above throws
        // StringIndexOutOfBoundsException. "9:30 PM" strips to "9:30" and gains 12 hours to give
        // "21:30". "12:15 PM" keeps its hour. Exactly "12:00 AM" becomes "00:00".
        if (!openHours.equalsIgnoreCase("12:00 AM")) {
            if (openHours.toLowerCase().contains("pm")) {
                String hour = openTime24.split(":")[0];
                String min = openTime24.split(":")[1];
                if (!hour.startsWith("12"))
                    openTime24 = String.valueOf(Integer.valueOf(hour) + 12) + ":" + min;
            }
        } else {
            openTime24 = "00:00";
        }

        // Same conversion as the opening time, for example "11:00 PM" to "23:00".
        String closeTime24 = closeHours.substring(0, closeHours.lastIndexOf(' '));
        closeTime24 = closeTime24.trim();
        // A closing time of exactly "12:00 AM" is midnight at the end of the day: the lenient HH:mm
        // parse reads "24:00" as the following midnight, after every time of the day.
        if (closeHours.equalsIgnoreCase("12:00 AM")) {
            closeTime24 = "24:00";
        } else if (closeHours.toLowerCase().contains("pm")) {
            String hour = closeTime24.split(":")[0];
            String min = closeTime24.split(":")[1];
            if (!hour.startsWith("12"))
                closeTime24 = String.valueOf(Integer.valueOf(hour) + 12) + ":" + min;
        }

        // The current time keeps its suffix, so "7:30 PM" becomes "19:30 PM"; parsing reads from
        // the start of the string and stops after "HH:mm", so the trailing " PM" is ignored.
        // "12:10 AM", just after midnight, becomes "00:10 AM".
        String currenntTime = hotel.getCurrentTime();
        currenntTime = currenntTime.trim();
        if (currenntTime.toLowerCase().contains("pm")) {
            String hour = currenntTime.split(":")[0];
            String min = currenntTime.split(":")[1];
            if (!hour.startsWith("12"))
                currenntTime = String.valueOf(Integer.valueOf(hour) + 12) + ":" + min;
        } else if (currenntTime.toLowerCase().contains("am") && currenntTime.startsWith("12")) {
            currenntTime = "00" + currenntTime.substring(2);
        }
        // All three strings become times on one day, so the checks below compare time of day only.
        currentTime = parseTime(currenntTime);
        openTime = parseTime(openTime24);
        closeTime = parseTime(closeTime24);
        // Both bounds count as open: a current time equal to the opening or closing time passes.
        // Only a range whose open time is before its close time can match the strict test below.
        if (openTime.equals(currentTime) || closeTime.equals(currentTime)) {
            // Ordering needs a saved card token; without one, the user is told no card has been
            // added.
            if (TextUtils.isEmpty(session.getCardToken())) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.alert_eatoutwith_title),
                        getString(R.string.alert_you_have_not_added_any_card));
            } else {
                loadPaymentCards();
            }
        } else if ((openTime.before(currentTime) && closeTime.after(currentTime))) {
            if (TextUtils.isEmpty(session.getCardToken())) {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.alert_eatoutwith_title),
                        getString(R.string.alert_you_have_not_added_any_card));
            } else {
                loadPaymentCards();
            }
        } else {
            // Steps to the next entry by recursion until lastIndex. For example, today's ranges
            // "11:00 AM"–"2:00 PM" and "5:00 PM"–"10:00 PM" at "3:00 PM" give 15:00, which fails
            // 11:00–14:00 and then 17:00–22:00, so the not-taking-orders alert shows.
            if (index != lastIndex) {
                index++;
                checkOpeningHours(openingHours.get(index).getOpenTime(), openingHours.get(index).getCloseTime(), index, lastIndex);
            } else {
                AppUtils.showAlertDialog(getActivity(), getString(R.string.alert_eatoutwith_title), getString(R.string.alert_menu_takout_not_taking_order_in_takeout));
            }
        }
    }

    /**
     * An empty hotelName means a generic restaurant scan: the description shows text, and the
     * input is a room id for fetchRestaurant. A non-empty hotelName means a hotel: the input is a
     * room number, followed by a code lookup, the add-card screen or a card check.
     */
    public void showEnterHotelIdDialog(final Context context, final String hotelName, String text) {
        final Dialog dialog = new Dialog(context, R.style.Theme_AlertDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_enter_hotel_id);
        TextView tvDescription = (TextView) dialog.findViewById(R.id.dialog_enter_hotel_tv_hotel_name);
        if (!TextUtils.isEmpty(hotelName)) {
            tvDescription.setText(getString(R.string.alert_enter_room_number_of_your_hotel_name, hotelName));
        } else {
            tvDescription.setText(text);
        }

        final EditText hotelInput = (EditText) dialog.findViewById(R.id.dialog_enter_hotel_edt_hotel);

        TextView tvOK = (TextView) dialog.findViewById(R.id.dialog_enter_hotel_tv_ok);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.dialog_enter_hotel_tv_cancel);

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Earlier room values are cleared first, so an empty entry leaves the session with
                // no room.
                session.setRoomNumber("");
                session.setRoomId("");
                String roomId = hotelInput.getText().toString().trim();
                dialog.cancel();
                if (TextUtils.isEmpty(hotelName)) {
                    if (TextUtils.isEmpty(roomId)) {
                        canShowAlert = true;
                        dialog.dismiss();
                    } else {
                        session.setRoomId(roomId);
                        // The stored hotel id goes in as the venue and the session's venue id as
                        // the table, with the generic mode string.
                        fetchRestaurant(session.getHotelId(), session.getVenueId(), roomId, getString(R.string.str_generic));
                    }
                } else {
                    if (TextUtils.isEmpty(roomId)) {
                        canShowAlert = true;
                        dialog.dismiss();
                    } else {
                        session.setRoomNumber(roomId);
                        // qrParts is set only by processScannedCode, so this path depends on a
                        // scan having been split first.
                        if (qrParts[0] != null) {
                            fetchByCode(session.getTableId());
                        } else if (TextUtils.isEmpty(session.getCardToken())) {
                            application.setQrCodeType(getString(R.string.str_square));
                            openAddCardScreen();
                        } else {
                            loadPaymentCards();
                        }
                    }
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canShowAlert = true;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The third argument is stored as the session's order code. A non-empty tag opens
     * OrderTypeDialog with this fragment as its host.
     */
    public void onCodeScanned(String orderTag, String venueName, String hotelID) {
        session.setOrderCode(hotelID);
        scannedCode = orderTag;
        restaurantName = venueName;
        if (TextUtils.isEmpty(scannedCode)) {
            showAlert(getActivity(), getString(R.string.app_name), getString(R.string.str_sorry_you_try_outside));
        } else {
            OrderTypeDialog mediaDialog = new OrderTypeDialog();
            mediaDialog.setHostFragment(this);
            mediaDialog.show(getFragmentManager(), OrderTypeDialog.class.getSimpleName());
        }
    }

    /**
     * Records the dine-in choice for later card checks. A code with no "-" does nothing. A hotel
     * prefix stores the part after the first "-" and verifies it. A generic prefix needs a second
     * part and then asks for a room id. Any other dashed code is used whole as both hotel id and
     * table id, in square mode.
     */
    public void processScannedCode(boolean isDineIn) {
        this.isDineIn = isDineIn;
        if (!TextUtils.isEmpty(scannedCode)) {
            if (scannedCode.contains("-")) {
                qrParts = scannedCode.split("-");
                if (qrParts[0].equalsIgnoreCase(getString(R.string.str_hotel_generic))) {
                    session.setHotelId(qrParts[1]);
                    verifyCode(qrParts[1]);
                } else if (qrParts[0].equalsIgnoreCase(getString(R.string.str_generic_cap))) {
                    // Gives the same result as qrParts. String.split drops trailing empty strings,
                    // so a code ending in "-" yields one element and reaches the verify-code
                    // alert.
                    String[] array = scannedCode.split("-");
                    if (array.length > 1) {
                        session.setHotelId(array[1]);
                        showEnterHotelIdDialog(getActivity(), "", getString(R.string.str_restaurnat_table_id, restaurantName));
                    } else {
                        showAlert(getActivity(), getString(R.string.app_name), getString(R.string.str_please_verify_qr_code_and_try_agian));
                    }
                } else {
                    session.setHotelId(scannedCode);
                    fetchRestaurant(session.getHotelId(), scannedCode, "", getString(R.string.str_square));
                }
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getResources().getString(R.string.alert_enter_table_id));
        }
    }

    /**
     * Resets the session for takeout with hotel id "0" and no table, then opens the menu.
     * Messaging is re-subscribed after the menu fragment is added, the reverse of
     * toggleOrderType's order.
     */
    public void startTakeout() {
        ((HomeActivity) getActivity()).rewardsCached = false;
        ((HomeActivity) getActivity()).clearCart();
        this.session.setScanMode(false);
        this.session.setTableId("");
        this.application.setMenuBrowseMode(0);
        this.application.setRestaurantType(getString(R.string.restaurant_type_takeout));
        this.session.setRestaurantName(restaurantName);
        this.session.setTakeOut(false);
        this.session.setHotelId("0");
        MenuFragment fragment = new MenuFragment();
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
        syncOrderSession();
    }

    /**
     * Reached from checkOpeningHours and from the hotel room dialog once a card token is known or
     * needed.
     */
    public void loadPaymentCards() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (cardsTask != null && cardsTask.getStatus() == AsyncTask.Status.PENDING) {
                cardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (cardsTask == null || cardsTask.getStatus() == AsyncTask.Status.FINISHED) {
                // The dine-in choice made in loadFeed or processScannedCode decides the
                // CardCheckTask mode when a new task is built.
                if (isDineIn)
                    cardsTask = new CardCheckTask(getActivity(), this, true);
                else
                    cardsTask = new CardCheckTask(getActivity(), this, false);
                cardsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_no_internet));
        }
    }

    /**
     * Takeout sets hotel id "0" and session takeout false, while dine-in sets session takeout
     * true. Both paths pass the same two true flags to AddCardFragment.
     */
    public void openAddCardScreen() {
        application.setMenuBrowseMode(0);
        if (this.isTakeOut) {
            this.application.setRestaurantType(getString(R.string.restaurant_type_takeout));
            this.session.setHotelId("0");
            this.session.setTakeOut(false);
        } else {
            this.application.setRestaurantType(getString(R.string.restaurant_type_dine_in));
            this.session.setTakeOut(true);
        }
        this.session.setRestaurantName(restaurantName);
        ((HomeActivity) getActivity()).rewardsCached = false;
        ((HomeActivity) getActivity()).clearCart();
        AddCardFragment fragment = new AddCardFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFromFeedToAddCard", true);
        args.putBoolean("isTakeOutClicked", true);
        fragment.setArguments(args);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Every click hides the keyboard. For example, clicks at 5000 ms and 5600 ms of elapsed time
     * leave lastClickTime at 5000, because the second came within 1000 ms.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.hideKeyboard(getActivity(), v);
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L) {
            lastClickTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Only a RUNNING list task is cancelled. Its onPostExecute then skips the list update, and the
     * progress dialog and the adapter's pending work are closed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (hotelListTask != null && hotelListTask.getStatus() == AsyncTask.Status.RUNNING) {
            hotelListTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (adapter != null) {
            adapter.cancelPending();
        }
    }

    /**
     * On becoming visible, a new tracker is created. Either availability result leads to
     * loadHotelList, which uses the coordinates already stored, not this tracker's.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            location = new GpsTracker(getActivity());
            flashLightBox.setVisibility(View.GONE);
            ((HomeActivity) getActivity()).hideMenuLayout();
            ((HomeActivity) getActivity()).showBottomBar();
            if (location.getLocationAvailable()) {
                loadHotelList();
            } else {
                loadHotelList();
            }
            ((HomeActivity) getActivity()).selectMainRadio(((HomeActivity) getActivity()).radioFeed);
        }
    }

    /**
     * Loads only when this fragment is the one in the home container, choosing GPS or default
     * coordinates by availability.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getFragmentManager().findFragmentById(R.id.activity_home_container) instanceof FeedFragment) {
            location = new GpsTracker(getActivity());
            if (!location.getLocationAvailable()) {
                loadWithDefaultLocation();
            } else {
                refreshWithLocation();
            }
        }
    }

    /**
     * onPreExecute shows the progress dialog, doInBackground fetches the feed for the stored
     * coordinates, and onPostExecute copies the results into hotelItems on the main thread.
     */
    private class HotelListTask extends AsyncTask<String, Void, Void> {
        private RestaurantFeedApi fetcher;

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Built inside try, so a throwing constructor leaves fetcher unset for
                // onPostExecute.
                fetcher = new RestaurantFeedApi(getActivity());
                fetcher.loadFeed(latitude, longitude, false);
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skips all UI work once the activity is destroyed.
            if (!getActivity().isDestroyed()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (!isCancelled()) {
                    // Status 1 is treated as success and replaces the list contents; any other
                    // status shows the server message.
                    if (fetcher.getStatusCode() == 1) {
                        hotelItems.clear();
                        hotelItems.addAll(fetcher.getRestaurants());
                        adapter.notifyDataSetChanged();
                    } else {
                        AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), fetcher.getMessage());
                    }
                }
            }
        }
    }
}
