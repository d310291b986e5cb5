/*
 * Drives the app's rewards, appointment, Me and inbox screens through their real views under
 * Robolectric, one flow per test, and asserts what each screen shows or what the backend and the
 * content resolver record. Every test begins from the activity prepared in start(), so each one
 * walks its own path from the logged-in home screen. The private helpers at the bottom do the
 * navigation and the reading: list() and text(int) find views on the screen on top, tapRow and the
 * pickers click and then settle so the next lookup sees the new state, and count() asks the
 * backend directly for unread counters.
 */
package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldalix.adapter.AppointmentListAdapter;
import com.aldalix.fragment.AppointmentFragment;
import com.aldalix.fragment.AppointmentListFragment;
import com.aldalix.fragment.FavoritesFragment;
import com.aldalix.fragment.MeFragment;
import com.aldalix.fragment.ProfileViewFragment;
import com.aldalix.fragment.RedeemFragment;
import com.aldalix.fragment.RestRewardStoreFragment;
import com.aldalix.fragment.RewardDetailFragment;
import com.aldalix.fragment.RewardsFragment;
import com.aldalix.network.HttpClient;
import com.drfine.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Rewards (H), appointments (I), the Me tab (L) and its inbox (K5), each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

    /**
     * The home activity of the current test, created again before every test by start(); every
     * helper that finds or clicks views goes through it.
     */
    private Activity home;

    /** The device knows where it is (the Me tab's rewards need a location), and the user is logged in. */
    @Before
    public void start() {
        // Set before startLoggedIn, so the location is already in place when the home activity and
        // its first tab are created.
        AppRun.locate(40.7410, -73.9897);
        home = AppRun.startLoggedIn();
    }

    // ------------------------------------------------------------------ H. rewards

    @Test
    public void redeemTabListsTheVenueRewardsAndOpensTheOneChosen() {
        // The scan comes first, giving the Redeem tab the venue whose three rewards the assertion
        // below expects.
        AppRun.scan(home, "R1T01");
        AppRun.click(home, R.id.activity_home_rb_main_menu_redeem);
        assertTrue(AppRun.screen(home) instanceof RedeemFragment);
        ListView list = list(R.id.fragment_redeem_lv_redeem);
        // titles() reads only the rows laid out as child views, so this also requires all three
        // rewards to be on screen, in this order.
        assertEquals(Arrays.asList("Free dessert", "10% off food and drinks", "Two for one pizza"), titles(list));

        // Each row's description is read before the tap, because the detail screen then takes
        // over; the loop keeps using the list looked up once, so it relies on back() returning to
        // that same view.
        for (int i = 0; i < list.getCount(); i++) {
            String description = text(list.getChildAt(i), R.id.row_me_rewards_tv_description);
            tapRow(list, i);
            assertTrue(AppRun.screen(home) instanceof RewardDetailFragment);
            assertEquals(description, text(R.id.fragment_me_rewards_detail_tv_descreption));
            AppRun.back(home);
        }

        // Leaves the second reward's detail open for the dialog checks that follow.
        tapRow(list, 1);
        // A select-menu dialog is opened by hand with an empty title, no items and false, so that
        // a second dialog lies under the info dialog the redeem tap will show.
        com.aldalix.util.AppUtils.showSelectMenuDialog(home, "", new ArrayList<>(), new ArrayList<>(), false);
        // Kept now, because after the redeem tap getLatestDialog points at the info dialog
        // instead.
        android.app.Dialog select = ShadowDialog.getLatestDialog();
        AppRun.tap(home, R.id.fragment_me_rewards_detail_tv_redeem);
        // The redeem tap must answer with the pressed-button message, read from the info dialog's
        // message view.
        assertEquals(home.getString(R.string.fragment_deal_redeem_button_pressed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_tv_message)).getText().toString());
        // the earlier select-menu dialog's cancel closes that one, not the info over it
        select.findViewById(R.id.dialog_select_menu_item_img_cancel).performClick();
        // If the cancel handler closed the latest dialog rather than its own, the info dialog
        // would be gone and the next assertion would fail.
        assertFalse(select.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The store's rows carry their type's icon; each detail tells its type's discount and redeem limit. */
    @Test
    public void rewardStoreShowsEachTypeWithItsIconAndDiscount() {
        // Opens Trattoria Uno's profile, whose reward store entry is tapped next.
        openProfile();
        AppRun.tap(home, R.id.fragment_restaurant_tv_reward_store);
        assertTrue(AppRun.screen(home) instanceof RestRewardStoreFragment);
        ListView list = list(R.id.fragment_rest_reward_store_lv_rewards);
        assertEquals(Arrays.asList("Free dessert", "10% off food and drinks", "Two for one pizza"), titles(list));
        // icons, details and finePrint are indexed by row position, so they must stay in the order
        // of the titles asserted above.
        int[] icons = {R.drawable.img_freebies_icon_w, R.drawable.img_deal_icon_w, R.drawable.img_offer_icon_w};
        String[] details = {"Promotion: Free Select menu items", "Promotion: 10% off the final bill",
                "Promotion: Two for one on Select menu items"};
        // The first and third rewards are once-only with a limit of 1 per customer; the second may
        // be redeemed up to 5 times.
        String[] finePrint = {"Fine print: Can be redeemed once, limit 1 time(s) per customer.",
                "Fine print: Can be redeemed up to 5 time(s) per customer.",
                "Fine print: Can be redeemed once, limit 1 time(s) per customer."};

        for (int i = 0; i < list.getCount(); i++) {
            // Icons are compared by drawable resource id through icon(), which first checks that a
            // bitmap was really decoded.
            assertEquals(icons[i], icon(list.getChildAt(i).findViewById(R.id.row_me_rewards_img_promotion_type)));
            tapRow(list, i);
            // The detail's action bar carries the venue name, not the reward title.
            assertEquals("Trattoria Uno", text(R.id.actionbar_tv_title));
            assertEquals(details[i], text(R.id.fragment_me_rewards_detail_tv_promotion_detail));
            assertEquals(finePrint[i], text(R.id.fragment_me_rewards_detail_tv_fine_print));
            assertEquals(icons[i], icon(home.findViewById(R.id.fragment_me_rewards_detail_img_promotion_type)));
            // A detail opened from the venue's store is expected to hide its save button.
            assertEquals(View.GONE, home.findViewById(R.id.fragment_me_rewards_detail_tv_save).getVisibility());
            AppRun.back(home);
        }
    }

    @Test
    public void meTabListsMyReceivedAndSavedRewards() {
        openMyRewards();
        ListView list = list(R.id.fragment_me_rewards_lv_rewards);
        // The received list holds two rewards, not the store's three.
        assertEquals(Arrays.asList("10% off food and drinks", "Two for one pizza"), titles(list));
        tapRow(list, 1);
        assertEquals("Two for one pizza", text(R.id.fragment_me_rewards_detail_tv_title));
        AppRun.back(home);

        // The Saved radio button changes the content of the same ListView, so titles(list) reads
        // the saved rewards without a new lookup.
        AppRun.tap(home, R.id.fragment_me_rewards_rb_saved);
        assertTrue(titles(list).contains("Two for one pizza"));
        // The row is found by title, since the test does not fix the order of the saved list.
        tapRow(list, titles(list).indexOf("Two for one pizza"));
        assertEquals("Two for one pizza", text(R.id.fragment_me_rewards_detail_tv_title));
        // As in the store, a detail opened from the saved list hides its save button.
        assertEquals(View.GONE, home.findViewById(R.id.fragment_me_rewards_detail_tv_save).getVisibility());
    }

    /** Saving a received reward lists it under "Saved"; saving one already saved is refused. */
    @Test
    public void saveAReceivedRewardToMyRewards() {
        openMyRewards();
        ListView list = list(R.id.fragment_me_rewards_lv_rewards);
        // "Two for one pizza" is already saved, so saving it again brings the refusal alert rather
        // than a second copy.
        tapRow(list, titles(list).indexOf("Two for one pizza"));
        AppRun.tap(home, R.id.fragment_me_rewards_detail_tv_save);
        assertEquals("Reward already saved.", AppRun.alert());
        AppRun.back(home);

        // "10% off food and drinks" is received but not yet saved, so this save goes through.
        tapRow(list, titles(list).indexOf("10% off food and drinks"));
        AppRun.tap(home, R.id.fragment_me_rewards_detail_tv_save);
        assertEquals(home.getString(R.string.reward_saved_successfully), AppRun.alert());
        // After the success alert is dismissed the rewards screen is expected back, before its
        // Saved tab is opened.
        AppRun.ok();
        AppRun.wait(1100);
        assertTrue(AppRun.screen(home) instanceof RewardsFragment);
        AppRun.wait(1100);
        AppRun.tap(home, R.id.fragment_me_rewards_rb_saved);
        // contains rather than equality, since the saved list also still holds the reward that was
        // saved before.
        assertTrue(titles(list).contains("10% off food and drinks"));
    }

    // ------------------------------------------------------------------ I. appointments

    @Test
    public void bookAnAppointmentAndSeeItListed() {
        openAppointments();
        assertTrue(AppRun.screen(home) instanceof AppointmentListFragment);
        // The count is taken first because earlier bookings may already be listed; the test checks
        // growth by one rather than a fixed total.
        int before = list(R.id.fragment_appointment_list_lvList).getCount();
        Calendar day = tomorrow();
        // The note carries tomorrow's midnight in milliseconds so its row can be told apart; 19:30
        // is entered in 24-hour form and is expected as "07:30 PM".
        book("Window table & cake, " + day.getTimeInMillis(), day, 19, 30);
        assertEquals(home.getString(R.string.alert_save_appointment_successfully), AppRun.alert());
        AppRun.ok();
        AppRun.wait(1100);

        ListView list = list(R.id.fragment_appointment_list_lvList);
        // The new booking is expected as the first child row, ahead of older ones.
        assertEquals(before + 1, list.getCount());
        View row = list.getChildAt(0);
        // when() builds the expected date text from the same Calendar used for booking, so both
        // sides agree on day, month and year.
        assertEquals(when(day, "07:30 PM"), text(row, R.id.row_appointment_list_tvDate));
        assertEquals("Window table & cake, " + day.getTimeInMillis(), text(row, R.id.row_appointment_list_tvNotes));
        // A freshly booked appointment starts as Pending.
        assertEquals("Pending", text(row, R.id.row_appointment_list_tvStatus));
    }

    /** A note, a date and a time are needed; no day before today; minutes move in quarters. */
    @Test
    public void appointmentFormRules() {
        openAppointments();
        AppRun.tap(home, R.id.fragment_appointment_list_tvAddAppointment);
        assertTrue(AppRun.screen(home) instanceof AppointmentFragment);
        // The save checks its fields in a fixed order, note, then date, then time, and each tap
        // reports only the first one missing.
        AppRun.tap(home, R.id.fragment_appointment_tvAddAppointment);
        assertEquals(home.getString(R.string.alert_please_enter_note), AppRun.alert());
        typeInto(R.id.fragment_appointment_edt_comment, "Birthday");
        AppRun.wait(1100);
        AppRun.tap(home, R.id.fragment_appointment_tvAddAppointment);
        assertEquals(home.getString(R.string.alert_please_choose_date), AppRun.alert());

        AppRun.wait(1100);
        AppRun.tap(home, R.id.fragment_appointment_tvDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(date.getDatePicker().getMinDate());
        // The picker's minimum date must fall on today so no past day can be chosen; only the day
        // of the year is compared, not the time.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), min.get(Calendar.DAY_OF_YEAR));
        pickDate(date, tomorrow());
        AppRun.wait(1100);
        AppRun.tap(home, R.id.fragment_appointment_tvAddAppointment);
        assertEquals(home.getString(R.string.alert_please_choose_time), AppRun.alert());

        AppRun.wait(1100);
        AppRun.tap(home, R.id.fragment_appointment_tvTime);
        // 20:07 is entered; the expected "08:00 PM" shows the 7 minutes moved to :00, since
        // minutes move in quarters.
        pickTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 20, 7);
        assertEquals("08:00 PM", text(R.id.fragment_appointment_tvTime));
    }

    /** The venue marks a request "Not Available": the row turns red and the user moves it. */
    @Test
    public void rescheduleAnAppointmentTheVenueCannotTake() {
        openAppointments();
        // System.nanoTime makes the note unique to this run, so the reopened form can be matched
        // to it.
        String note = "Lunch meeting " + System.nanoTime();
        book(note, tomorrow(), 12, 0);
        AppRun.ok();
        AppRun.wait(1100);
        ListView list = list(R.id.fragment_appointment_list_lvList);
        // The status is changed straight in the backend, using the id the list adapter holds for
        // the first row.
        AppRun.backend().setAppointmentStatus(((AppointmentListAdapter) list.getAdapter()).getAppointment(0).getAppointmentId(), "Not Available");
        // Back and a new tap on the profile's appointment entry rebuild the list, so it must show
        // the changed status.
        AppRun.back(home);
        AppRun.tap(home, R.id.fragment_restaurant_tv_appointment);
        list = list(R.id.fragment_appointment_list_lvList);
        assertEquals("Not Available", text(list.getChildAt(0), R.id.row_appointment_list_tvStatus));
        // Context.getColor resolves the color resource; the status text must be drawn in exactly
        // that red.
        assertEquals(home.getColor(R.color.color_red),
                ((TextView) list.getChildAt(0).findViewById(R.id.row_appointment_list_tvStatus)).getCurrentTextColor());

        // Remembered so that the save below can be shown to update the appointment in place
        // instead of adding one.
        int count = list.getCount();
        tapRow(list, 0);
        assertTrue(AppRun.screen(home) instanceof AppointmentFragment);
        // The form opens filled with the stored note and time.
        assertEquals(note, text(R.id.fragment_appointment_edt_comment));
        assertEquals("12:00 PM", text(R.id.fragment_appointment_tvTime));
        AppRun.tap(home, R.id.fragment_appointment_tvTime);
        // 13:15 is already a quarter and is expected as "01:15 PM" in the list.
        pickTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 13, 15);
        AppRun.wait(1100);
        AppRun.tap(home, R.id.fragment_appointment_tvAddAppointment);
        assertEquals(home.getString(R.string.alert_save_appointment_successfully), AppRun.alert());
        AppRun.ok();
        AppRun.wait(1100);

        list = list(R.id.fragment_appointment_list_lvList);
        assertEquals(count, list.getCount());
        assertEquals(when(tomorrow(), "01:15 PM"), text(list.getChildAt(0), R.id.row_appointment_list_tvDate));
        // After a reschedule the status is back to Pending.
        assertEquals("Pending", text(list.getChildAt(0), R.id.row_appointment_list_tvStatus));
    }

    /** The app closes while the appointments load: the late answer is dropped, with its progress dialog. */
    @Test
    public void leavingTheAppointmentsWhileTheyLoad() {
        openProfile();
        // Clicked without settling, so the appointment load is still pending when the activity is
        // destroyed.
        AppRun.top(home, R.id.fragment_restaurant_tv_appointment).performClick();
        // performDestroy is a hidden Activity method, called by reflection to run the destroy path
        // while the load is in flight.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, home, "performDestroy");
        // settle lets the late answer arrive after the destroy; the latest dialog, the progress
        // dialog, must then not be showing.
        AppRun.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addAnAppointmentToTheDeviceCalendar() {
        openAppointments();
        String note = "Anniversary " + System.nanoTime();
        book(note, tomorrow(), 20, 45);
        AppRun.ok();
        AppRun.wait(1100);
        ListView list = list(R.id.fragment_appointment_list_lvList);
        // The calendar icon of the newest row adds an event through the content resolver.
        list.getChildAt(0).findViewById(R.id.row_appointment_list_ivCalendar).performClick();
        AppRun.settle();
        assertEquals(home.getString(R.string.alert_event_added_to_your_calendar), AppRun.alert());

        ShadowContentResolver resolver = shadowOf(home.getContentResolver());
        // Robolectric's shadow resolver records every insert; the last one is the event just
        // added.
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1);
        assertEquals("content://com.android.calendar/events", insert.getUri().toString());
        assertEquals(note, insert.getContentValues().getAsString("title"));
        // The expected start is rebuilt from tomorrow() at 20:45 local time, the same values
        // book() entered.
        Calendar start = tomorrow();
        start.set(Calendar.HOUR_OF_DAY, 20);
        start.set(Calendar.MINUTE, 45);
        assertEquals(start.getTimeInMillis(), (long) insert.getContentValues().getAsLong("dtstart"));
        // The event lasts one hour: dtend is dtstart plus 3,600,000 ms, so a 20:45 start ends at
        // 21:45.
        assertEquals(start.getTimeInMillis() + 3600000L, (long) insert.getContentValues().getAsLong("dtend"));

        // on a German device the row's month name is German; the event still starts then
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // getView with a null convert view builds a fresh row under the German default, so its
            // date text uses German month names instead of reusing the row on screen.
            list.getAdapter().getView(0, null, list).findViewById(R.id.row_appointment_list_ivCalendar).performClick();
        } finally {
            Locale.setDefault(before);
        }
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        // The start must equal the earlier insert's, whatever language the row's date was written
        // in.
        assertEquals(start.getTimeInMillis(), (long) inserts.get(inserts.size() - 1).getContentValues().getAsLong("dtstart"));
    }

    // ------------------------------------------------------------------ L. the Me tab, K5 its inbox

    @Test
    public void meTabOpensProfileFavouritesAndRewards() {
        AppRun.click(home, R.id.activity_home_rb_me);
        assertTrue(AppRun.screen(home) instanceof MeFragment);
        AppRun.tap(home, R.id.fragment_me_btn_profile);
        assertTrue(AppRun.screen(home) instanceof ProfileViewFragment);
        AppRun.back(home);
        assertTrue(AppRun.screen(home) instanceof MeFragment);
        AppRun.tap(home, R.id.fragment_me_btn_favorites);
        assertTrue(AppRun.screen(home) instanceof FavoritesFragment);
        // No favourite is set in this test, so Trattoria Uno is expected among the favourites from
        // the existing data.
        assertTrue(AppRun.shown(home).contains("Trattoria Uno"));
        AppRun.back(home);
        AppRun.tap(home, R.id.fragment_me_btn_rewards);
        assertTrue(AppRun.screen(home) instanceof RewardsFragment);
    }

    /** The inbox lists my messages; opening one marks the inbox read, opening rewards the promotions. */
    @Test
    public void inboxListsMessagesAndOpeningThemMarksThemRead() {
        AppRun.click(home, R.id.activity_home_rb_me);
        ListView inbox = list(R.id.fragment_me_lv_inbox);
        // The second-to-last inbox entry is the receipt and the last one the takeout-ready
        // message; rows are built through the adapter so they need not be on screen.
        View receipt = inbox.getAdapter().getView(inbox.getCount() - 2, null, inbox);
        assertEquals("Trattoria Uno", text(receipt, R.id.row_me_inbox_tv_rest_name));
        assertEquals("$ 25.00", text(receipt, R.id.row_me_inbox_tv_order_total));
        // a takeout-ready message shows its title and cannot be selected
        View ready = inbox.getAdapter().getView(inbox.getCount() - 1, null, inbox);
        assertEquals("Your takeout order is ready", text(ready, R.id.row_me_inbox_tv_title));
        // isEnabled false for the last position keeps that row from being selected in the list.
        assertFalse(inbox.getAdapter().isEnabled(inbox.getCount() - 1));
        // an appointment row handed back for a receipt is not reused for it
        com.aldalix.model.InboxMessage visit = new com.aldalix.model.InboxMessage();
        visit.setType("Appointment");
        // A two-item adapter: position 0 an appointment message, position 1 the receipt taken from
        // the real inbox.
        com.aldalix.adapter.InboxAdapter mixed = new com.aldalix.adapter.InboxAdapter(home,
                new ArrayList<>(List.of(visit, (com.aldalix.model.InboxMessage) inbox.getAdapter().getItem(inbox.getCount() - 2))));
        // The appointment row built for position 0 is passed as the convert view for position 1;
        // the receipt must still show its total, so the adapter has to give it a row of the right
        // kind.
        assertEquals("$ 25.00", text(mixed.getView(1, mixed.getView(0, null, inbox), inbox), R.id.row_me_inbox_tv_order_total));

        // Before any message is opened the backend's inbox unread counter is above zero.
        assertTrue(count("user_inbox") > 0);
        tapRow(inbox, 0);
        // Opening one message, row 0, must clear the whole inbox counter, not lower it by one.
        assertEquals(0, count("user_inbox"));
        AppRun.tap(home, R.id.fragment_me_btn_rewards);
        // Opening the rewards screen clears the unread promotions counter.
        assertEquals(0, count("user_promotion_unread"));
    }

    // ------------------------------------------------------------------ helpers

    /** The Feed tab shows the profile of the restaurant the user was last at: here one scanned and left with an empty cart. */
    private void openProfile() {
        AppRun.profile(home);
        assertEquals("Trattoria Uno", text(R.id.actionbar_tv_title));
    }

    private void openMyRewards() {
        AppRun.click(home, R.id.activity_home_rb_me);
        AppRun.tap(home, R.id.fragment_me_btn_rewards);
        assertTrue(AppRun.screen(home) instanceof RewardsFragment);
    }

    /**
     * Appointments are reached from the venue profile's appointment entry.
     */
    private void openAppointments() {
        openProfile();
        AppRun.tap(home, R.id.fragment_restaurant_tv_appointment);
    }

    /** Fills the new-appointment form and saves it. */
    private void book(String note, Calendar day, int hour, int minute) {
        // The steps follow the form: note, date confirmed in its picker, time confirmed in its
        // picker, then save.
        AppRun.tap(home, R.id.fragment_appointment_list_tvAddAppointment);
        typeInto(R.id.fragment_appointment_edt_comment, note);
        AppRun.tap(home, R.id.fragment_appointment_tvDate);
        pickDate((DatePickerDialog) ShadowDialog.getLatestDialog(), day);
        AppRun.wait(1100);
        AppRun.tap(home, R.id.fragment_appointment_tvTime);
        pickTime((TimePickerDialog) ShadowDialog.getLatestDialog(), hour, minute);
        AppRun.wait(1100);
        AppRun.tap(home, R.id.fragment_appointment_tvAddAppointment);
    }

    private static void pickDate(DatePickerDialog dialog, Calendar day) {
        // DatePickerDialog counts months from 0, as Calendar.MONTH does, so the value passes
        // straight through.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button confirms the picked value; settle then lets the screen write it into
        // its field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    private static void pickTime(TimePickerDialog dialog, int hour, int minute) {
        // updateTime takes the hour in 24-hour form, 0 to 23.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    /**
     * Tomorrow at 00:00:00.000 local time; clearing every field below the day makes two calls on
     * the same day equal to the millisecond, which the calendar assertions rely on.
     */
    private static Calendar tomorrow() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** A list row's date as the app writes it: "hh:mm a MMM dd yyyy". */
    private static String when(Calendar day, String time) {
        // The month name follows the default locale at call time, so the expected text matches the
        // rows only while the default is unchanged.
        return time + " " + new SimpleDateFormat("MMM dd yyyy", Locale.getDefault()).format(day.getTime());
    }

    /** An unread count of the home_screen answer, read with the app's HTTP client and token. */
    private int count(String key) {
        String answer = new HttpClient().get(home, "http://api.example/webservice/home_screen?user_id=1");
        try {
            // The counter is read from the first object of the answer's data array; bad JSON or a
            // missing key becomes an AssertionError carrying the raw answer, so the failure shows
            // what came back.
            return new JSONObject(answer).getJSONArray("data").getJSONObject(0).getInt(key);
        } catch (org.json.JSONException e) {
            throw new AssertionError(answer, e);
        }
    }

    private ListView list(int id) {
        // The id must name a ListView, or the cast fails.
        return (ListView) AppRun.top(home, id);
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // Only child views are read, that is the rows laid out on screen, not every adapter item;
        // each row must contain the reward title view.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.row_me_rewards_tv_title));
        }
        return out;
    }

    private void tapRow(ListView list, int position) {
        // The child index is used as the adapter position, which holds while the list is scrolled
        // to the top; performItemClick then calls the list's item-click listener as a tap would.
        list.performItemClick(list.getChildAt(position), position, 0);
        AppRun.settle();
    }

    private void typeInto(int id, String text) {
        ((TextView) AppRun.top(home, id)).setText(text);
        AppRun.settle();
    }

    /** A text of the screen on top. */
    private String text(int id) {
        // Looks only inside the top fragment's view, so the same id on a screen beneath it cannot
        // answer.
        return text(AppRun.screen(home).getView(), id);
    }

    private static String text(View root, int id) {
        // The view must exist and be a TextView, or this throws and the test fails at that point.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawable the image shows: the image loader decodes it from the resource's stream, so ask the loader. */
    private static int icon(View image) {
        // The non-null bitmap shows the image was really decoded before its resource id is
        // compared.
        assertNotNull(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap());
        return (Integer) AppRun.loaded((ImageView) image);
    }
}
