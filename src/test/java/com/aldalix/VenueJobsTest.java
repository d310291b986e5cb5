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
        favourite(home);
        return AppRun.profile(home);
    }

    /** As seeded: the user has Trattoria Uno among the favourites (through the app's own request). */
    private static void favourite(Activity home) {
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
        assertTrue(texts.toString(), texts.containsAll(List.of("Trattoria Uno", "Family Italian kitchen with a wood oven.",
                "12 Main Street, New York, NY, United States, 10001", "+1 212 555 0100", "Wifi", "Live Music", "Casual", "Fri, Sat")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_restaurant_iv_rating).getVisibility());
        ViewPager pager = home.findViewById(R.id.fragment_restaurant_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        AppRun.settle();
        android.view.ViewGroup dots = home.findViewById(R.id.fragment_restaurant_viewPagerCountDots);
        assertEquals(R.drawable.drawable_selecteddots, drawable(dots.getChildAt(2)));
        assertEquals(R.drawable.drawable_nonselecteddots, drawable(dots.getChildAt(0)));

        AppRun.click(home, R.id.fragment_restaurant_cb_working);
        ListView hours = home.findViewById(R.id.fragment_restaurant_lv_working_hours);
        assertEquals(View.VISIBLE, hours.getVisibility());
        // open all day: "12:00 AM-11:59 PM", the close shown as midnight
        assertTrue(allTexts(home).toString(), allTexts(home).containsAll(List.of("Monday", "Sunday", "12:00 AM - 12:00 AM")));
    }

    private static int drawable(View dot) {
        return shadowOf(((android.widget.ImageView) dot).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photoOpensFullScreen() {
        Activity home = profile();
        ViewPager pager = home.findViewById(R.id.fragment_restaurant_view_pager);
        pager.getChildAt(0).findViewById(R.id.row_restaurant_all_images_iv).performClick();
        AppRun.settle();
        assertEquals("RestaurantFullImageFragment", AppRun.screen(home).getClass().getSimpleName());
        assertTrue(allTexts(home).contains("1 of 3"));
    }

    @Test
    public void callDialsTheRestaurant() {
        Activity home = profile();
        AppRun.click(home, R.id.fragment_restaurant_tv_call);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12125550100", dial.getDataString());
    }

    @Test
    public void websiteOpensAfterTheLeaveAppAlert() {
        Activity home = profile();
        AppRun.click(home, R.id.fragment_restaurant_tv_website);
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
        handlerOf(scan.scannerView).handleResult(new Result("R1T01", null, null, BarcodeFormat.QR_CODE));
        AppRun.settle();
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        assertTrue(allTexts(home).containsAll(List.of("Starters", "Call Server")));
    }

    private static me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler handlerOf(Object view) {
        try {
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
        AppRun.click(home, R.id.fragment_scan_tv_need_help);
        assertEquals("WalkthroughFragment", AppRun.screen(home).getClass().getSimpleName());
        AppRun.back(home);
        enter(home, "R1T02");
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
    }

    @Test
    public void scanRefusesEmptyAndUnknownIds() {
        Activity home = scanScreen();
        enter(home, "");
        assertEquals(home.getString(R.string.alert_enter_table_id), AppRun.alert());
        enter(home, "NOPE42");
        assertEquals(home.getString(R.string.str_select_your_restaurent_on_feed_page), AppRun.alert());
        assertTrue(AppRun.screen(home) instanceof ScanFragment);
    }

    @Test
    public void closedOrNotServingVenueRefusesTheTable() {
        standin.backend.Backend backend = AppRun.backend();
        Activity home = scanScreen();
        try {
            backend.setHours("1", "working", "Closed");
            enter(home, "R1T03");
            assertEquals(home.getString(R.string.str_sorry_restaurant_outside_bussiness_hours), AppRun.alert());
            backend.setHours("1", "working", "12:00 AM-11:59 PM");
            backend.setService("1", "dinein", false);
            enter(home, "R1T03");
            assertEquals(home.getString(R.string.str_sorry_venue_not_surving), AppRun.alert());
        } finally {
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
        assertTrue(((ScanFragment) AppRun.screen(home)).scannerView.getFlash());
    }

    @Test
    public void directionsAskForLocationThenDrawTheRoute() {
        Activity home = profile();
        AppRun.click(home, R.id.fragment_restaurant_tv_direction);
        assertEquals("Location is not available. Turn on location in settings?", AppRun.alert());
        AppRun.back(home);
        AppRun.locate(40.7484, -73.9857);
        AppRun.click(home, R.id.fragment_restaurant_tv_direction);
        assertEquals("DrawMapFragment", AppRun.screen(home).getClass().getSimpleName());
        assertTrue(allTexts(home).contains("Trattoria Uno"));
        com.google.android.gms.maps.GoogleMap map = field(AppRun.screen(home), "map");
        assertEquals("Trattoria Uno", map.markers.get(0).getTitle());
        com.google.android.gms.maps.model.n route = map.polylines.get(0);
        assertEquals(android.graphics.Color.RED, route.getColor());
        com.google.android.gms.maps.model.LatLng end = route.getPoints().get(route.getPoints().size() - 1);
        assertEquals(40.7410, end.a, 1e-4);
        assertEquals(-73.9897, end.b, 1e-4);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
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
        View add = home.findViewById(R.id.fragment_restaurant_tv_favourite);
        View remove = home.findViewById(R.id.fragment_restaurant_tv_unfavourite);
        assertEquals(View.VISIBLE, remove.getVisibility());
        AppRun.click(home, R.id.fragment_restaurant_tv_unfavourite);
        assertEquals(home.getString(R.string.alert_detail_unlike_favorite), AppRun.alert());
        AppRun.ok();
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, remove.getVisibility());
        AppRun.wait(1100);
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
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(allTexts(home).toString(), allTexts(home).contains("Trattoria Uno"));
        AppRun.click(home, R.id.actionbar_tv_edit);
        list.findViewById(R.id.fragment_feed_hotel_vp_iv_delete).performClick();
        assertEquals(home.getString(R.string.alert_unlike_favorite), AppRun.alert());
        AppRun.ok();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void favouritesDealPageOpensTheRewardDetail() {
        Activity home = favourites();
        ListView list = home.findViewById(R.id.fragment_me_favorites_lv_favorites);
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
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.dialog_enter_hotel_edt_hotel)).setText(number);
        dialog.findViewById(R.id.dialog_enter_hotel_tv_ok).performClick();
        AppRun.settle();
    }

    /** The ordering menu, seated at this table of Trattoria Uno. */
    private static void assertSeatedAt(Activity home, String table) {
        assertTrue(String.valueOf(AppRun.screen(home)), AppRun.screen(home) instanceof MenuFragment);
        assertTrue(allTexts(home).contains("Call Server"));
        assertEquals("1_" + table, ((AldaLixApplication) home.getApplication()).getLastChannel());
    }

    // D3
    @Test
    public void genericVenueCodeAsksForTheTableAndOpensItsMenu() {
        Activity home = scanScreen();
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
        answer("412");
        assertEquals("HotelGenericFeedFragment", AppRun.screen(home).getClass().getSimpleName());
        assertTrue(allTexts(home).toString(), allTexts(home).contains("Grand Hotel Kitchen"));
        ListView list = home.findViewById(R.id.fragment_feed_lv_hotel);
        list.getChildAt(0).findViewById(R.id.fragment_feed_hotel_iv_hotel_image).performClick();
        AppRun.settle();
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        assertTrue(allTexts(home).toString(), allTexts(home).containsAll(List.of("Grand Hotel Kitchen", "Mains")));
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

    // D6
    @Test
    public void takeoutFromTheProfileNeedsACardOnThisDeviceAndOpenHours() {
        standin.backend.Backend backend = AppRun.backend();
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        AppRun.click(home, R.id.fragment_restaurant_tv_order_takeout);
        assertEquals(home.getString(R.string.alert_you_have_not_added_any_card), AppRun.alert());
        AppRun.ok();
        AppRun.addCard(home);
        AppRun.back(home);
        try {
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
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_rb_main_menu_call_server).getVisibility());
    }
}
