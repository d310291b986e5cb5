/*
 * Shows one restaurant's profile screen and starts the ordering, booking, chat, map and reward
 * flows from it. setupViews binds the views, hides the content and starts the profile load;
 * populateRestaurant later fills the views from the restaurant field, and showRestaurantInfo then
 * lets the app settings override labels, visibility and tags. Taps arrive in onClick, which
 * debounces them through one shared timestamp and then either opens another fragment with
 * HomeActivity.addFragmentHidingPrevious or starts a background task. Every task field follows the
 * same pattern: a pending instance is executed, a new one is created when none exists or the last
 * one finished, and a running one makes the call do nothing. The take-out hours check and the
 * dine-in table-code flow share the isTakeOut, tableParts and canShowAlert state.
 */
package com.aldalix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.AldaLixApplication;
import com.aldalix.RoundedImageView.RoundedImageView;
import com.aldalix.adapter.AmenitiesAdapter;
import com.aldalix.adapter.HoursAdapter;
import com.aldalix.adapter.RestaurantAllImagesAdapter;
import com.aldalix.chat.ChatFragment;
import com.aldalix.chat.DialogListFragment;
import com.aldalix.model.Amenity;
import com.aldalix.model.AppSettings;
import com.aldalix.model.OpeningHour;
import com.aldalix.model.Photo;
import com.aldalix.model.Restaurant;
import com.aldalix.network.FavouriteRestaurant;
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

