/*
 * Drives the ordering screens end to end through the AppRun helpers: scanning a table code or
 * opening a restaurant profile, browsing and customising menu items, filling and deleting from the
 * cart, placing an order and checking out. Views are found by their exact shown text in a
 * depth-first walk of the decor view, and each tap is followed by AppRun.settle before anything is
 * read. The backend behind AppRun is shared by all tests. Tests that change its acceptance delay
 * therefore rely on the @After reset, and tests that leave a tab open mark it Completed before
 * ending.
 */
package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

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

/**
 * The tall 400 by 1600 dp screen lets lists lay out more rows at once. find walks only the views
 * that exist, so a row the list never laid out could not be found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class OrderJobsTest {

    /** Taps the shown view with this text (an option, a row button). */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // A missing view fails with the text that was looked for, rather than with a
        // NullPointerException on performClick.
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        AppRun.settle();
    }

    /**
     * Returns the first shown TextView whose whole text equals the given string; buttons, check
     * boxes and radio buttons match because they are TextViews. A hidden view returns null at
     * once, so none of its descendants is visited. The match is exact: "Pesto" would not match a
     * longer label that contains it.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // Children are searched in index order, so when two views show the same text the earlier
        // one in layout order wins.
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
        // performItemClick on a group's flat position acts as a tap on its header. The flat
        // position is recomputed for each group because expanding one group shifts the positions
        // of the groups below it.
        ExpandableListView list = home.findViewById(R.id.fragment_menu_exp_lv);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            // An expanded group is skipped, because a second tap would collapse it again.
            if (!list.isGroupExpanded(g)) {
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
            }
        }
        // One settle after all the taps, then the texts that show are read.
        AppRun.settle();
        return AppRun.shown(home);
    }

    /** Cart → Order → Yes. */
    private static void order(Activity home) {
        // Only taps Order and confirms. The thank-you alert that follows stays open, which is why
        // every caller calls AppRun.ok once more.
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        AppRun.ok();
    }

    /**
     * Formats a string resource with the given arguments so that expected alerts match the app's
     * own wording.
     */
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
        // The menu is reached from a restaurant profile rather than from a table scan, and in that
        // mode Add to cart stays hidden.
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        AppRun.click(home, R.id.fragment_restaurant_tv_menu);
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        // menu expands every group, so item names such as Bruschetta show beside the group headers
        // Starters and Pizza.
        assertTrue(menu(home).containsAll(Arrays.asList("Starters", "Pizza", "Bruschetta")));
        AppRun.item(home, "Calamari");
        assertTrue(AppRun.screen(home) instanceof MenuDetailFragment);
        assertTrue(AppRun.shown(home).contains("Fried squid with lemon."));
        assertFalse(home.findViewById(R.id.fragment_menu_detail_tv_add_to_cart).isShown());
    }

    @Test
    public void orderingMenuHasFoodDrinkAndDessertTabs() {
        // Scanning a table code opens the ordering menu directly, with food items listed before
        // any tab is picked.
        Activity home = AppRun.scan("R1T03");
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        assertTrue(menu(home).containsAll(Arrays.asList("Starters", "Bruschetta", "Pizza", "Margherita")));
        AppRun.click(home, R.id.fragment_menu_rb_drink);
        assertTrue(menu(home).containsAll(Arrays.asList("Lemonade", "House Red")));
        // Switching to drinks replaces the food groups rather than adding to them.
        assertFalse(AppRun.shown(home).contains("Bruschetta"));
        AppRun.click(home, R.id.fragment_menu_rb_dessert);
        assertTrue(menu(home).containsAll(Arrays.asList("Tiramisu", "Gelato")));
    }

    @Test
    public void customisedItemGoesToTheCart() {
        Activity home = AppRun.scan("R1T04");
        AppRun.item(home, "Build Your Pizza");
        // Before any tap, the item opens with the second spice level checked and the third
        // unchecked.
        assertTrue(((CheckBox) home.findViewById(R.id.fragment_menu_detail_chk_spice_two)).isChecked());
        assertFalse(((CheckBox) home.findViewById(R.id.fragment_menu_detail_chk_spice_three)).isChecked());
        tap(home, "Pesto");
        tap(home, "Mushrooms");
        tap(home, "Olives");
        // Quantity goes from 1 to 2; the cart badge and the cart row check this below.
        AppRun.click(home, R.id.fragment_menu_detail_iv_quantity_plus);
        AppRun.type(home, R.id.fragment_menu_detail_et_comment, "well done");
        // Waits past the add button's one-second tap guard. Without the wait, the tap would be
        // ignored and no alert would follow.
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_detail_tv_add_to_cart);
        // The first add to an empty cart raises a one-time alert, which must be dismissed before
        // the badge is read.
        assertEquals(s(home, R.string.alert_menu_detail_first_time_add_cart), AppRun.alert());
        AppRun.ok();
        TextView badge = home.findViewById(R.id.activity_home_tv_main_menu_my_cart_count);
        assertTrue(badge.isShown());
        // There is one cart line of quantity 2 and the badge reads 2, so the badge counts units.
        assertEquals("2", badge.getText().toString());
        assertTrue(AppRun.screen(AppRun.cart(home)) instanceof MyCartFragment);
        // the first topping is free, the second costs its price
        assertTrue(AppRun.shown(home).containsAll(Arrays.asList("Build Your Pizza", "2", "$14.00", "Pesto", "Mushrooms", "Olives", "+$1.00")));
    }

    @Test
    public void itemRulesSizeModifiersAndQuantity() {
        Activity home = AppRun.scan("R1T05");
        AppRun.item(home, "Margherita");
        AppRun.wait(1000);
        // No size is chosen for Margherita, so the add is refused with the size alert.
        AppRun.click(home, R.id.fragment_menu_detail_tv_add_to_cart);
        assertEquals(s(home, R.string.alert_please_select_a_size), AppRun.alert());
        AppRun.ok();
        // Back returns to the menu list so that the next item can be opened.
        home.onBackPressed();
        AppRun.settle();
        AppRun.item(home, "Build Your Pizza");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_detail_tv_add_to_cart);
        // The alert is formatted with the limit 1 and the group name "Choose a sauce". Nothing is
        // picked yet, so the add is refused again.
        assertEquals(s(home, R.string.alert_please_select_maximum_up_to, 1, "Choose a sauce"), AppRun.alert());
        AppRun.ok();
        // Three toppings are tapped against a limit of two. Mushrooms and Olives are accepted; the
        // third tap, Salami, raises the limit alert.
        tap(home, "Mushrooms");
        tap(home, "Olives");
        tap(home, "Salami");
        assertEquals(s(home, R.string.alert_you_can_select_maximum_upto_options, 2), AppRun.alert());
        AppRun.ok();
        // Minus at quantity 1 leaves it at 1: the count never falls below one.
        AppRun.click(home, R.id.fragment_menu_detail_iv_quantity_minus);
        assertEquals("1", ((TextView) home.findViewById(R.id.fragment_menu_detail_tv_quantity)).getText().toString());

        // a group bound again with one topping checked counts it: one more is allowed, not two
        java.util.ArrayList<com.aldalix.model.ModifierOption> toppings = new java.util.ArrayList<>();
        // Three free options, the first already selected, bound with the limit "2". A click on
        // option 1 makes two selected, so a click on option 2 must be refused.
        for (int k = 0; k < 3; k++) {
            toppings.add(new com.aldalix.model.ModifierOption());
            toppings.get(k).setPrice("0");
        }
        toppings.get(0).setSelected(true);
        // The limit is passed as the string "2". The adapter is driven directly through getView
        // with a null convertView and a null parent, so each call builds a row for its own option.
        com.aldalix.adapter.MultiSelectOptionAdapter group = new com.aldalix.adapter.MultiSelectOptionAdapter(home, toppings, "2");
        for (int k = 1; k < 3; k++) {
            group.getView(k, null, null).findViewById(R.id.row_menu_detail_chb_chtv_name).performClick();
        }
        // The refused option stays unselected in the model, and the same limit alert as in the
        // full screen shows.
        assertFalse(toppings.get(2).isSelected());
        assertEquals(s(home, R.string.alert_you_can_select_maximum_upto_options, 2), AppRun.alert());
    }

    @Test
    public void customItemWithItsOwnNameAndPrice() {
        Activity home = AppRun.scan("R1T01");
        AppRun.item(home, "Chef's Special");
        assertTrue(AppRun.screen(home) instanceof MenuCustomFragment);
        String[] alerts = new String[4];
        // Each pair is a name and then a price: empty name, empty price, zero price, and a lone
        // decimal point. The assertion below expects the lone point to be refused like zero.
        String[][] inputs = {{"", "12"}, {"Cake & candles", ""}, {"Cake & candles", "0"}, {"Cake & candles", "."}};
        for (int k = 0; k < 4; k++) {
            // Both fields are retyped each round, so every attempt has exactly one fault and
            // raises exactly one alert.
            AppRun.type(home, R.id.fragment_menu_custom_edt_name, inputs[k][0]);
            AppRun.type(home, R.id.fragment_menu_custom_edt_price, inputs[k][1]);
            AppRun.wait(1000);
            AppRun.click(home, R.id.fragment_menu_custom_tv_add_to_cart);
            // The alert of each round is kept and dismissed, so all four are compared at once
            // after the loop.
            alerts[k] = AppRun.alert();
            AppRun.ok();
        }
        assertEquals(Arrays.asList(s(home, R.string.str_please_enter_value_for_name), s(home, R.string.str_please_enter_value_for_price),
                s(home, R.string.str_please_enter_value_more_zero), s(home, R.string.str_please_enter_value_more_zero)), Arrays.asList(alerts));
        // The name from the last round stays in its field, so only a valid price is typed.
        AppRun.type(home, R.id.fragment_menu_custom_edt_price, "25");
        AppRun.click(home, R.id.fragment_menu_custom_iv_quantity_plus);
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_custom_tv_add_to_cart);
        assertEquals(s(home, R.string.alert_menu_detail_first_time_add_cart), AppRun.alert());
        AppRun.ok();
        AppRun.cart(home);
        // The row shows the custom name, quantity 2 and the typed price formatted as $25.00.
        assertTrue(AppRun.shown(home).containsAll(Arrays.asList("Cake & candles", "2", "$25.00")));
    }

    @Test
    public void customItemPricedWithCentsIsOnTheTab() {
        // No acceptance arrives during this test, so the order stays pending on the tab.
        AppRun.backend().acceptDelay(60000);
        AppRun.newUser("4242424242424242");
        Activity home = AppRun.scan(AppRun.start(), "R1T02");
        AppRun.item(home, "Chef's Special");
        AppRun.type(home, R.id.fragment_menu_custom_edt_name, "Birthday cake");
        // A price with cents must come back unchanged as $12.50 on the tab.
        AppRun.type(home, R.id.fragment_menu_custom_edt_price, "12.50");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_custom_tv_add_to_cart);
        AppRun.ok();
        order(AppRun.cart(home));
        AppRun.ok();
        // After the order is placed, the cart screen has switched to its My Tab side.
        assertTrue(((RadioButton) home.findViewById(R.id.fragment_my_cart_rb_my_tab)).isChecked());
        assertTrue(AppRun.shown(home).containsAll(Arrays.asList("Birthday cake", "$12.50")));
        // The backend outlives the test, as acceptAtOnce notes, so the tab this test opened is
        // marked Completed before the test ends.
        AppRun.backend().setOrderStatus(String.valueOf(new UserSession(home).getTabId()), "Completed");
    }

    @Test
    public void cartListsItemsAndDeleteRemovesOne() {
        Activity home = AppRun.scan("R1T02");
        // Bruschetta comes from the food list that shows first; Gelato is added after switching to
        // desserts.
        AppRun.add(home, "Bruschetta");
        AppRun.click(home, R.id.fragment_menu_rb_dessert);
        AppRun.add(home, "Gelato");
        AppRun.cart(home);
        assertTrue(AppRun.shown(home).containsAll(Arrays.asList("My Cart", "My Tab", "Bruschetta", "$8.00", "Gelato", "$5.00")));
        // row limits the search to Gelato's row, so it is Gelato's delete button that is clicked,
        // not Bruschetta's.
        View gelatoRow = row(home, "Gelato");
        find(gelatoRow, s(home, R.string.cart_delete)).performClick();
        AppRun.settle();
        // The confirmation names the item through the format argument of alert_delete_item.
        assertEquals(s(home, R.string.alert_delete_item, "Gelato"), AppRun.alert());
        AppRun.ok();
        assertFalse(AppRun.shown(home).contains("Gelato"));
        assertTrue(AppRun.shown(home).contains("Bruschetta"));
    }

    @Test
    public void placedOrderIsOnTheTabAndAcceptedOnItsChannel() {
        // The venue accepts 1.5 s after the order, in real time. The thank-you alert is therefore
        // seen first, and the acceptance arrives during the sleep below.
        AppRun.backend().acceptDelay(1500);
        Activity home = AppRun.scan("R1T03");
        AppRun.add(home, "Calamari");
        AppRun.cart(home);
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertEquals(s(home, R.string.alert_my_cart_order), AppRun.alert());
        AppRun.ok();
        assertEquals(s(home, R.string.alert_my_cart_thank_you), AppRun.alert());
        AppRun.ok();
        assertTrue(((RadioButton) home.findViewById(R.id.fragment_my_cart_rb_my_tab)).isChecked());
        assertTrue(AppRun.shown(home).containsAll(Arrays.asList("Calamari", "$12", s(home, R.string.fragment_my_cart_pay))));
        // the venue's acceptance is published on the channel the app listens to
        int orderId = new UserSession(home).getTabId();
        // The channel name joins the restaurant id and name with the tab id from the session. Here
        // the tab id is the same number as the order id.
        assertEquals("1_Trattoria_Uno_" + orderId, ((AldaLixApplication) home.getApplication()).getCurrentChannel());
        // Two seconds of real time outlast the 1.5 s acceptance delay, and AppRun.wait then passes
        // the tap guard.
        sleep(2000);
        AppRun.wait(1000);
        // Once the order is accepted, the same button on My Tab opens checkout instead of the wait
        // alert that the next test sees.
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertTrue(AppRun.screen(home) instanceof CheckoutFragment);
        // The tab is marked Completed on the shared backend before the test ends.
        AppRun.backend().setOrderStatus(String.valueOf(orderId), "Completed");
    }

    @Test
    public void pendingCompletedOrClosedTabStopsTheOrder() {
        // the venue accepts nothing in this test (an acceptance landing while the tab loads would skip the thank-you)
        AppRun.backend().acceptDelay(60000);
        Activity home = AppRun.scan("R1T04");
        AppRun.add(home, "Bruschetta");
        order(AppRun.cart(home));
        AppRun.ok();
        // the venue has not accepted yet: paying waits
        AppRun.wait(1000);
        // The order is still pending, so the pay tap on My Tab is met by the wait alert.
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertEquals(s(home, R.string.alert_please_wait_to_confirm_your_order), AppRun.alert());
        AppRun.ok();
        // the venue completed the order: adding more is refused
        AppRun.backend().setOrderStatus(String.valueOf(new UserSession(home).getTabId()), "Completed");
        // Back to the menu through the bottom bar. The tab is now Completed on the backend, so the
        // add is refused.
        AppRun.click(home, R.id.activity_home_rb_main_menu_menu);
        AppRun.item(home, "Calamari");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_detail_tv_add_to_cart);
        assertEquals(s(home, R.string.alert_fragment_checkout_your_order_is_completed), AppRun.alert());
        AppRun.ok();
        // a new visit whose tab the venue closed: paying is refused
        AppRun.click(home, R.id.activity_home_rb_scan);
        AppRun.type(home, R.id.fragment_scan_et_table_id, "R1T04");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_scan_tv_go);
        AppRun.add(home, "Bruschetta");
        order(AppRun.cart(home));
        AppRun.ok();
        // The new tab is closed on the backend after the order. Paying is refused, and the app
        // returns to the scan screen.
        AppRun.backend().setOrderStatus(String.valueOf(new UserSession(home).getTabId()), "Closed");
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertEquals(s(home, R.string.alert_your_venue_has_closed_tab), AppRun.alert());
        AppRun.ok();
        assertTrue(AppRun.screen(home) instanceof ScanFragment);
    }

    @Test
    public void recommendAndUnrecommendAnOrderedItem() {
        AppRun.backend().acceptDelay(60000);
        Activity home = AppRun.scan("R1T05");
        AppRun.click(home, R.id.fragment_menu_rb_dessert);
        AppRun.add(home, "Tiramisu");
        AppRun.cart(home);
        order(home);
        AppRun.ok();
        View row = row(home, "Tiramisu");
        // the star reads "Recommend" until the user recommends the item (cart_recommended / cart_recommend)
        find(row, s(home, R.string.cart_recommended)).performClick();
        AppRun.settle();
        // texts reads only this row's texts, so the label change is checked on the Tiramisu row
        // alone.
        assertTrue(AppRun.texts(row).contains(s(home, R.string.cart_recommend)));
        // Waits past the tap guard before the second tap on the same star.
        AppRun.wait(1000);
        find(row, s(home, R.string.cart_recommend)).performClick();
        AppRun.settle();
        assertTrue(AppRun.texts(row).contains(s(home, R.string.cart_recommended)));
        // The pending tab is marked Completed before the test ends.
        AppRun.backend().setOrderStatus(String.valueOf(new UserSession(home).getTabId()), "Completed");
    }

    @Test
    public void leavingTheVenueClearsTheCart() {
        Activity home = AppRun.scan("R1T01");
        AppRun.add(home, "Calamari");
        AppRun.tap(home, R.id.actionbar_ib_back);
        // Leaving while the cart holds an item asks first, because the cart is cleared.
        assertEquals(s(home, R.string.alert_clear_cart), AppRun.alert());
        AppRun.ok();
        assertTrue(AppRun.screen(home) instanceof RestaurantFragment);
        // Leaving swaps the bottom bars: the me/feed/scan group shows and the in-venue main menu
        // hides.
        assertTrue(home.findViewById(R.id.activity_home_rg_me_feed_scan).isShown());
        assertFalse(home.findViewById(R.id.activity_home_rg_main_menu).isShown());
        // The last channel reads empty after leaving the venue.
        assertEquals("", ((AldaLixApplication) home.getApplication()).getLastChannel());
        // seated again at the same table: the abandoned item is gone
        AppRun.wait(1100);
        // The table is scanned again from the same activity and the cart is opened. The item that
        // was left behind must not come back.
        AppRun.cart(AppRun.scan(home, "R1T01"));
        assertFalse(AppRun.shown(home).contains("Calamari"));
    }

    @Test
    public void takeoutCartGetsThePromotionAndCheckoutAddsTaxTipAndFees() {
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        // Takeout without a card leads to the add-card screen, so a card is added first and back
        // returns to the profile.
        AppRun.addCard(home);
        home.onBackPressed();
        AppRun.settle();
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_restaurant_tv_order_takeout);
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        AppRun.add(home, "Calamari");
        AppRun.cart(home);
        // the best promotion (10 % off) is applied to the takeout cart
        assertTrue(AppRun.shown(home).containsAll(Arrays.asList("Calamari", "$12.00", "10% off food and drinks", "Promo code: 301", "-$1.20")));
        // Order from a takeout cart opens checkout directly; no venue acceptance is awaited.
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertTrue(AppRun.screen(home) instanceof CheckoutFragment);
        // subtotal 12.00 - 1.20 = 10.80; tax 8 % = 0.86; tip 20 % of 11.66 = 2.33; fee 2.9 % of 14.00 + 0.30 = 0.71
        assertTrue(AppRun.shown(home).containsAll(Arrays.asList("$ 10.80", "$ 1.57", "2.33", "$ 14.70")));
        // a typed tip, with a decimal comma, stays and counts
        AppRun.type(home, R.id.fragment_checkout_edt_tip_amt, "3,50");
        AppRun.wait(200);
        // With the 3,50 tip: 10.80 + 0.86 + 3.50 = 15.16, fee 2.9 % of 15.16 + 0.30 = 0.74, tax
        // and fee 0.86 + 0.74 = 1.60, total 15.16 + 0.74 = 15.90. The list of shown texts is the
        // failure message.
        assertTrue(AppRun.shown(home).toString(), AppRun.shown(home).containsAll(Arrays.asList("3,50", "$ 1.60", "$ 15.90")));
    }

    /**
     * A real-time pause for the backend's wall-clock acceptance delay. An interrupt is rethrown
     * unchecked, so the tests need no throws clause.
     */
    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
