package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldalix.model.MenuItem2;
import com.aldalix.util.UserSession;
import com.drfine.R;

import com.aldalix.fragment.CheckoutFragment;
import com.aldalix.fragment.MenuCustomFragment;
import com.aldalix.fragment.MenuDetailFragment;
import com.aldalix.fragment.MenuFragment;
import com.aldalix.fragment.MyCartFragment;
import com.aldalix.fragment.RestaurantFragment;
import com.aldalix.fragment.ScanFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class OrderJobsTest {

    /** Logged-in start → Scan tab → table id → Go. */
    private static Activity scan(String code) {
        Activity home = AppRun.startLoggedIn();
        AppRun.click(home, R.id.activity_home_rb_scan);
        AppRun.type(home, R.id.fragment_scan_et_table_id, code);
        AppRun.click(home, R.id.fragment_scan_tv_go);
        return home;
    }

    /** Taps the menu row that shows this item. */
    private static void item(Activity home, String name) {
        ExpandableListView list = home.findViewById(R.id.fragment_menu_exp_lv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((MenuItem2) adapter.getChild(g, c)).getName().equals(name)) {
                    list.expandGroup(g);
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(null, flat, 0);
                    AppRun.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    /** Taps the shown view with this text (an option, a row button). */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        AppRun.settle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The cart list row that shows this text. */
    private static View row(Activity home, String text) {
        View view = find(home.getWindow().getDecorView(), text);
        while (((View) view.getParent()).getId() != R.id.fragment_my_cart_lv) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Opens every group of the menu list, as a user taps each header, and returns what shows. */
    private static List<String> menu(Activity home) {
        ExpandableListView list = home.findViewById(R.id.fragment_menu_exp_lv);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (!list.isGroupExpanded(g)) {
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
            }
        }
        AppRun.settle();
        return shown(home);
    }

    /** The newest alert that is not a progress dialog. */
    private static AlertDialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int k = dialogs.size() - 1; k >= 0; k--) {
            if (dialogs.get(k) instanceof AlertDialog && !(dialogs.get(k) instanceof ProgressDialog) && dialogs.get(k).isShowing()) {
                return (AlertDialog) dialogs.get(k);
            }
        }
        return null;
    }

    private static String alert() {
        return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** Presses the newest alert's positive button. */
    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    private static List<String> shown(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    /** A seated user back from the menu on the Feed tab: the restaurant's profile. */
    private static Activity profile() {
        Activity home = scan("R1T01");
        home.onBackPressed();
        AppRun.settle();
        AppRun.wait(1100);
        return home;
    }

    /** Taps the item, lets the click filter pass, adds it; returns the alert shown. */
    private static String add(Activity home, String name) {
        item(home, name);
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_detail_tv_add_to_cart);
        String alert = alert();
        ok();
        return alert;
    }

    private static Activity cart(Activity home) {
        AppRun.click(home, R.id.activity_home_rb_main_menu_my_cart);
        AppRun.wait(1000);
        return home;
    }

    /** Cart → Order → Yes. */
    private static void order(Activity home) {
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        ok();
    }

    private static String s(Activity a, int id, Object... args) {
        return a.getString(id, args);
    }

    /** acceptDelay is backend-wide: back to the seed's instant acceptance whatever a test did. */
    @After
    public void acceptAtOnce() {
        AppRun.backend().acceptDelay(0);
    }

    @Test
    public void menuFromTheProfileIsForBrowsingOnly() {
        Activity home = profile();
        AppRun.click(home, R.id.fragment_restaurant_tv_menu);
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        assertTrue(menu(home).containsAll(Arrays.asList("Starters", "Pizza", "Bruschetta")));
        item(home, "Calamari");
        assertTrue(AppRun.screen(home) instanceof MenuDetailFragment);
        assertTrue(shown(home).contains("Fried squid with lemon."));
        assertFalse(home.findViewById(R.id.fragment_menu_detail_tv_add_to_cart).isShown());
    }

    @Test
    public void orderingMenuHasFoodDrinkAndDessertTabs() {
        Activity home = scan("R1T03");
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        assertTrue(menu(home).containsAll(Arrays.asList("Starters", "Bruschetta", "Pizza", "Margherita")));
        AppRun.click(home, R.id.fragment_menu_rb_drink);
        assertTrue(menu(home).containsAll(Arrays.asList("Lemonade", "House Red")));
        assertFalse(shown(home).contains("Bruschetta"));
        AppRun.click(home, R.id.fragment_menu_rb_dessert);
        assertTrue(menu(home).containsAll(Arrays.asList("Tiramisu", "Gelato")));
    }

    @Test
    public void customisedItemGoesToTheCart() {
        Activity home = scan("R1T04");
        item(home, "Build Your Pizza");
        assertTrue(((CheckBox) home.findViewById(R.id.fragment_menu_detail_chk_spice_two)).isChecked());
        assertFalse(((CheckBox) home.findViewById(R.id.fragment_menu_detail_chk_spice_three)).isChecked());
        tap(home, "Pesto");
        tap(home, "Mushrooms");
        tap(home, "Olives");
        AppRun.click(home, R.id.fragment_menu_detail_iv_quantity_plus);
        AppRun.type(home, R.id.fragment_menu_detail_et_comment, "well done");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_detail_tv_add_to_cart);
        assertEquals(s(home, R.string.alert_menu_detail_first_time_add_cart), alert());
        ok();
        assertTrue(AppRun.screen(cart(home)) instanceof MyCartFragment);
        // the first topping is free, the second costs its price
        assertTrue(shown(home).containsAll(Arrays.asList("Build Your Pizza", "2", "$14.00", "Pesto", "Mushrooms", "Olives", "+$1.00")));
    }

    @Test
    public void itemRulesSizeModifiersAndQuantity() {
        Activity home = scan("R1T05");
        item(home, "Margherita");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_detail_tv_add_to_cart);
        assertEquals(s(home, R.string.alert_please_select_a_size), alert());
        ok();
        home.onBackPressed();
        AppRun.settle();
        item(home, "Build Your Pizza");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_detail_tv_add_to_cart);
        assertEquals(s(home, R.string.alert_please_select_maximum_up_to, 1, "Choose a sauce"), alert());
        ok();
        tap(home, "Mushrooms");
        tap(home, "Olives");
        tap(home, "Salami");
        assertEquals(s(home, R.string.alert_you_can_select_maximum_upto_options, 2), alert());
        ok();
        AppRun.click(home, R.id.fragment_menu_detail_iv_quantity_minus);
        assertEquals("1", ((TextView) home.findViewById(R.id.fragment_menu_detail_tv_quantity)).getText().toString());
    }

    @Test
    public void customItemWithItsOwnNameAndPrice() {
        Activity home = scan("R1T01");
        item(home, "Chef's Special");
        assertTrue(AppRun.screen(home) instanceof MenuCustomFragment);
        String[] alerts = new String[3];
        String[][] inputs = {{"", "12"}, {"Birthday cake", ""}, {"Birthday cake", "0"}};
        for (int k = 0; k < 3; k++) {
            AppRun.type(home, R.id.fragment_menu_custom_edt_name, inputs[k][0]);
            AppRun.type(home, R.id.fragment_menu_custom_edt_price, inputs[k][1]);
            AppRun.wait(1000);
            AppRun.click(home, R.id.fragment_menu_custom_tv_add_to_cart);
            alerts[k] = alert();
            ok();
        }
        assertEquals(Arrays.asList(s(home, R.string.str_please_enter_value_for_name), s(home, R.string.str_please_enter_value_for_price),
                s(home, R.string.str_please_enter_value_more_zero)), Arrays.asList(alerts));
        AppRun.type(home, R.id.fragment_menu_custom_edt_price, "25");
        AppRun.click(home, R.id.fragment_menu_custom_iv_quantity_plus);
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_custom_tv_add_to_cart);
        assertEquals(s(home, R.string.alert_menu_detail_first_time_add_cart), alert());
        ok();
        cart(home);
        assertTrue(shown(home).containsAll(Arrays.asList("Birthday cake", "2", "$25.00")));
    }

    @Test
    public void cartListsItemsAndDeleteRemovesOne() {
        Activity home = scan("R1T02");
        add(home, "Bruschetta");
        AppRun.click(home, R.id.fragment_menu_rb_dessert);
        add(home, "Gelato");
        cart(home);
        assertTrue(shown(home).containsAll(Arrays.asList("My Cart", "My Tab", "Bruschetta", "$8.00", "Gelato", "$5.00")));
        View gelatoRow = row(home, "Gelato");
        find(gelatoRow, s(home, R.string.cart_delete)).performClick();
        AppRun.settle();
        assertEquals(s(home, R.string.alert_delete_item, "Gelato"), alert());
        ok();
        assertFalse(shown(home).contains("Gelato"));
        assertTrue(shown(home).contains("Bruschetta"));
    }

    @Test
    public void placedOrderIsOnTheTabAndAcceptedOnItsChannel() {
        AppRun.backend().acceptDelay(1500);
        Activity home = scan("R1T03");
        add(home, "Calamari");
        cart(home);
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertEquals(s(home, R.string.alert_my_cart_order), alert());
        ok();
        assertEquals(s(home, R.string.alert_my_cart_thank_you), alert());
        ok();
        assertTrue(((RadioButton) home.findViewById(R.id.fragment_my_cart_rb_my_tab)).isChecked());
        assertTrue(shown(home).containsAll(Arrays.asList("Calamari", "$12", s(home, R.string.fragment_my_cart_pay))));
        // the venue's acceptance is published on the channel the app listens to
        int orderId = new UserSession(home).getTabId();
        assertEquals("1_Trattoria_Uno_" + orderId, ((AldaLixApplication) home.getApplication()).getCurrentChannel());
        sleep(2000);
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertTrue(AppRun.screen(home) instanceof CheckoutFragment);
        AppRun.backend().setOrderStatus(String.valueOf(orderId), "Completed");
    }

    @Test
    public void pendingCompletedOrClosedTabStopsTheOrder() {
        // the venue accepts nothing in this test (an acceptance landing while the tab loads would skip the thank-you)
        AppRun.backend().acceptDelay(60000);
        Activity home = scan("R1T04");
        add(home, "Bruschetta");
        order(cart(home));
        ok();
        // the venue has not accepted yet: paying waits
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertEquals(s(home, R.string.alert_please_wait_to_confirm_your_order), alert());
        ok();
        // the venue completed the order: adding more is refused
        AppRun.backend().setOrderStatus(String.valueOf(new UserSession(home).getTabId()), "Completed");
        AppRun.click(home, R.id.activity_home_rb_main_menu_menu);
        item(home, "Calamari");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_detail_tv_add_to_cart);
        assertEquals(s(home, R.string.alert_fragment_checkout_your_order_is_completed), alert());
        ok();
        // a new visit whose tab the venue closed: paying is refused
        AppRun.click(home, R.id.activity_home_rb_scan);
        AppRun.type(home, R.id.fragment_scan_et_table_id, "R1T04");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_scan_tv_go);
        add(home, "Bruschetta");
        order(cart(home));
        ok();
        AppRun.backend().setOrderStatus(String.valueOf(new UserSession(home).getTabId()), "Closed");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertEquals(s(home, R.string.alert_your_venue_has_closed_tab), alert());
        ok();
        assertTrue(AppRun.screen(home) instanceof ScanFragment);
    }

    @Test
    public void recommendAndUnrecommendAnOrderedItem() {
        AppRun.backend().acceptDelay(60000);
        Activity home = scan("R1T05");
        AppRun.click(home, R.id.fragment_menu_rb_dessert);
        add(home, "Tiramisu");
        cart(home);
        order(home);
        ok();
        View row = row(home, "Tiramisu");
        // the star reads "Recommend" until the user recommends the item (cart_recommended / cart_recommend)
        find(row, s(home, R.string.cart_recommended)).performClick();
        AppRun.settle();
        assertTrue(AppRun.texts(row).contains(s(home, R.string.cart_recommend)));
        AppRun.wait(1000);
        find(row, s(home, R.string.cart_recommend)).performClick();
        AppRun.settle();
        assertTrue(AppRun.texts(row).contains(s(home, R.string.cart_recommended)));
        AppRun.backend().setOrderStatus(String.valueOf(new UserSession(home).getTabId()), "Completed");
    }

    @Test
    public void leavingTheVenueClearsTheCart() {
        Activity home = scan("R1T01");
        add(home, "Calamari");
        AppRun.screen(home).getView().findViewById(R.id.actionbar_ib_back).performClick();
        AppRun.settle();
        assertEquals(s(home, R.string.alert_clear_cart), alert());
        ok();
        assertTrue(AppRun.screen(home) instanceof RestaurantFragment);
        assertTrue(home.findViewById(R.id.activity_home_rg_me_feed_scan).isShown());
        assertFalse(home.findViewById(R.id.activity_home_rg_main_menu).isShown());
        assertEquals("", ((AldaLixApplication) home.getApplication()).getLastChannel());
    }

    /** Drawer → Payment → Add New Card, filled in and added: the app then holds a saved card. */
    private static void addCard(Activity home) {
        AppRun.screen(home).getView().findViewById(R.id.actionbar_ib_menu).performClick();
        AppRun.click(home, R.id.navigation_menu_tv_payment);
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_all_card_tv_add_new_card);
        AppRun.type(home, R.id.fragment_add_card_ed_cardno, "4242424242424242");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_add_card_tv_month);
        ((Spinner) home.findViewById(R.id.fragment_edit_card_sp_month)).setSelection(11);
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_add_card_tv_year);
        ((Spinner) home.findViewById(R.id.fragment_edit_card_sp_year)).setSelection(5);
        AppRun.type(home, R.id.fragment_add_card_ed_cvv, "123");
        AppRun.type(home, R.id.fragment_add_card_ed_zip_code, "10001");
        ((Spinner) home.findViewById(R.id.fragment_add_card_sp_county)).setSelection(1);
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_add_card_tv_add);
        assertEquals(s(home, R.string.alert_fragement_add_card_success), alert());
        ok();
    }

    @Test
    public void takeoutCartGetsThePromotionAndCheckoutAddsTaxTipAndFees() {
        Activity home = profile();
        addCard(home);
        home.onBackPressed();
        AppRun.settle();
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_restaurant_tv_order_takeout);
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        add(home, "Calamari");
        cart(home);
        // the best promotion (10 % off) is applied to the takeout cart
        assertTrue(shown(home).containsAll(Arrays.asList("Calamari", "$12.00", "10% off food and drinks", "Promo code: 301", "-$1.20")));
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertTrue(AppRun.screen(home) instanceof CheckoutFragment);
        // tax 8 % = 0.96; tip 20 % of 12.96 = 2.59; fee 2.9 % of 15.55 + 0.30 = 0.75
        assertTrue(shown(home).containsAll(Arrays.asList("$ 12.00", "$ 1.71", "2.59", "$ 16.30")));
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