public class RestaurantFragment extends ActionBarFragment implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The 24-hour pattern behind timeFormat, so parseTime expects clock strings such as "15:30"
     * rather than AM/PM text.
     */
    final String timePattern = "HH:mm";
    /**
     * Only read in this class, with no null check, so it must be set before populateRestaurant,
     * checkTakeOutTime, the generic table prompt in handleTableId or a toggle of an hours check
     * box runs.
     */
    public Restaurant restaurant;
    /**
     * Created empty in setupViews; the check boxes hand them to HoursAdapter, and
     * checkTakeOutHours expects each day's entries in takeOutItems to sit next to one another.
     */
    public ArrayList<OpeningHour> workingItems, barItems, takeOutItems;
    /**
     * Drives both the photo pager and how many of the three dots are visible, and is passed whole
     * to the full-screen viewer.
     */
    public ArrayList<Photo> photos;
    /**
     * Rebuilt from the app settings' comma-separated tag text each time showRestaurantInfo runs.
     */
    public ArrayList<Amenity> tags;
    /**
     * qrCode starts empty, so a dine-in tap shows the try-outside alert until other code stores a
     * code here; tableId keeps the last non-empty code handleTableId received.
     */
    public String tableId, qrCode = "";
    private String tag = this.getClass().getSimpleName();
    private TextView title, phoneNumber, callButton, address, aboutUs, description, favouriteButton,
            website, ambience, ambienceLabel, attire, attireLabel, parking, parkingLabel,
            unfavouriteButton, popularNightLabel, popularNight, menuButton, rewardStoreButton, orderTakeoutButton, orderDineinButton, appointmentButton, chatButton,
            directionButton;
    private RoundedImageView restaurantImage;
    /**
     * The three page-indicator images made by createDots; populateRestaurant and onPageSelected
     * index them directly, so createDots must run first.
     */
    private ImageView ratingImage, dots[];
    private GridView itemsGrid;
    private ListView workingHoursList, barHoursList, takeOutHoursList;
    private AmenitiesAdapter itemAdapter;
    private UserSession userPrefs;
    private ViewPager photoPager;
    private LinearLayout parentLayout, dotsContainer;
    private RestaurantAllImagesAdapter pagerAdapter;
    /**
     * Each task is kept in a field so its load method can tell whether it is still pending,
     * running or finished before starting another.
     */
    private RestaurantListTask nearbyTask;
    private CardUpdateTask menuTask;
    private TableLookupTask hotelTask;
    private VenueStatusTask orderTask;
    private RestaurantProfileTask restaurantTask;
    private FavouriteTask favouriteTask;
    /**
     * Parses into a Date on the epoch day, so checkTakeOutTime compares clock times alone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern, Locale.US);
    /**
     * Shown by FavouriteTask before its work and dismissed when that task finishes or when the
     * view is destroyed.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the object getApplicationContext returned, assigned in setupViews and again on a menu
     * tap; the application field below holds the same cast of the same call.
     */
    private AldaLixApplication app;
    /**
     * Set before the favourite task starts, then read in its onPostExecute to pick which of the
     * two buttons to show.
     */
    private boolean isFavourite = false;
    /**
     * Holds the "-"-split dine-in code; assigned only when handleTableId sees a dash, and read
     * again by the hotel branch of the table dialog.
     */
    private String[] tableParts;
    /**
     * Boxed and 0.0 until populateRestaurant reads the profile; sent as strings to the nearby task
     * and as doubles to the map fragment.
     */
    private Double latitude = 0.0, longitude = 0.0;
    /**
     * Index 0 is Sunday so that Calendar.DAY_OF_WEEK minus one picks today's name; Calendar
     * numbers Sunday as 1 and Saturday as 7.
     */
    private String[] weekDays = new String[]{"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
    private CheckBox workingCheckBox, barCheckBox, takeOutCheckBox;
    /**
     * Start as empty strings and are replaced from the profile in populateRestaurant.
     */
    private String street = "", restaurantName = "", city = "", websiteUrl = "", phoneDigits = "", countryCode = "", aboutText = "", attireText = "", ambienceText = "", state = "", parkingText = "",
            imageUrl = "", popularNightText = "", country = "", zipCode = "", rewardStoreText = "", rewardStoreCount = "";
    /**
     * One timestamp shared by every button, so any two taps less than 1000 ms apart are dropped
     * even when they hit different buttons.
     */
    private long lastClickTime = 0;
    /**
     * Read from the arguments in setupViews; it chooses between the bottom bar and the menu layout
     * and is forwarded to the map and reward store screens.
     */
    private boolean isFromRedeem = false;
    private View rewardStoreView, orderTakeoutView, orderDineinView, appointmentView, chatView;
    /**
     * False while a dialog from showAlert is open; the no-network alerts in loadHotelInfo,
     * loadNearby and placeOrder are skipped while it is false, so repeats of those do not stack.
     * The OK of that dialog, or either button of the table dialog, sets it back to true.
     */
    private boolean canShowAlert = true;
    /**
     * Last values parsed by checkTakeOutTime; they are fields, yet only compared inside that
     * method.
     */
    private Date now, openTime, closeTime;
    /**
     * True until dine-in is tapped. It decides the CardCheckTask mode and the order type in
     * startTakeOutOrder.
     */
    private boolean isTakeOut = true;
    /**
     * Its take-out or dine-in mode is fixed at construction from isTakeOut at that moment.
     */
    private CardCheckTask detailTask;
    /**
     * Fixed at three by createDots, however many photos there are.
     */
    private int dotCount;
    /**
     * Used by startDineIn, showTableDialog, showRestaurantInfo and the chat tap; it is assigned
     * alongside app in setupViews.
     */
    private AldaLixApplication application;

    /**
     * Marks the dot at the first index selected and the other two unselected, so callers pass the
     * indexes 0, 1 and 2 in some order.
     */
    private void selectDot(int idxDot1, int idxDot2, int idxDot3) {

        dots[idxDot1].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_selecteddots, null));
        dots[idxDot2].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_nonselecteddots, null));
        dots[idxDot3].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_nonselecteddots, null));
    }

    /**
     * Converts the slot's "h:mm AM/PM" ends and the restaurant's current time to 24-hour "HH:mm".
     * It then tests whether now lies in the slot, counting both ends as open. For example, "3:30
     * PM" becomes "15:30", while "12:15 PM" stays "12:15"; a current "12:15 AM" becomes "00:15",
     * and a close of "12:00 AM" (midnight) becomes "24:00". If now misses this slot, it retries
     * with index i + 1 and stops at j. So every index from today's first match to today's last
     * match is tried, which expects today's slots to sit next to each other in takeOutItems.
     */
    private void checkTakeOutTime(String openTime, String closeTime, int i, final int j) {

        // The text before the last space is the clock part: "3:30 PM" gives "3:30". Each time
        // needs a space before its AM/PM, since with none lastIndexOf returns -1 and substring(0,
        // -1) throws.
        String checkOpenTime = openTime.substring(0, openTime.lastIndexOf(' '));
        checkOpenTime.trim();

        // An AM open keeps its clock text, e.g. "9:00 AM" stays "9:00", which the HH:mm format
        // still parses as 09:00.
        if (!openTime.equalsIgnoreCase("12:00 AM")) {
            if (openTime.toLowerCase().contains("pm")) {
                String hours = checkOpenTime.split(":")[0];
                String minutes = checkOpenTime.split(":")[1];
                // Noon hours are already right in 24-hour form, so "12:45 PM" stays "12:45".
                if (!hours.startsWith("12")) {
                    checkOpenTime = (Integer.valueOf(hours) + 12) + ":" + minutes;
                }
            }
        } else {
            checkOpenTime = "00:00";
        }

        String checkCloseTime = closeTime.substring(0, closeTime.lastIndexOf(' '));
        checkCloseTime.trim();

        // The lenient format places "24:00" at the following midnight, so a slot from 6:00 PM to
        // 12:00 AM counts as open at 11:59 PM.
        if (closeTime.toLowerCase().contains("pm")) {
            String hours = checkCloseTime.split(":")[0];
            String minutes = checkCloseTime.split(":")[1];
            if (!hours.startsWith("12")) {
                checkCloseTime = (Integer.valueOf(hours) + 12) + ":" + minutes;
            }
        } else if (closeTime.equalsIgnoreCase("12:00 AM")) {
            checkCloseTime = "24:00";
        }

        // The current time keeps its AM/PM suffix: "3:30 PM" splits into "3" and "30 PM" and
        // becomes "15:30 PM", and "12:15 AM" becomes "00:15 AM". parseTime still works because
        // DateFormat.parse reads only as much of the text as the pattern needs.
        String currentTime = restaurant.getCurrentTime();
        currentTime.trim();

        if (currentTime.toLowerCase().contains("pm")) {
            String hours = currentTime.split(":")[0];
            String minutes = currentTime.split(":")[1];
            if (!hours.startsWith("12")) {
                currentTime = (Integer.valueOf(hours) + 12) + ":" + minutes;
            }
        } else if (currentTime.toLowerCase().contains("am") && currentTime.startsWith("12")) {
            currentTime = "00" + currentTime.substring(2);
        }

        // Example: now 15:30 against a slot from 11:00 to 22:00 is open; against 17:00 to 22:00 it
        // is not, and the next of today's slots is tried.
        now = parseTime(currentTime);
        this.openTime = parseTime(checkOpenTime);
        this.closeTime = parseTime(checkCloseTime);
        // All three values are parsed onto the same day (a "24:00" close onto its end), so this
        // holds only for a slot whose close time is later than its open time.
        if (this.openTime.equals(now) || this.closeTime.equals(now) || (this.openTime.before(now) && this.closeTime.after(now))) {
            // An open slot still needs a saved card token before loadDetails runs; without one the
            // user only gets the no-card alert.
            if (TextUtils.isEmpty(userPrefs.getCardToken())) {
                String title = getString(R.string.alert_eatoutwith_title);
                String message = getString(R.string.alert_you_have_not_added_any_card);

                AppUtils.showAlertDialog(getActivity(), title, message);
            } else {
                loadDetails();
            }

        } else {
            // CHeck for other timeing
            if (i == j) {
                String title = getString(R.string.alert_eatoutwith_title);
                String message = getString(R.string.alert_menu_takout_not_taking_order_in_takeout);
                AppUtils.showAlertDialog(getActivity(), title, message);
            } else {
                // Each retry moves one index forward, so the recursion is at most j minus the
                // first index deep.
                ++i;
                checkTakeOutTime(takeOutItems.get(i).getOpenTime(), takeOutItems.get(i).getCloseTime(), i, j);
            }
        }
    }

    /**
     * Called with false from setupViews and with true from the take-out tap. The doForce flag
     * reaches the task only when a new one is created; a pending task keeps the flag it was built
     * with, and while one is running this call does nothing.
     */
    private void loadRestaurant(boolean doForce) {
        if (AppUtils.isNetworkAvailable(getActivity())) {

            if (restaurantTask != null && restaurantTask.getStatus() == AsyncTask.Status.PENDING) {
                restaurantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (restaurantTask == null || restaurantTask.getStatus() == AsyncTask.Status.FINISHED) {
                restaurantTask = new RestaurantProfileTask(getActivity(), this, doForce);
                restaurantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                    getString(R.string.alert_no_internet));
        }
    }

    /**
     * A non-empty code is stored in tableId, but only codes containing "-" go further. The part
     * before the first dash is compared, ignoring case, with two string resources: the hotel
     * prefix looks up the part after it, the generic prefix stores that part and asks for a
     * number, and any other prefix is stored whole and sent to placeOrder with the square type.
     */
    private void handleTableId(String tableId) {
        if (!TextUtils.isEmpty(tableId)) {

            this.tableId = tableId;
            if (tableId.contains("-")) {
                tableParts = this.tableId.split("-");

                if (tableParts[0].equalsIgnoreCase(getString(R.string.str_hotel_generic))) {
                    // The hotel part is saved as the table id before its lookup starts.
                    userPrefs.setTableId(tableParts[1]);
                    loadHotelInfo(tableParts[1]);
                } else if (tableParts[0].equalsIgnoreCase(getString(R.string.str_generic_cap))) {
                    // Because split drops trailing empty strings, a code that ends right after its
                    // dash splits into one element and gets the verify-code alert instead.
                    String codeParts[] = tableId.split("-");
                    if (codeParts.length > 1) {
                        userPrefs.setTableId(codeParts[1]);

                        // The empty hotel name puts the dialog in its generic mode, which shows
                        // this message and later sends the typed value to placeOrder.
                        this.showTableDialog(getActivity(), "", getString(R.string.str_restaurnat_table_id, restaurant.getName()));
                    } else {
                        showAlert(getActivity(), getString(R.string.app_name), getString(R.string.str_please_verify_qr_code_and_try_agian));
                    }
                } else {
                    userPrefs.setTableId(tableId);
                    // Codes with any other prefix go straight to the order task with no table
                    // name, so it gets three parameters.
                    placeOrder(userPrefs.getCustomerId(), tableId, "", getString(R.string.str_square));
                }
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getResources().getString(R.string.alert_enter_table_id));
        }
    }

    /**
     * Sends the wanted favourite state as the single parameter of FavouriteTask. Unlike
     * loadHotelInfo, its no-network alert ignores canShowAlert.
     */
    private void loadFavouriteStatus(boolean checked) {
        if (AppUtils.isNetworkAvailable(getActivity())) {

            if (favouriteTask != null && favouriteTask.getStatus() == AsyncTask.Status.PENDING) {
                favouriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checked);
            } else if (favouriteTask == null || favouriteTask.getStatus() == AsyncTask.Status.FINISHED) {
                favouriteTask = new FavouriteTask();
                favouriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checked);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name),
                    getActivity().getString(R.string.alert_no_internet));
        }
    }

    /**
     * Passes the hotel code as the only task parameter; without a network the alert shows only if
     * no showAlert dialog is open.
     */
    private void loadHotelInfo(String hotelCode) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            if (hotelTask != null && hotelTask.getStatus() == AsyncTask.Status.PENDING) {
                hotelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hotelCode);
            } else if (hotelTask == null || hotelTask.getStatus() == AsyncTask.Status.FINISHED) {
                hotelTask = new TableLookupTask(getActivity(), this);
                hotelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hotelCode);
            }
        } else if (canShowAlert) {
            showAlert(getActivity(), getString(R.string.app_name),
                    getString(R.string.alert_no_internet));
        }
    }

    /**
     * A string the format cannot parse yields Date(0) instead of null, so the comparisons in
     * checkTakeOutTime run without a null check.
     */
    private Date parseTime(String time) {
        // time in format "HH:mm"
        Date timeDate;
        try {
            timeDate = timeFormat.parse(time);
        } catch (ParseException ex) {
            timeDate = new Date(0);
        }
        return timeDate;
    }

    /**
     * Builds three dots whatever the photo count, and populateRestaurant later hides the ones not
     * needed. It adds them to dotsContainer, so setupViews finds that view first. The margins are
     * in pixels.
     */
    private void createDots() {
        dotCount = 3;
        dots = new ImageView[dotCount];
        for (int i = 0; i < dotCount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_nonselecteddots, null));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 6, 0);
            dotsContainer.addView(dots[i], params);
        }
        dots[0].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.drawable_selecteddots, null));
    }

    /**
     * The order matters: dotsContainer is found before createDots, userPrefs exists before any
     * task, and the lists are created before loadRestaurant starts at the end. The content layout
     * stays invisible until populateRestaurant shows it. The fragment needs an arguments bundle,
     * since getBoolean is called on getArguments(); a missing key reads as false.
     */
    @Override
    protected void setupViews(View view) {
        barHoursList = (ListView) view.findViewById(R.id.fragment_restaurant_lv_bar_hours);
        takeOutHoursList = (ListView) view.findViewById(R.id.fragment_restaurant_lv_take_out_hours);
        workingHoursList = (ListView) view.findViewById(R.id.fragment_restaurant_lv_working_hours);

        application = (AldaLixApplication) getActivity().getApplicationContext();

        directionButton = (TextView) view.findViewById(R.id.fragment_restaurant_tv_direction);

        dotsContainer = (LinearLayout) view.findViewById(R.id.fragment_restaurant_viewPagerCountDots);

        photoPager = (ViewPager) view.findViewById(R.id.fragment_restaurant_view_pager);

        canShowAlert = true;
        userPrefs = new UserSession(getActivity());
        app = (AldaLixApplication) getActivity().getApplicationContext();
        createDots();
        phoneNumber = (TextView) view.findViewById(R.id.fragment_restaurant_tv_phone_number);
        callButton = (TextView) view.findViewById(R.id.fragment_restaurant_tv_call);
        popularNight = (TextView) view.findViewById(R.id.fragment_restaurant_tv_popular_night);
        popularNightLabel = (TextView) view.findViewById(R.id.fragment_restaurant_tv_popular_night_label);
        title = (TextView) view.findViewById(R.id.actionbar_tv_title);
        website = (TextView) view.findViewById(R.id.fragment_restaurant_tv_website);
        ambience = (TextView) view.findViewById(R.id.fragment_restaurant_tv_ambience);
        ambienceLabel = (TextView) view.findViewById(R.id.fragment_restaurant_tv_ambience_label);
        attire = (TextView) view.findViewById(R.id.fragment_restaurant_tv_attire);
        attireLabel = (TextView) view.findViewById(R.id.fragment_restaurant_tv_attire_label);
        parking = (TextView) view.findViewById(R.id.fragment_restaurant_tv_parking);
        parkingLabel = (TextView) view.findViewById(R.id.fragment_restaurant_tv_parking_label);
        address = (TextView) view.findViewById(R.id.fragment_restaurant_tv_address);
        aboutUs = (TextView) view.findViewById(R.id.fragment_restaurant_tv_about_us);
        description = (TextView) view.findViewById(R.id.fragment_restaurant_tv_desc);

        favouriteButton = (TextView) view.findViewById(R.id.fragment_restaurant_tv_favourite);
        unfavouriteButton = (TextView) view.findViewById(R.id.fragment_restaurant_tv_unfavourite);

        appointmentButton = (TextView) view.findViewById(R.id.fragment_restaurant_tv_appointment);
        chatButton = (TextView) view.findViewById(R.id.fragment_restaurant_tv_chat);
        appointmentView = view.findViewById(R.id.fragment_restaurant_v_appointment);
        chatView = view.findViewById(R.id.fragment_restaurant_v_chat);
        rewardStoreButton = (TextView) view.findViewById(R.id.fragment_restaurant_tv_reward_store);
        rewardStoreView = view.findViewById(R.id.fragment_restaurant_v_reward_store);
        menuButton = (TextView) view.findViewById(R.id.fragment_restaurant_tv_menu);
        orderTakeoutButton = (TextView) view.findViewById(R.id.fragment_restaurant_tv_order_takeout);
        orderTakeoutView = view.findViewById(R.id.fragment_restaurant_v_order_takeout);
        orderDineinButton = (TextView) view.findViewById(R.id.fragment_restaurant_tv_order_dinein);
        orderDineinView = view.findViewById(R.id.fragment_restaurant_v_order_dinein);

        restaurantImage = (RoundedImageView) view.findViewById(R.id.fragment_restaurant_iv_round);
        ratingImage = (ImageView) view.findViewById(R.id.fragment_restaurant_iv_rating);

        itemsGrid = (GridView) view.findViewById(R.id.fragment_restaurant_gv_items);

        barCheckBox = (CheckBox) view.findViewById(R.id.fragment_restaurant_cb_bar);
        takeOutCheckBox = (CheckBox) view.findViewById(R.id.fragment_restaurant_cb_take_out);
        workingCheckBox = (CheckBox) view.findViewById(R.id.fragment_restaurant_cb_working);
        parentLayout = (LinearLayout) view.findViewById(R.id.fragment_restaurant_ll_parent);
        parentLayout.setVisibility(View.INVISIBLE);

        barCheckBox.setOnCheckedChangeListener(this);
        takeOutCheckBox.setOnCheckedChangeListener(this);
        workingCheckBox.setOnCheckedChangeListener(this);

        // init view pager
        photoPager.addOnPageChangeListener(this);

        favouriteButton.setOnClickListener(this);
        unfavouriteButton.setOnClickListener(this);

        rewardStoreButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        directionButton.setOnClickListener(this);
        website.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        orderTakeoutButton.setOnClickListener(this);
        orderDineinButton.setOnClickListener(this);
        appointmentButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);

        // Initialize list of hours
        barItems = new ArrayList<>();
        workingItems = new ArrayList<>();
        takeOutItems = new ArrayList<>();
        photos = new ArrayList<>();
        tags = new ArrayList<>();

        isFromRedeem = getArguments().getBoolean("isFromRedeem");

        // The same bar and menu-layout choice is repeated by onHiddenChanged whenever the screen
        // is shown again.
        if (isFromRedeem) {
            ((HomeActivity) getActivity()).hideBottomBar();
            ((HomeActivity) getActivity()).showMenuLayout();
        } else {
            ((HomeActivity) getActivity()).showBottomBar();
            ((HomeActivity) getActivity()).hideMenuLayout();
        }

        loadRestaurant(false);
    }

    /**
     * The task gets apiID, then latitude and longitude as strings, which read "0.0" until
     * populateRestaurant has set them.
     */
    public void loadNearby(String apiID) {
        if (AppUtils.isNetworkAvailable(getActivity())) {

            if (nearbyTask != null && nearbyTask.getStatus() == AsyncTask.Status.PENDING) {
                nearbyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiID, String.valueOf(latitude), String.valueOf(longitude));
            } else if (nearbyTask == null || nearbyTask.getStatus() == AsyncTask.Status.FINISHED) {
                nearbyTask = new RestaurantListTask(getActivity(), this);
                nearbyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiID, String.valueOf(latitude), String.valueOf(longitude));

            }
        } else if (canShowAlert) {
            showAlert(getActivity(), getString(R.string.app_name),
                    getString(R.string.alert_no_internet));
        }
    }

    /**
     * The task receives the values in a different order from this method's parameters: restaurant
     * id, table number, then table id.
     */
    public void loadMenu(String tableID, String restaurantID, String tableNumber) {
        if (AppUtils.isNetworkAvailable(getActivity())) {

            if (menuTask != null && menuTask.getStatus() == AsyncTask.Status.PENDING) {
                menuTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restaurantID, tableNumber, tableID);
            } else if (menuTask == null || menuTask.getStatus() == AsyncTask.Status.FINISHED) {
                menuTask = new CardUpdateTask(getActivity(), this);
                menuTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, restaurantID, tableNumber, tableID);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                    getString(R.string.alert_no_internet));
        }
    }

    /**
     * Called with the customer id as sessionId: from handleTableId for codes with an unknown
     * prefix, and from the generic table dialog with the typed value as tableName. Without a
     * network the alert shows only if no showAlert dialog is open.
     */
    public void placeOrder(String sessionId, String tableId, String tableName, String qrCodeType) {
        if (AppUtils.isNetworkAvailable(getActivity())) {

            if (orderTask != null && orderTask.getStatus() == AsyncTask.Status.PENDING) {

                // tableName is appended as a fourth parameter only when it is non-empty, so the
                // task sees either three or four values.
                if (TextUtils.isEmpty(tableName)) {
                    orderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sessionId, tableId, qrCodeType);
                } else {
                    orderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sessionId, tableId, qrCodeType, tableName);
                }
            } else if (orderTask == null || orderTask.getStatus() == AsyncTask.Status.FINISHED) {
                orderTask = new VenueStatusTask(getActivity(), this);

                if (TextUtils.isEmpty(tableName)) {
                    orderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sessionId, tableId, qrCodeType);
                } else {
                    orderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sessionId, tableId, qrCodeType, tableName);
                }
            }
        } else if (canShowAlert) {
            showAlert(getActivity(), getString(R.string.app_name),
                    getString(R.string.alert_no_internet));
        }
    }

    // Finds today's take-out slots and checks whether the current time falls into one of them
    public void checkTakeOutHours() {
        // The weekday comes from the device calendar, while checkTakeOutTime takes the clock time
        // from the restaurant's own current time.
        Calendar calendar = Calendar.getInstance();
        int lastIndex = 0;
        int firstIndex = -1;
        // Records the first and last entries matching today; e.g. for MONDAY, MONDAY, TUESDAY on a
        // Monday, firstIndex is 0 and lastIndex is 1. Any other day listed between them would be
        // tried too.
        for (int i = 0; i < takeOutItems.size(); i++) {
            if (takeOutItems.get(i).getDay().toUpperCase().equalsIgnoreCase(weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1])) {
                if (firstIndex == -1) {
                    firstIndex = i;
                }
                lastIndex = i;
            }
        }

        // A day with no entry, or whose first entry's open time contains "close" in any case, is
        // treated as not taking orders without checking times.
        if (firstIndex == -1 || takeOutItems.get(firstIndex).getOpenTime().toLowerCase().contains("close")) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.alert_eatoutwith_title),
                    getString(R.string.alert_menu_takout_not_taking_order_in_takeout));
        } else {
            checkTakeOutTime(takeOutItems.get(firstIndex).getOpenTime(), takeOutItems.get(firstIndex).getCloseTime(), firstIndex, lastIndex);
        }
    }

    /**
     * Copies the profile into fields and views and then lets showRestaurantInfo override parts of
     * it, so it must run after restaurant is set and after setupViews. Latitude and longitude are
     * parsed only when latitude is non-empty, and a non-numeric value makes Double.valueOf throw.
     */
    public void populateRestaurant() {

        String phone;

        if (!TextUtils.isEmpty(restaurant.getLatitude())) {
            latitude = Double.valueOf(restaurant.getLatitude());
            longitude = Double.valueOf(restaurant.getLongitude());
        } else {
            latitude = 0.0;
            longitude = 0.0;
        }
        imageUrl = restaurant.getImageUrl();
        street = restaurant.getStreet();
        restaurantName = restaurant.getName();
        city = restaurant.getCity();
        zipCode = restaurant.getZipCode();
        state = restaurant.getState();
        websiteUrl = restaurant.getWebsite();
        phoneDigits = restaurant.getPhone();
        aboutText = restaurant.getAbout();
        parkingText = restaurant.getParking();
        attireText = restaurant.getAttire();
        ambienceText = restaurant.getAmbience();
        popularNightText = restaurant.getPopularNight();
        country = restaurant.getCountry();
        countryCode = restaurant.getCountryCode();
        rewardStoreText = restaurant.getRewardStoreText();
        rewardStoreCount = restaurant.getRewardStoreCount();
        phone = phoneDigits;
        // Formats a number of at least ten characters as "+<country code> ddd ddd dddd". For example,
        // code "1" with "5551234567" gives "+1 555 123 4567". Characters after the tenth are not
        // shown. A shorter number is shown as it is.
        if (phoneDigits.length() >= 10) {
            phone = "+" + countryCode + " " + phoneDigits.substring(0, 3) + " " + phoneDigits.substring(3, 6)
                    + " " + phoneDigits.substring(6, 10);
        }

        AppUtils.loadImage(getActivity(), imageUrl, restaurantImage);
        // Only the strings "1" to "4" pick a rating image; "5", "" or anything else hides the
        // view.
        String rating = restaurant.getRating();

        if (rating.equalsIgnoreCase("1")) {
            AppUtils.loadResourceImage(getActivity(), R.drawable.img_rating_1, ratingImage);
        } else if (rating.equalsIgnoreCase("2")) {
            AppUtils.loadResourceImage(getActivity(), R.drawable.img_rating_2, ratingImage);
        } else if (rating.equalsIgnoreCase("3")) {
            AppUtils.loadResourceImage(getActivity(), R.drawable.img_rating_3, ratingImage);
        } else if (rating.equalsIgnoreCase("4")) {
            AppUtils.loadResourceImage(getActivity(), R.drawable.img_rating_4, ratingImage);
        } else {
            ratingImage.setVisibility(View.INVISIBLE);
        }

        // This adapter uses the tags as they are now; showRestaurantInfo replaces both the list
        // contents and the adapter shortly after.
        itemAdapter = new AmenitiesAdapter(getActivity(), tags);

        // The pager adapter gets this fragment and the photo list, which is expected to be filled
        // before this call.
        pagerAdapter = new RestaurantAllImagesAdapter(this, photos);
        photoPager.setAdapter(pagerAdapter);

        // Shows one dot per photo up to three; four or more photos still show three dots, which
        // onPageSelected maps the pages onto.
        if (photos.size() == 0) {
            dots[0].setVisibility(View.GONE);
            dots[1].setVisibility(View.GONE);
            dots[2].setVisibility(View.GONE);
        } else if (photos.size() == 1) {
            dots[0].setVisibility(View.VISIBLE);
            dots[1].setVisibility(View.GONE);
            dots[2].setVisibility(View.GONE);
        } else if (photos.size() == 2) {
            dots[0].setVisibility(View.VISIBLE);
            dots[1].setVisibility(View.VISIBLE);
            dots[2].setVisibility(View.GONE);
        } else {
            dots[0].setVisibility(View.VISIBLE);
            dots[1].setVisibility(View.VISIBLE);
            dots[2].setVisibility(View.VISIBLE);
        }
        itemsGrid.setFocusable(false);
        itemsGrid.setAdapter(itemAdapter);
        AppUtils.resizeGridViewHeight(itemsGrid);

        description.setText(restaurant.getDescription());
        title.setText(restaurantName);
        aboutUs.setText(aboutText);
        // The parts are joined with ", " as they are, so an empty part leaves two commas with only
        // a space between them.
        address.setText(street + ", " + city + ", "
                + state + ", " + country + ", " + zipCode);

        parking.setText(parkingText);
        ambience.setText(ambienceText);
        attire.setText(attireText);

        website.setText(websiteUrl);
        phoneNumber.setText(phone);
        // The favourite buttons start from the profile's is_fav, as the favourite task leaves them.
        isFavourite = restaurant.isFav();
        favouriteButton.setVisibility(isFavourite ? View.GONE : View.VISIBLE);
        unfavouriteButton.setVisibility(isFavourite ? View.VISIBLE : View.GONE);
        popularNight.setText(popularNightText);

        // Every action button is hidden first and then shown by the restaurant's flags, yet
        // showRestaurantInfo sets the take-out, dine-in, appointment and chat visibility again
        // from the app settings, so the settings decide: a restaurant with canDineIn false still
        // shows dine-in when isDineInVisible is true.
        appointmentButton.setVisibility(View.GONE);
        chatButton.setVisibility(View.GONE);
        orderTakeoutButton.setVisibility(View.GONE);
        orderDineinButton.setVisibility(View.GONE);

        chatView.setVisibility(View.GONE);
        appointmentView.setVisibility(View.GONE);
        orderDineinView.setVisibility(View.GONE);
        orderTakeoutView.setVisibility(View.GONE);

        if (restaurant.canOrderTakeout()) {
            orderTakeoutButton.setVisibility(View.VISIBLE);
            orderTakeoutView.setVisibility(View.VISIBLE);
        }

        if (restaurant.canDineIn()) {
            orderDineinButton.setVisibility(View.VISIBLE);
            orderDineinView.setVisibility(View.VISIBLE);
        }

        if (restaurant.hasChat()) {
            chatButton.setVisibility(View.VISIBLE);
            chatView.setVisibility(View.VISIBLE);
        }

        if (restaurant.canAppointment()) {
            appointmentButton.setVisibility(View.VISIBLE);
            appointmentView.setVisibility(View.VISIBLE);
        }

        // Runs after the fields above are written, so its settings text replaces the about,
        // attire, ambience, parking and popular-night text set here.
        showRestaurantInfo();
        // Shown only now, so the empty layout from setupViews is not seen.
        parentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Maps any number of pages onto three dots: page 0 lights the first, page 1 the middle, the
     * last page the third, and any other the middle. With five photos, pages 0 to 4 light dots 0,
     * 1, 1, 1 and 2; with two photos page 1 hits the position == 1 case first and lights the
     * middle dot, which is the second visible one.
     */
    @Override
    public void onPageSelected(int position) {

        if (position == 0) {
            selectDot(0, 1, 2);
        } else if (position == 1) {
            selectDot(1, 0, 2);
        } else if (position == photos.size() - 1) {
            selectDot(2, 0, 1);
        } else {
            selectDot(1, 0, 2);
        }
    }

    /**
     * context must be an Activity, as it is cast to check isFinishing. An empty message is
     * replaced by the generic error text. The dialog cannot be cancelled, so only its OK button
     * sets canShowAlert back to true.
     */
    public void showAlert(Context context, String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setCancelable(false);

        if (TextUtils.isEmpty(message)) {
            alertDialog.setMessage(context
                    .getString(R.string.alert_something_went_wrong));

        } else {
            alertDialog.setMessage(message);
        }

        canShowAlert = false;

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        canShowAlert = true;
                        dialog.dismiss();
                    }
                }
        );

        if (!((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Has two modes chosen by hotelName: when empty it shows placeName and sends the typed value
     * to placeOrder as a table name with the generic type; otherwise it shows the room-number
     * prompt and stores the typed value as the hotel name. Both modes first clear the stored hotel
     * name and code, and an empty entry then just closes the dialog.
     */
    public void showTableDialog(final Context context, final String hotelName, final String placeName) {
        final Dialog dialog = new Dialog(context, R.style.Theme_AlertDialog);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_enter_hotel_id);

        TextView tvHotelName = (TextView) dialog.findViewById(R.id.dialog_enter_hotel_tv_hotel_name);

        if (!TextUtils.isEmpty(hotelName)) {
            tvHotelName.setText(getString(R.string.alert_enter_room_number_of_your_hotel_name, hotelName));
        } else {
            tvHotelName.setText(placeName);
        }

        final EditText etHotel = (EditText) dialog.findViewById(R.id.dialog_enter_hotel_edt_hotel);

        TextView tvOk = (TextView) dialog.findViewById(R.id.dialog_enter_hotel_tv_ok);

        TextView tvCancel = (TextView) dialog.findViewById(R.id.dialog_enter_hotel_tv_cancel);

        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userPrefs.setHotelName("");
                userPrefs.setHotelCode("");
                String hotelCode = etHotel.getText().toString().trim();
                dialog.cancel();
                if (TextUtils.isEmpty(hotelName)) {
                    if (TextUtils.isEmpty(hotelCode)) {
                        canShowAlert = true;
                        dialog.dismiss();
                    } else {
                        userPrefs.setHotelCode(hotelCode);
                        // The typed value is also kept as the hotel code and becomes the fourth
                        // order parameter.
                        placeOrder(userPrefs.getCustomerId(), userPrefs.getTableId(), hotelCode, getString(R.string.str_generic));
                    }
                } else {
                    if (TextUtils.isEmpty(hotelCode)) {
                        canShowAlert = true;
                        dialog.dismiss();
                    } else {
                        userPrefs.setHotelName(hotelCode);

                        // The hotel mode reads tableParts, which is set only when handleTableId
                        // has split a dashed code, so that must have happened first.
                        if (tableParts[0] != null) {
                            loadNearby(userPrefs.getNearbyQuery());
                        } else {
                            if (TextUtils.isEmpty(userPrefs.getCardToken())) {
                                application.setQrCodeType(getString(R.string.str_square));
                                // Without a saved card the QR type is set to square and the
                                // add-card screen opens; with one the card check runs instead.
                                startTakeOutOrder();
                            } else {
                                loadDetails();
                            }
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
     * Resets the order state for take-out: cart and rewards cache cleared, ordering disabled, note
     * emptied, browse mode 0 and table id "0". The menu is added before startOrderSession runs,
     * the reverse of startDineIn.
     */
    public void startTakeOut() {

        ((HomeActivity) getActivity()).rewardsCached = false;
        ((HomeActivity) getActivity()).clearCart();
        userPrefs.setOrderingEnabled(false);
        userPrefs.setOrderNote("");

        app.setMenuBrowseMode(0);
        app.setRestaurantType(getString(R.string.restaurant_type_takeout));

        userPrefs.setCurrentRestaurant(restaurantName);
        userPrefs.setDineIn(false);
        userPrefs.setTableId("0");

        MenuFragment menuFragment = new MenuFragment();
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(menuFragment, this);

        startOrderSession();
    }

    /**
     * The photos go under "data" and the start page under "view_pager_pos", while the restaurant
     * name goes through userPrefs.
     */
    public void openPhotoViewer(int pos) {
        userPrefs.setRestaurantName(restaurantName);
        RestaurantFullImageFragment fragment = new RestaurantFullImageFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", photos);
        bundle.putInt("view_pager_pos", pos);

        fragment.setArguments(bundle);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
    }

    /**
     * application.getScannedRestaurant() must be set. Venue type "Room" shows the dine-in label, and
     * any other type is used as the label verbatim.
     */
    public void startDineIn() {
        ((HomeActivity) getActivity()).clearCart();
        application.setMenuBrowseMode(0);
        // Example: a venue type "Room" in any case gives the dine-in string, while "Bar" is shown
        // as "Bar".
        application.setRestaurantType(application.getScannedRestaurant().getVenueType().equalsIgnoreCase("Room") ?
                getString(R.string.restaurant_type_dine_in) : application.getScannedRestaurant().getVenueType());

        userPrefs.setDineIn(true);
        ((HomeActivity) getActivity()).rewardsCached = false;
        userPrefs.setCurrentRestaurant(restaurantName);

        startOrderSession();

        MenuFragment menuFragment = new MenuFragment();
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(menuFragment, this);
    }

    /**
     * The mode comes from isTakeOut when a new task is made; a pending task keeps the mode it was
     * built with. Called from the take-out time check and from the hotel dialog when a card is
     * saved.
     */
    public void loadDetails() {
        if (AppUtils.isNetworkAvailable(getActivity())) {

            if (detailTask != null && detailTask.getStatus() == AsyncTask.Status.PENDING) {
                detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (detailTask == null || detailTask.getStatus() == AsyncTask.Status.FINISHED) {

                if (isTakeOut) {
                    detailTask = new CardCheckTask(getActivity(), this, true);
                } else {
                    detailTask = new CardCheckTask(getActivity(), this, false);
                }
                detailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name),
                    getString(R.string.alert_no_internet));
        }
    }

    /**
     * Sets up take-out or dine-in from isTakeOut and opens AddCardFragment. The dine-in path
     * leaves the stored table id as it is, while take-out resets it to "0". The isTakeOutClicked
     * flag is put only for take-out, so for dine-in the key is absent.
     */
    public void startTakeOutOrder() {

        app.setMenuBrowseMode(0);
        if (isTakeOut) {
            app.setRestaurantType(getString(R.string.restaurant_type_takeout));
            userPrefs.setTableId("0");
            userPrefs.setDineIn(false);
        } else {
            app.setRestaurantType(getString(R.string.restaurant_type_dine_in));
            userPrefs.setDineIn(true);
        }

        userPrefs.setCurrentRestaurant(restaurantName);
        ((HomeActivity) getActivity()).rewardsCached = false;
        ((HomeActivity) getActivity()).clearCart();

        AddCardFragment addCardFragment = new AddCardFragment();

        Bundle args = new Bundle();
        args.putBoolean("isFromRestaurantToAddCard", true);
        if (isTakeOut) {
            args.putBoolean("isTakeOutClicked", true);
        }

        addCardFragment.setArguments(args);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(addCardFragment, this);

    }

    /**
     * Each check box shows its list with a new HoursAdapter built for the restaurant's current
     * day, and unchecking hides the list and drops its adapter. The height is resized after the
     * new adapter is set. The bar and take-out boxes are hidden by showRestaurantInfo.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.fragment_restaurant_cb_working:
                if (!isChecked) {
                    workingHoursList.setVisibility(View.GONE);
                    workingHoursList.setAdapter(null);
                } else {
                    workingHoursList.setVisibility(View.VISIBLE);
                    workingHoursList.setAdapter(new HoursAdapter(getActivity(), workingItems, restaurant.getCurrentDay()));
                    AppUtils.resizeListViewHeight(workingHoursList);
                }
                break;

            case R.id.fragment_restaurant_cb_bar:
                if (!isChecked) {
                    barHoursList.setVisibility(View.GONE);
                    barHoursList.setAdapter(null);
                } else {
                    barHoursList.setVisibility(View.VISIBLE);
                    barHoursList.setAdapter(new HoursAdapter(getActivity(), barItems, restaurant.getCurrentDay()));
                    AppUtils.resizeListViewHeight(barHoursList);
                }
                break;
            case R.id.fragment_restaurant_cb_take_out:
                if (!isChecked) {
                    takeOutHoursList.setVisibility(View.GONE);
                    takeOutHoursList.setAdapter(null);
                } else {
                    takeOutHoursList.setVisibility(View.VISIBLE);
                    takeOutHoursList.setAdapter(new HoursAdapter(getActivity(), takeOutItems, restaurant.getCurrentDay()));
                    AppUtils.resizeListViewHeight(takeOutHoursList);
                }
                break;
        }
    }

    /**
     * super.onClick runs first and the keyboard is hidden for every tap. Each case checks the
     * shared 1000 ms window before acting; the default case also updates it, so a tap on any other
     * view routed here starts a new window.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        AppUtils.hideKeyboard(getActivity(), v);

        switch (v.getId()) {

            case R.id.fragment_restaurant_tv_direction:
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openDirections();
                break;

            case R.id.fragment_restaurant_tv_call:
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Dials the country code and the raw digits joined with no separator, e.g. "1" and
                // "5551234567" give "15551234567".
                AppUtils.dialPhone(getActivity(), countryCode + phoneDigits);
                break;

            case R.id.fragment_restaurant_tv_favourite:
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // isFavourite is set before the task so onPostExecute shows the unfavourite button
                // on success.
                isFavourite = true;
                loadFavouriteStatus(true);
                break;

            case R.id.fragment_restaurant_tv_unfavourite:
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showRemoveFavouriteDialog();
                break;

            case R.id.fragment_restaurant_tv_menu:
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Browse mode 1 here, while the ordering flows set 0.
                app = (AldaLixApplication) getActivity().getApplicationContext();
                app.setMenuBrowseMode(1);
                userPrefs.setCurrentRestaurant(restaurantName);
                ((HomeActivity) getActivity()).showMenuFragment();
                break;

            case R.id.fragment_restaurant_tv_reward_store:
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Only the exact string "0" counts as empty; any other value, including an empty
                // string, opens the store.
                if (rewardStoreCount.equals("0")) {
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.fragment_rest_reward_store_empty_msg));
                } else {
                    openRewardStore();
                }
                break;

            case R.id.fragment_restaurant_tv_order_takeout:
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Clears the hotel code and forces a fresh profile load in take-out mode.
                userPrefs.setHotelCode("");
                isTakeOut = true;
                loadRestaurant(true);

                break;

            case R.id.fragment_restaurant_tv_order_dinein:
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Dine-in depends on qrCode; an empty one gets the try-outside alert.
                isTakeOut = false;
                if (!TextUtils.isEmpty(qrCode)) {
                    handleTableId(qrCode);
                } else {
                    showAlert(getActivity(), getString(R.string.app_name), getString(R.string.str_sorry_you_try_outside));
                }
                break;

            case R.id.fragment_restaurant_tv_appointment:
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openAppointment();
                break;

            case R.id.fragment_restaurant_tv_chat:
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Chat needs the application's selected restaurant name to be non-empty and not
                // "0"; users flagged for multiple chats get DialogListFragment, others
                // ChatFragment.
                if (!TextUtils.isEmpty(application.getSelectedRestaurantName()) && !application.getSelectedRestaurantName().equalsIgnoreCase("0")) {
                    if (userPrefs.isMultipleChatUser()) {
                        openChatHistory();
                    } else {
                        openChatSetup();
                    }
                } else {
                    AppUtils.showAlertDialog(getActivity(), getString(R.string.app_name), getString(R.string.alert_chat_not_available));
                }
                break;
            case R.id.fragment_restaurant_tv_website:

                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showWebsiteDialog();
                break;

            default:
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant, container, false);
    }

    /**
     * Dismisses the favourite progress dialog and cancels the favourite, profile and card check
     * tasks if they are running; the nearby, menu, table lookup and venue status tasks are left
     * alone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (favouriteTask != null && favouriteTask.getStatus() == AsyncTask.Status.RUNNING) {
            favouriteTask.cancel(true);
        }
        if (restaurantTask != null && restaurantTask.getStatus() == AsyncTask.Status.RUNNING) {
            restaurantTask.cancel(true);
        }
        if (detailTask != null && detailTask.getStatus() == AsyncTask.Status.RUNNING) {
            detailTask.cancel(true);
        }
    }

    /**
     * Repeats the bar choice from setupViews each time the fragment becomes visible after being
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isFromRedeem) {
                ((HomeActivity) getActivity()).hideBottomBar();
                ((HomeActivity) getActivity()).showMenuLayout();
            } else {
                ((HomeActivity) getActivity()).showBottomBar();
                ((HomeActivity) getActivity()).hideMenuLayout();
            }
        }
    }

    /**
     * OK sets isFavourite to false and starts the favourite task with it; Cancel closes the
     * dialog, shows aboutUs and hides the favourite button. The two favourite buttons themselves
     * change only after the task reports success.
     */
    private void showRemoveFavouriteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getActivity().getString(R.string.app_name));
        builder.setMessage(getActivity().getString(R.string.alert_detail_unlike_favorite))
                .setCancelable(false)
                .setPositiveButton(getActivity().getString(R.string.alert_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                userPrefs.getUserId();
                                isFavourite = false;
                                loadFavouriteStatus(isFavourite);

                            }
                        })
                .setNegativeButton(getActivity().getString(R.string.alert_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                aboutUs.setVisibility(View.VISIBLE);
                                favouriteButton.setVisibility(View.GONE);
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Applies the app settings after the profile: texts and visibility of the action buttons and
     * info rows, the about text and the tag grid. The bar and take-out check boxes and lists are
     * hidden here, and the popular-night rows are hidden and then shown again by the settings
     * flag.
     */
    private void showRestaurantInfo() {

        AppSettings appSettings = application.getAppSettings();
        orderTakeoutButton.setText(appSettings.getOrderTakeoutText());
        orderDineinButton.setText(appSettings.getOrderDineInText());
        appointmentButton.setText(appSettings.getAppointmentText());
        rewardStoreButton.setText(appSettings.getRewardText());
        chatButton.setText(appSettings.getChatText());
        orderTakeoutButton.setVisibility(appSettings.isTakeoutVisible() ? View.VISIBLE : View.GONE);
        orderTakeoutView.setVisibility(appSettings.isTakeoutVisible() ? View.VISIBLE : View.GONE);
        orderDineinButton.setVisibility(appSettings.isDineInVisible() ? View.VISIBLE : View.GONE);
        orderDineinView.setVisibility(appSettings.isDineInVisible() ? View.VISIBLE : View.GONE);
        appointmentButton.setVisibility(appSettings.isAppointmentVisible() ? View.VISIBLE : View.GONE);
        appointmentView.setVisibility(appSettings.isAppointmentVisible() ? View.VISIBLE : View.GONE);
        rewardStoreButton.setVisibility(appSettings.isRewardVisible() ? View.VISIBLE : View.GONE);
        rewardStoreView.setVisibility(appSettings.isRewardVisible() ? View.VISIBLE : View.GONE);
        chatButton.setVisibility(appSettings.isChatVisible() ? View.VISIBLE : View.GONE);
        chatView.setVisibility(appSettings.isChatVisible() ? View.VISIBLE : View.GONE);

        aboutUs.setText(appSettings.getAboutText());
        barCheckBox.setVisibility(View.GONE);
        barHoursList.setVisibility(View.GONE);
        takeOutCheckBox.setVisibility(View.GONE);
        takeOutHoursList.setVisibility(View.GONE);
        popularNight.setVisibility(View.GONE);
        popularNightLabel.setVisibility(View.GONE);
        menuButton.setText(appSettings.getMenuText());
        attireLabel.setVisibility(appSettings.isAttireVisible() ? View.VISIBLE : View.GONE);
        attire.setVisibility(appSettings.isAttireVisible() ? View.VISIBLE : View.GONE);
        attireLabel.setText(appSettings.getAttireLabel());
        attire.setText(appSettings.getAttireText());
        popularNightLabel.setVisibility(appSettings.isPopularNightVisible() ? View.VISIBLE : View.GONE);
        popularNight.setVisibility(appSettings.isPopularNightVisible() ? View.VISIBLE : View.GONE);
        popularNightLabel.setText(appSettings.getPopularNightLabel());
        popularNight.setText(appSettings.getPopularNightText());
        ambience.setVisibility(appSettings.isAmbienceVisible() ? View.VISIBLE : View.GONE);
        ambienceLabel.setVisibility(appSettings.isAmbienceVisible() ? View.VISIBLE : View.GONE);
        ambience.setText(appSettings.getAmbienceText());
        ambienceLabel.setText(appSettings.getAmbienceLabel());
        parking.setVisibility(appSettings.isParkingVisible() ? View.VISIBLE : View.GONE );
        parkingLabel.setVisibility(appSettings.isParkingVisible() ? View.VISIBLE : View.GONE);
        parking.setText(appSettings.getParkingText());
        parkingLabel.setText(appSettings.getParkingLabel());

        // Tags come from splitting the settings text on commas with no trimming: "WiFi,Garden"
        // gives two amenities, "WiFi, Garden" gives "WiFi" and " Garden", and an empty text gives
        // one empty amenity.
        tags.clear();
        String tagSettings = appSettings.getTagsText();
        String[] tagsArray = tagSettings.split(",");

        for(String tagText : tagsArray) {
            tags.add(new Amenity(tagText));
        }

        itemAdapter = new AmenitiesAdapter(getActivity(), tags);
        itemsGrid.setAdapter(itemAdapter);
        AppUtils.resizeGridViewHeight(itemsGrid);

    }

    private void showWebsiteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getActivity().getString(R.string.alert_leave_app))
                .setTitle(R.string.alert_eatoutwith_title)
                .setCancelable(false)
                .setPositiveButton(getActivity().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (!websiteUrl.startsWith("http://") && !websiteUrl.startsWith("https://")) {
                            websiteUrl = "http://" + websiteUrl;
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
                        startActivity(browserIntent);
                        getActivity().getFragmentManager().popBackStack();

                    }
                })

                .setNegativeButton(getActivity().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Saves the restaurant name for the chat screen before adding it over this one.
     */
    private void openChatSetup() {

        userPrefs.setRestaurantName(restaurantName);
        ChatFragment chatFragment = new ChatFragment();
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(chatFragment, this);
    }

    /**
     * Saves the restaurant name, then adds the conversation list over this screen.
     */
    private void openChatHistory() {

        userPrefs.setRestaurantName(restaurantName);
        DialogListFragment dialogFragment = new DialogListFragment();
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(dialogFragment, this);
    }

    /**
     * The appointment list gets the restaurant through the current-restaurant preference, not
     * through arguments.
     */
    private void openAppointment() {

        userPrefs.setCurrentRestaurant(restaurantName);
        AppointmentListFragment appointmentListFragment = new AppointmentListFragment();
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(appointmentListFragment, this);
    }

    /**
     * The map gets the coordinates, which are 0.0 when the profile had no latitude, along with the
     * restaurant name and the redeem flag.
     */
    private void openDirections() {

        DrawMapFragment drawMapFragment = new DrawMapFragment();
        Bundle args = new Bundle();
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putBoolean("isFromRedeem", isFromRedeem);
        args.putString("name", restaurantName);
        drawMapFragment.setArguments(args);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(drawMapFragment, this);
    }

    /**
     * The reward store gets the redeem flag and restaurant name as arguments.
     */
    private void openRewardStore() {

        RestRewardStoreFragment fragment = new RestRewardStoreFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFromRedeem", isFromRedeem);
        args.putString("name", restaurantName);
        fragment.setArguments(args);
        ((HomeActivity) getActivity()).addFragmentHidingPrevious(fragment, this);
    }

    /**
     * Runs only when the application's flag is on: it unsubscribes every channel, then subscribes
     * to one named "<user id>_<chat suffix>", e.g. user "42" and suffix "abc" give "42_abc". The
     * name is stored as the last channel first and read back for the subscribe call.
     */
    private void startOrderSession() {

        if (app.isPubnubEnabled()) {

            app.getPubnub().unsubscribeAll();

            String channel = userPrefs.getUserId() + "_" + userPrefs.getChatSuffix();
            app.setLastChannel(channel);
            app.subscribeChannel(getActivity(), app.getLastChannel());
        }
    }

    /**
     * Sends one favourite toggle in the background. It reads only the first Boolean; any exception
     * is printed and swallowed, so the outcome is judged in onPostExecute from the service's
     * success code and message.
     */
    private class FavouriteTask extends AsyncTask<Boolean, Void, Void> {

        private FavouriteRestaurant favouriteService;
        private int index = 0;

        @Override
        protected Void doInBackground(Boolean... params) {

            try {

                if (params.length > index) {
                    favouriteService = new FavouriteRestaurant(getActivity());
                    favouriteService.toggleFavourite(params[index]);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // UI work is skipped when the activity is already destroyed.
            if (!getActivity().isDestroyed()) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (!isCancelled()) {

                    // Success code 1 swaps the buttons to match isFavourite; any other code shows
                    // the service's message and leaves the buttons as they were.
                    if (favouriteService.getSuccess() == 1) {

                        if (isFavourite) {
                            favouriteButton.setVisibility(View.GONE);
                            unfavouriteButton.setVisibility(View.VISIBLE);
                        } else {
                            favouriteButton.setVisibility(View.VISIBLE);
                            unfavouriteButton.setVisibility(View.GONE);
                        }

                    } else {
                        AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.app_name), favouriteService.getMessage());
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the fragment's field so onPostExecute and onDestroyView can
            // dismiss it.
            progressDialog = AppUtils.showProgressDialog(getActivity());
        }
    }
}
