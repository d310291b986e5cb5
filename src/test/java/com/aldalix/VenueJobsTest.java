/*
 * Drives the venue screens, the restaurant profile with its info, hours, photos, call, website,
 * directions and favourites, the scan screen with typed and scanned codes, and the takeout and
 * dine-in paths, each test starting its own logged-in home activity. Small static helpers bring a
 * test to its start screen, and allTexts walks the whole view tree because several checks need
 * text scrolled out of view. Tests that change the backend's hours or services put them back in
 * finally, so later tests find the venue open with dine-in on. Private fields and methods of
 * screens are reached by reflection.
 */
package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.aldalix.fragment.MenuFragment;
import com.aldalix.fragment.ScanFragment;
import com.drfine.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VenueJobsTest {

    /** Logged-in start → Scan tab. */
    private static Activity scanScreen() {
        Activity home = AppRun.startLoggedIn();
        AppRun.click(home, R.id.activity_home_rb_scan);
        return home;
    }

    /** Types a table id on the scan screen and taps Go. */
    private static void enter(Activity home, String code) {
        AppRun.type(home, R.id.fragment_scan_et_table_id, code);
        AppRun.wait(1100);
        AppRun.click(home, R.id.fragment_scan_tv_go);
    }

    /** The restaurant's profile, as a seated user back from its menu sees it, with the restaurant a favourite. */
    private static Activity profile() {
        Activity home = AppRun.startLoggedIn();
        // The favourite is set before the profile opens, so the profile starts in its
        // remove-favourite state.
        favourite(home);
        return AppRun.profile(home);
    }

    /** As seeded: the user has Trattoria Uno among the favourites (through the app's own request). */
    private static void favourite(Activity home) {
        // The session's restaurant id decides which restaurant toggleFavourite acts on; "1" is
        // Trattoria Uno throughout these tests.
        new com.aldalix.util.UserSession(home).setRestaurantId("1");
        new com.aldalix.network.FavouriteRestaurant(home).toggleFavourite(true);
    }

    /** The texts of the shown screen, scrolled or not (AppRun.shown keeps only those in view). */
    private static List<String> allTexts(Activity home) {
        List<String> out = new java.util.ArrayList<>();
        collect(home.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is GONE or INVISIBLE is skipped with its whole subtree, so its children
        // never count even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView counts, buttons and edit fields included, in depth-first child order; empty
        // texts are left out.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void profileShowsInfoHoursAmenitiesRatingAndPhotos() {
        Activity home = profile();
        List<String> texts = allTexts(home);
        // The collected texts serve as the failure message, so a missing entry shows what was
        // there instead.
        assertTrue(texts.toString(), texts.containsAll(List.of("Trattoria Uno", "Family Italian kitchen with a wood oven.",
                "12 Main Street, New York, NY, United States, 10001", "+1 212 555 0100", "Wifi", "Live Music", "Casual", "Fri, Sat")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_restaurant_iv_rating).getVisibility());
        ViewPager pager = home.findViewById(R.id.fragment_restaurant_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false); // the first page is discarded
        AppRun.settle();
        android.view.ViewGroup dots = home.findViewById(R.id.fragment_restaurant_viewPagerCountDots);
        // After moving to page 2 the third dot carries the selected drawable and the first the
        // unselected one.
        assertEquals(R.drawable.drawable_selecteddots, drawable(dots.getChildAt(2)));
        assertEquals(R.drawable.drawable_nonselecteddots, drawable(dots.getChildAt(0)));

        // The working-hours checkbox reveals the hours list checked below.
        AppRun.click(home, R.id.fragment_restaurant_cb_working);
        ListView hours = home.findViewById(R.id.fragment_restaurant_lv_working_hours);
        assertEquals(View.VISIBLE, hours.getVisibility());
        // open all day: "12:00 AM-11:59 PM", the close shown as midnight
        assertTrue(allTexts(home).toString(), allTexts(home).containsAll(List.of("Monday", "Sunday", "12:00 AM - 12:00 AM")));
        // a row drawn again still shows its day; no hours at all make an empty list
        for (int k = 0; k < 2; k++) {
            // Both calls, each without a view to reuse, must give Monday.
            assertEquals("Monday", ((android.widget.TextView) hours.getAdapter().getView(0, null, hours).findViewById(R.id.row_hours_day)).getText().toString());
        }
        // An adapter built on no hours has no rows, even with "Monday" given as its day.
        assertEquals(0, new com.aldalix.adapter.HoursAdapter(home, new java.util.ArrayList<>(), "Monday").getCount());
    }

    /** Back from Trattoria Uno's menu, the user asks for another restaurant's profile: that one comes. */
    @Test
    public void profileIsOfTheRestaurantAskedFor() {
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        // The session switches to restaurant 2 after Trattoria Uno's profile was shown;
        // getRestaurant is read as soon as fetchProfile returns and must hold restaurant 2.
        new com.aldalix.util.UserSession(home).setRestaurantId("2");
        com.aldalix.network.RestaurantProfile request = new com.aldalix.network.RestaurantProfile(home);
        request.fetchProfile();
        assertEquals("Grand Hotel Kitchen", request.getRestaurant().getName());
    }

    private static int drawable(View dot) {
        // Robolectric records which resource a drawable was created from; the dots are compared by
        // that id.
        return shadowOf(((android.widget.ImageView) dot).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photoOpensFullScreen() {
        Activity home = profile();
        ViewPager pager = home.findViewById(R.id.fragment_restaurant_view_pager);
        // The first page's image opens the full-screen viewer, whose counter starts at "1 of 3".
        pager.getChildAt(0).findViewById(R.id.row_restaurant_all_images_iv).performClick();
        AppRun.settle();
        assertEquals("RestaurantFullImageFragment", AppRun.screen(home).getClass().getSimpleName());
        assertTrue(allTexts(home).contains("1 of 3"));
        // paging on discards the first page
        ((ViewPager) AppRun.top(home, R.id.fragment_restaurant_full_image_view_pager)).setCurrentItem(2, false);
        AppRun.settle();
        assertTrue(allTexts(home).contains("3 of 3"));
    }

    @Test
    public void callDialsTheRestaurant() {
        Activity home = profile();
        AppRun.click(home, R.id.fragment_restaurant_tv_call);
        // No dialer really starts; Robolectric keeps the started intent, read back here.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialed number keeps only the digits of the restaurant's number, without the plus and
        // the spaces.
        assertEquals("tel:12125550100", dial.getDataString());
    }

    @Test
    public void websiteOpensAfterTheLeaveAppAlert() {
        Activity home = profile();
        AppRun.click(home, R.id.fragment_restaurant_tv_website);
        // The browser intent is started only after the leave-app alert is confirmed with OK.
        assertEquals(home.getString(R.string.alert_leave_app), AppRun.alert());
        AppRun.ok();
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://api.example/pages/website", browse.getDataString());
    }

    @Test
    public void scannedTableOpensTheDineInMenu() {
        Activity home = scanScreen();
        ScanFragment scan = (ScanFragment) AppRun.screen(home);
        // The result goes straight to the handler the scanner view holds, as a decoded QR code
        // would; raw bytes and result points are null.
        handlerOf(scan.scannerView).handleResult(new Result("R1T01", null, null, BarcodeFormat.QR_CODE));
        AppRun.settle();
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        // Starters and Call Server together show this is the dine-in menu.
        assertTrue(allTexts(home).containsAll(List.of("Starters", "Call Server")));
    }

    /** The venue check, given only the user and the code, still sends the code and opens its menu. */
    @Test
    public void venueCheckWithTwoParamsSendsTheCode() {
        Activity home = scanScreen();
        new com.aldalix.tasks.VenueStatusTask(home, AppRun.screen(home)).executeOnExecutor(
                android.os.AsyncTask.THREAD_POOL_EXECUTOR, new com.aldalix.util.UserSession(home).getUserId(), "R1T01");
        AppRun.settle();
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
    }

    private static me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler handlerOf(Object view) {
        try {
            // mResultHandler is private to the library's view, so it is read by reflection; a
            // missing field becomes an IllegalStateException.
            java.lang.reflect.Field f = me.dm7.barcodescanner.zxing.ZXingScannerView.class.getDeclaredField("mResultHandler");
            f.setAccessible(true);
            return (me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler) f.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void typedTableIdOpensTheMenuAndHelpOpensTheWalkthrough() {
        Activity home = scanScreen();
        // Help opens the walkthrough as a screen inside home, and back returns to the scan screen.
        AppRun.click(home, R.id.fragment_scan_tv_need_help);
        assertEquals("WalkthroughFragment", AppRun.screen(home).getClass().getSimpleName());
        AppRun.back(home);
        // A typed table id opens the menu, as a scanned one does.
        enter(home, "R1T02");
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
    }

    @Test
    public void scanRefusesEmptyAndUnknownIds() {
        Activity home = scanScreen();
        // Each refused code shows its own alert: an empty id, an id of no venue, and a bare HOTEL
        // code, typed or scanned alike.
        enter(home, "");
        assertEquals(home.getString(R.string.alert_enter_table_id), AppRun.alert());
        enter(home, "NOPE42");
        assertEquals(home.getString(R.string.str_select_your_restaurent_on_feed_page), AppRun.alert());
        AppRun.ok();
        enter(home, "HOTEL");
        assertEquals(home.getString(R.string.str_please_verify_qr_code_and_try_agian), AppRun.alert());
        AppRun.ok();
        handlerOf(((ScanFragment) AppRun.screen(home)).scannerView).handleResult(new Result("HOTEL", null, null, BarcodeFormat.QR_CODE));
        AppRun.settle();
        assertEquals(home.getString(R.string.str_please_verify_qr_code_and_try_agian), AppRun.alert());
        // After all refusals the scan screen is still on top.
        assertTrue(AppRun.screen(home) instanceof ScanFragment);
    }

    @Test
    public void takeOutOrDineInDialogWithoutItsFeedJustCloses() {
        Activity home = scanScreen();
        com.aldalix.media.OrderTypeDialog choice = new com.aldalix.media.OrderTypeDialog();
        choice.show(home.getFragmentManager(), "choice");
        AppRun.wait(1100);
        // The option in the dialog's image-gallery slot is tapped; with no feed to act on, the
        // dialog must only close and leave the scan screen in place.
        choice.getDialog().findViewById(R.id.dialog_upload_media_tv_image_gallery).performClick();
        AppRun.settle();
        assertTrue(AppRun.screen(home) instanceof ScanFragment);
    }

    @Test
    public void closedOrNotServingVenueRefusesTheTable() {
        standin.backend.Backend backend = AppRun.backend();
        Activity home = scanScreen();
        try {
            // Closed working hours refuse table R1T03 with the outside-hours alert; all-day hours
            // with dine-in switched off give the not-serving alert instead.
            backend.setHours("1", "working", "Closed");
            enter(home, "R1T03");
            assertEquals(home.getString(R.string.str_sorry_restaurant_outside_bussiness_hours), AppRun.alert());
            backend.setHours("1", "working", "12:00 AM-11:59 PM");
            backend.setService("1", "dinein", false);
            enter(home, "R1T03");
            assertEquals(home.getString(R.string.str_sorry_venue_not_surving), AppRun.alert());
        } finally {
            // Restored in finally, so a failed assertion cannot leave venue 1 closed or without
            // dine-in for later tests.
            backend.setHours("1", "working", "12:00 AM-11:59 PM");
            backend.setService("1", "dinein", true);
        }
        assertTrue(AppRun.screen(home) instanceof ScanFragment);
    }

    @Test
    public void flashlightFollowsTheCheckbox() {
        Activity home = scanScreen();
        android.widget.CheckBox torch = home.findViewById(R.id.actionbar_cb_flash_light);
        assertEquals(View.VISIBLE, torch.getVisibility());
        torch.performClick();
        // Checking the box must switch the scanner's flash on.
        assertTrue(((ScanFragment) AppRun.screen(home)).scannerView.getFlash());
    }

    @Test
    public void directionsAskForLocationThenDrawTheRoute() {
        Activity home = profile();
        AppRun.click(home, R.id.fragment_restaurant_tv_direction);
        // With no known location the directions tap asks to turn location on; back closes that
        // prompt.
        assertEquals("Location is not available. Turn on location in settings?", AppRun.alert());
        AppRun.back(home);
        AppRun.locate(40.7484, -73.9857);
        AppRun.click(home, R.id.fragment_restaurant_tv_direction);
        assertEquals("DrawMapFragment", AppRun.screen(home).getClass().getSimpleName());
        assertTrue(allTexts(home).contains("Trattoria Uno"));
        // The map is read from the screen's private field, so its markers and routes can be
        // checked.
        com.google.android.gms.maps.GoogleMap map = field(AppRun.screen(home), "map");
        assertEquals("Trattoria Uno", map.markers.get(0).getTitle());
        com.google.android.gms.maps.model.PolylineOptions route = map.polylines.get(0);
        assertEquals(android.graphics.Color.RED, route.getColor());
        com.google.android.gms.maps.model.LatLng end = route.getPoints().get(route.getPoints().size() - 1);
        // The route is drawn in red and ends at 40.7410, -73.9897, within 1e-4 degrees.
        assertEquals(40.7410, end.latitude, 1e-4);
        assertEquals(-73.9897, end.longitude, 1e-4);
        // the screen resumes again (back from another app): the route is drawn anew, in place of the old one
        AppRun.screen(home).onResume();
        AppRun.settle();
        // Exactly one polyline afterwards means the old route was removed, and a different
        // instance means it was drawn again.
        assertEquals(1, map.polylines.size());
        assertTrue(map.polylines.get(0) != route);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        // getDeclaredField looks only at the owner's own class, so a field declared in a
        // superclass is not found; the cast to T is unchecked, so a wrong type fails with
        // ClassCastException where the result is assigned.
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void favouriteAndUnfavouriteTheRestaurant() {
        Activity home = profile();
        // The same two views are checked after each tap, so the profile must switch their
        // visibility in place.
        View add = home.findViewById(R.id.fragment_restaurant_tv_favourite);
        View remove = home.findViewById(R.id.fragment_restaurant_tv_unfavourite);
        assertEquals(View.VISIBLE, remove.getVisibility());
        AppRun.click(home, R.id.fragment_restaurant_tv_unfavourite);
        // Removing asks for confirmation; only after OK do the buttons swap.
        assertEquals(home.getString(R.string.alert_detail_unlike_favorite), AppRun.alert());
        AppRun.ok();
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, remove.getVisibility());
        AppRun.wait(1100);
        // Adding shows no confirmation here: the buttons swap at once.
        AppRun.click(home, R.id.fragment_restaurant_tv_favourite);
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(View.VISIBLE, remove.getVisibility());
    }

    /** Logged-in start, a location, Me tab → Favourites. */
    private static Activity favourites() {
        Activity home = AppRun.startLoggedIn();
        favourite(home);
        AppRun.locate(40.7484, -73.9857);
        AppRun.click(home, R.id.activity_home_rb_me);
        AppRun.wait(1100);
        AppRun.click(home, R.id.fragment_me_btn_favorites);
        assertEquals("FavoritesFragment", AppRun.screen(home).getClass().getSimpleName());
        return home;
    }

    @Test
    public void myFavouritesListsTheRestaurantAndRemovesIt() {
        Activity home = favourites();
        ListView list = home.findViewById(R.id.fragment_me_favorites_lv_favorites);
        // Exactly one favourite is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(allTexts(home).toString(), allTexts(home).contains("Trattoria Uno"));
        AppRun.click(home, R.id.actionbar_tv_edit);
        // After the edit tap, the first delete icon found in the list, the only favourite's, is
        // tapped.
        list.findViewById(R.id.fragment_feed_hotel_vp_iv_delete).performClick();
        assertEquals(home.getString(R.string.alert_unlike_favorite), AppRun.alert());
        AppRun.ok();
        // After the confirmation the adapter is empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void favouritesDealPageOpensTheRewardDetail() {
        Activity home = favourites();
        ListView list = home.findViewById(R.id.fragment_me_favorites_lv_favorites);
        // The row's pager is found by the literal id 1; its page 1 shows the venue's deal.
        ViewPager row = (ViewPager) list.getChildAt(0).findViewById(1);
        row.setCurrentItem(1);
        AppRun.settle();
        assertTrue(allTexts(home).toString(), allTexts(home).contains("10% off food and drinks"));
        AppRun.wait(1100);
        list.findViewById(R.id.fragment_feed_deal_one_iv_deal_image).performClick();
        AppRun.settle();
        assertEquals("RewardDetailFragment", AppRun.screen(home).getClass().getSimpleName());
        assertTrue(allTexts(home).toString(), allTexts(home).contains("10% off food and drinks"));
    }

    /** Types into the table/room dialog that shows and taps its OK. */
    private static void answer(String number) {
        // Uses the latest dialog, so answer must be called right after the step that opens the
        // table or room dialog.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.dialog_enter_hotel_edt_hotel)).setText(number);
        dialog.findViewById(R.id.dialog_enter_hotel_tv_ok).performClick();
        AppRun.settle();
    }

    /** The ordering menu, seated at this table of Trattoria Uno. */
    private static void assertSeatedAt(Activity home, String table) {
        assertTrue(String.valueOf(AppRun.screen(home)), AppRun.screen(home) instanceof MenuFragment);
        assertTrue(allTexts(home).contains("Call Server"));
        // The last channel joins the restaurant id and the table with an underscore: table "7" of
        // restaurant 1 gives "1_7".
        assertEquals("1_" + table, ((AldaLixApplication) home.getApplication()).getLastChannel());
    }

    // D3
    @Test
    public void genericVenueCodeAsksForTheTableAndOpensItsMenu() {
        Activity home = scanScreen();
        // A bare GENERIC code is refused; with its suffix it asks for a table, and table 7 opens
        // that table's menu.
        enter(home, "GENERIC");
        assertEquals(home.getString(R.string.str_please_verify_qr_code_and_try_agian), AppRun.alert());
        AppRun.ok();
        enter(home, "GENERIC-R1GEN");
        answer("7");
        assertSeatedAt(home, "7");
    }

    // D4
    @Test
    public void hotelCodeAsksForTheRoomThenOpensAHotelRestaurantsMenu() {
        AppRun.locate(40.7484, -73.9857);
        Activity home = scanScreen();
        enter(home, "HOTEL-H1CODE");
        // Room 412 leads to the hotel's list of restaurants; tapping the first one's image opens
        // its menu with Mains.
        answer("412");
        assertEquals("HotelGenericFeedFragment", AppRun.screen(home).getClass().getSimpleName());
        assertTrue(allTexts(home).toString(), allTexts(home).contains("Grand Hotel Kitchen"));
        ListView list = home.findViewById(R.id.fragment_feed_lv_hotel);
        list.getChildAt(0).findViewById(R.id.fragment_feed_hotel_iv_hotel_image).performClick();
        AppRun.settle();
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        assertTrue(allTexts(home).toString(), allTexts(home).containsAll(List.of("Grand Hotel Kitchen", "Mains")));
    }

    /** Back from the hotel's restaurants while the saved card loads (step 0) or is set as the order's (step 1). */
    @Test
    public void leavingTheHotelRestaurantsBeforeTheirCardAnswers() throws Exception {
        AppRun.locate(40.7484, -73.9857);
        Object store = field(AppRun.backend(), "s");
        // Each step starts a fresh home activity. In step 0 the image is tapped while the lock is
        // held, so the card load cannot answer before back; in step 1 the tap comes first and
        // get() waits for loadCardsTask, so only the following request is held.
        for (int step = 0; step < 2; step++) {
            Activity home = scanScreen();
            enter(home, "HOTEL-H1CODE");
            answer("412");
            android.app.Fragment hotels = AppRun.screen(home);
            View image = ((ListView) home.findViewById(R.id.fragment_feed_lv_hotel)).getChildAt(0).findViewById(R.id.fragment_feed_hotel_iv_hotel_image);
            if (step == 1) {
                image.performClick();
                ((android.os.AsyncTask<?, ?, ?>) field(hotels, "loadCardsTask")).get();
            }
            synchronized (store) { // the backend answers only after the list is gone
                if (step == 0) {
                    image.performClick();
                }
                // The main looper runs what is queued, the back press removes the list, and one
                // more second of idle time passes, all while answers are held.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                home.onBackPressed();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
            // Once the lock is released, settle lets the held answers arrive after the list is
            // gone; the scan screen must still be on top.
            AppRun.settle();
            assertTrue(AppRun.screen(home) instanceof ScanFragment);
        }
    }

    /** A phone shorter than ten digits shows as it is; take-out hours read the 12 AM hour as midnight. */
    @Test
    public void shortPhoneAndMidnightHoursOnTheProfile() throws Exception {
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        com.aldalix.fragment.RestaurantFragment screen = (com.aldalix.fragment.RestaurantFragment) AppRun.screen(home);
        // A seven-digit number is set and the profile redrawn; it must show exactly as stored.
        screen.restaurant.setContactNumber("5550100");
        screen.populateRestaurant();
        assertTrue(allTexts(home).contains("5550100"));
        // checkTakeOutTime is private and is called by reflection with an open time, a close time
        // and two ints, both 0 here.
        java.lang.reflect.Method check = screen.getClass().getDeclaredMethod("checkTakeOutTime", String.class, String.class, int.class, int.class);
        check.setAccessible(true);
        // At 12:30 AM the hours 11:00 AM to 2:00 PM do not cover the time, so the
        // not-taking-orders alert shows.
        screen.restaurant.setServerCurrentTime("12:30 AM");
        check.invoke(screen, "11:00 AM", "2:00 PM", 0, 0);
        assertEquals(home.getString(R.string.alert_menu_takout_not_taking_order_in_takeout), AppRun.alert());
        AppRun.ok();
        // At 9:00 PM the hours 6:00 PM to 12:00 AM cover the time only if 12 AM closes at
        // midnight; passing the hours check leads on to the card check, whose no-card alert is
        // asserted.
        screen.restaurant.setServerCurrentTime("9:00 PM");
        check.invoke(screen, "6:00 PM", "12:00 AM", 0, 0);
        assertEquals(home.getString(R.string.alert_you_have_not_added_any_card), AppRun.alert());
    }

    // D5
    @Test
    public void dineInFromTheProfileAsksForTheTableAndOpensItsMenu() {
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        AppRun.click(home, R.id.fragment_restaurant_tv_order_dinein);
        answer("15");
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        assertTrue(allTexts(home).contains("Call Server"));
    }

    /** Takeout from the feed: today's hours decide, at the venue's time; 12 AM is midnight. */
    @Test
    public void feedTakeoutReadsTodaysHours() {
        AppRun.newUser();
        Activity home = AppRun.start();
        // A fresh FeedFragment replaces home's screen, so its hours and venue fields can be set
        // directly.
        com.aldalix.fragment.FeedFragment feed = new com.aldalix.fragment.FeedFragment();
        ((com.aldalix.Activity.HomeActivity) home).replaceFragment(feed);
        AppRun.settle();
        String noCard = home.getString(R.string.alert_you_have_not_added_any_card);
        // 9:30 PM lies in 5:00 PM to 12:00 AM with 12 AM as midnight, and 12:30 AM lies in 12:00
        // AM to 6:00 AM with 12 AM as the day's start; both pass the hours and stop at the missing
        // card.
        assertEquals(noCard, takeout(feed, 0, "5:00 PM", "12:00 AM", "9:30 PM"));
        assertEquals(noCard, takeout(feed, 0, "12:00 AM", "6:00 AM", "12:30 AM"));
        // no hours for today
        assertEquals(home.getString(R.string.alert_menu_takout_not_taking_order_in_takeout), takeout(feed, 1, "12:00 AM", "11:59 PM", "9:30 PM"));
    }

    /** The feed's takeout check with hours from open to close on the day this many days after today, at this venue time; its alert. */
    private static String takeout(com.aldalix.fragment.FeedFragment feed, int days, String open, String close, String now) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        // days shifts the date whose weekday names the entry: 0 is today, 1 tomorrow.
        day.add(java.util.Calendar.DATE, days);
        com.aldalix.model.OpeningHour hours = new com.aldalix.model.OpeningHour();
        // The day name is the full English weekday, such as Monday, whatever the device locale.
        hours.setDay(day.getDisplayName(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.LONG, java.util.Locale.US));
        hours.setOpenTime(open);
        hours.setCloseTime(close);
        // Cleared first, so this one entry is all checkTodayHours sees.
        feed.openingHours.clear();
        feed.openingHours.add(hours);
        // A fresh Restaurant carries only the venue's current time; its other fields stay unset.
        feed.hotel = new com.aldalix.model.Restaurant();
        feed.hotel.setServerCurrentTime(now);
        feed.checkTodayHours();
        // Every call must raise an alert; it is read and dismissed, so the next call starts with
        // none showing.
        String alert = AppRun.alert();
        AppRun.ok();
        return alert;
    }

    // D6
    @Test
    public void takeoutFromTheProfileNeedsACardOnThisDeviceAndOpenHours() {
        standin.backend.Backend backend = AppRun.backend();
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        AppRun.click(home, R.id.fragment_restaurant_tv_order_takeout);
        // With no card on this device, takeout is refused at first.
        assertEquals(home.getString(R.string.alert_you_have_not_added_any_card), AppRun.alert());
        AppRun.ok();
        // A card is added and back returns to the profile.
        AppRun.addCard(home);
        AppRun.back(home);
        try {
            // With a card, takeout hours set to Closed give the not-taking-orders alert; the
            // finally block sets them back to all day.
            backend.setHours("1", "takeout", "Closed");
            AppRun.click(home, R.id.fragment_restaurant_tv_order_takeout);
            assertEquals(home.getString(R.string.alert_menu_takout_not_taking_order_in_takeout), AppRun.alert());
            AppRun.ok();
        } finally {
            backend.setHours("1", "takeout", "12:00 AM-11:59 PM");
        }
        AppRun.wait(1100);
        AppRun.click(home, R.id.fragment_restaurant_tv_order_takeout);
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        assertTrue(allTexts(home).contains("Starters"));
        // The takeout menu hides the call-server button, which the dine-in paths above show.
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_rb_main_menu_call_server).getVisibility());
    }
}
