/*
 * Drives checkout, payment and saved-card screens from app start through AppRun. Users are created
 * with given card numbers, orders are placed dine-in or takeout, and afterwards the backend is
 * asked which card paid and what a request's query held. Payments are refused unless payApproved
 * turns approval on for one payment, and dine-in acceptance follows the backend-wide acceptDelay,
 * which is reset after every test. The helpers at the end wrap the recurring steps: building a
 * takeout cart, placing an order and awaiting acceptance, paying, opening the card list or one
 * card, and submitting the add-card form.
 */
package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldalix.fragment.AddCardFragment;
import com.aldalix.fragment.CardListFragment;
import com.aldalix.fragment.CheckoutFragment;
import com.aldalix.fragment.EditCardFragment;
import com.aldalix.fragment.FeedbackFragment;
import com.aldalix.fragment.MenuFragment;
import com.aldalix.fragment.RestaurantFragment;
import com.drfine.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Service and payment (F1-F4) and payment cards (G1-G4), each from the app's start through its own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PaymentJobsTest {

    /**
     * Screens and lastPaymentCard show only the last four digits, 4242 and 4444, which is what the
     * assertions compare.
     */
    private static final String VISA = "4242424242424242", MASTERCARD = "5555555555554444";

    /** acceptDelay is backend-wide: back to the seed's instant acceptance whatever a test did. */
    @After
    public void acceptAtOnce() {
        AppRun.backend().acceptDelay(0);
    }

    // F1
    @Test
    public void callServerNeedsAnOrderThenNotifiesTheServer() {
        // A 1.5 s acceptance delay lets placeAndWaitForAcceptance see the thank-you alert first
        // and then wait out the acceptance.
        AppRun.backend().acceptDelay(1500);
        AppRun.newUser(VISA);
        Activity home = AppRun.scan(AppRun.start(), "R1T02");
        // Calling the server before anything has been ordered is refused with an alert.
        AppRun.click(home, R.id.activity_home_rb_main_menu_call_server);
        assertEquals(s(home, R.string.alert_call_server_no_item_added), AppRun.alert());
        AppRun.ok();
        AppRun.add(home, "Calamari");
        placeAndWaitForAcceptance(AppRun.cart(home));
        AppRun.click(home, R.id.activity_home_rb_main_menu_call_server);
        // The notice is a dialog read through Robolectric's latest dialog. It is closed by its own
        // cancel image, and the test then checks that it is no longer showing.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(s(home, R.string.alert_your_server_has_been_notified),
                ((TextView) info.findViewById(R.id.dialog_info_tv_message)).getText().toString());
        info.findViewById(R.id.dialog_info_img_cancel).performClick();
        AppRun.settle();
        assertFalse(info.isShowing());
    }

    // F2
    @Test
    public void takeoutCheckoutPaysTheDiscountedTotalWithTheDefaultCard() {
        // newUser returns the new user's email, which is the key lastPaymentCard looks up.
        String email = AppRun.newUser(VISA);
        Activity home = takeoutCart(AppRun.start());
        // Tiramisu and Lemonade make 7 + 4 = 11.00, and 10 % of that is the -$1.10 shown.
        assertTrue(AppRun.shown(home).containsAll(Arrays.asList("Tiramisu", "Lemonade", "10% off food and drinks", "-$1.10")));
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertTrue(AppRun.screen(home) instanceof CheckoutFragment);
        // the subtotal is the cart's total after the promotion: 7 + 4 - 1.10
        assertTrue(AppRun.shown(home).contains("$ 9.90"));
        // the card shows by its last four digits, not its holder's name
        assertEquals("4242", text(home, R.id.fragment_checkout_tv_card_no));
        payApproved(home);
        assertEquals("4242", AppRun.backend().lastPaymentCard(email));
        // the card went in the request's body, not in its URL
        assertFalse(AppRun.backend().lastQuery("mobile_user_payment").contains("card_number="));
        // paid: checkout is left for the default tab
        assertTrue(AppRun.screen(home) instanceof RestaurantFragment);
        // After payment, the feed button of the bottom bar is the one checked.
        assertTrue(((RadioButton) home.findViewById(R.id.activity_home_rb_feed)).isChecked());
    }

    // F2, dine-in: My Tab → Pay; the billing service refuses until payments are approved
    @Test
    public void refusedPaymentKeepsTheTabOpenUntilThePaymentIsApproved() {
        // My Tab's Pay opens checkout only after acceptance, so the venue accepts 1.5 s after the
        // order.
        AppRun.backend().acceptDelay(1500);
        String email = AppRun.newUser(VISA);
        Activity home = AppRun.scan(AppRun.start(), "R1T05");
        AppRun.add(home, "Bruschetta");
        placeAndWaitForAcceptance(AppRun.cart(home));
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertTrue(AppRun.screen(home) instanceof CheckoutFragment);
        assertTrue(AppRun.shown(home).contains("$ 7.20"));
        pay(home);
        // Outside payApproved the payment is refused, and the app shows the refusal message as an
        // alert.
        assertEquals("Payment was not approved.", AppRun.alert());
        AppRun.ok();
        assertTrue(AppRun.screen(home) instanceof CheckoutFragment);
        // The refused attempt records no payment card for the user; after the approved one, 4242
        // is recorded.
        assertNull(AppRun.backend().lastPaymentCard(email));
        payApproved(home);
        assertEquals("4242", AppRun.backend().lastPaymentCard(email));
        assertTrue(AppRun.screen(home) instanceof RestaurantFragment);
    }

    // F2 rule: paying needs a card on file
    @Test
    public void checkoutWithoutACardAsksForOne() {
        AppRun.newUser(VISA);
        Activity home = takeoutCart(AppRun.start());
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertEquals("4242", text(home, R.id.fragment_checkout_tv_card_no));
        // the only card is deleted from the checkout's card list
        AppRun.wait(1000);
        // Tapping the card number on checkout opens the card list.
        AppRun.tap(home, R.id.fragment_checkout_tv_card_no);
        assertTrue(AppRun.screen(home) instanceof CardListFragment);
        openCard(home, "4242");
        AppRun.tap(home, R.id.fragment_view_card_tv_delete);
        AppRun.ok();
        assertTrue(AppRun.screen(home) instanceof CardListFragment);
        // With its only card deleted, the list has no visible rows.
        assertTrue(cardsShown(home).isEmpty());
        AppRun.back(home);
        assertTrue(AppRun.screen(home) instanceof CheckoutFragment);
        // Back on checkout the card is gone, so Pay asks for a card instead of sending a payment.
        pay(home);
        assertEquals(s(home, R.string.alert_please_add_card_and_try_again), AppRun.alert());
        AppRun.ok();
        // nor is the deleted card still offered as the one to pay with
        assertFalse(AppRun.shown(home).contains("4242"));
    }

    // F3
    @Test
    public void checkoutPaysWithAnotherCardMadeTheDefault() {
        // Two cards. Checkout first shows 4242, the first one given.
        String email = AppRun.newUser(VISA, MASTERCARD);
        Activity home = takeoutCart(AppRun.start());
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertEquals("4242", text(home, R.id.fragment_checkout_tv_card_no));
        AppRun.wait(1000);
        AppRun.tap(home, R.id.fragment_checkout_tv_card_no);
        assertTrue(AppRun.screen(home) instanceof CardListFragment);
        assertEquals(Arrays.asList("4242", "4444"), cardsShown(home));
        openCard(home, "4444");
        // actionbar_tv_skip on the card's view screen opens its edit form.
        AppRun.tap(home, R.id.actionbar_tv_skip);
        // The default switch is turned on for 4444 before saving.
        AppRun.top(home, R.id.fragment_edit_card_sw_default).performClick();
        AppRun.wait(1000);
        AppRun.tap(home, R.id.fragment_edit_card_tv_save);
        // back at checkout, which now shows the new default card
        assertTrue(AppRun.screen(home) instanceof CheckoutFragment);
        assertEquals("4444", text(home, R.id.fragment_checkout_tv_card_no));
        payApproved(home);
        // The payment went through with 4444, the new default, not with the card first shown.
        assertEquals("4444", AppRun.backend().lastPaymentCard(email));
    }

    // F4
    @Test
    public void feedbackSendsRatingsAndCommentThenReturnsToTheMenu() {
        AppRun.newUser(VISA);
        Activity home = AppRun.scan(AppRun.start(), "R1T03");
        AppRun.click(home, R.id.activity_home_rb_main_menu_feedback);
        assertTrue(AppRun.screen(home) instanceof FeedbackFragment);
        ((RatingBar) AppRun.top(home, R.id.fragment_feedback_ratingbar_service)).setRating(5);
        ((RatingBar) AppRun.top(home, R.id.fragment_feedback_ratingbar_food)).setRating(4);
        ((RatingBar) AppRun.top(home, R.id.fragment_feedback_ratingbar_ambience)).setRating(3);
        ((TextView) AppRun.top(home, R.id.fragment_feedback_edt_comment)).setText("Lovely pasta & friendly staff");
        AppRun.wait(1000);
        // The tap guard has passed; the button's id is spelled "sumbit" as it stands.
        AppRun.tap(home, R.id.fragment_feedback_tv_sumbit);
        assertEquals("Thank you for your feedback.", AppRun.alert());
        AppRun.ok();
        // After the thank-you, the screen is the menu with the in-venue bottom bar shown.
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        assertTrue(home.findViewById(R.id.activity_home_rg_main_menu).isShown());
    }

    @Test
    public void feedbackViewTeardownAndAResultWithoutMessage() {
        // The fragment is never attached to an activity.
        FeedbackFragment feedback = new FeedbackFragment();
        feedback.onDestroyView(); // a view teardown runs none of the fragment's destroy
        // A plain Robolectric activity is enough to host showResultDialog's alert.
        Activity home = org.robolectric.Robolectric.setupActivity(Activity.class);
        // An empty message with a null third argument falls back to the generic
        // something-went-wrong alert.
        feedback.showResultDialog(home, "", null);
        assertEquals(s(home, R.string.alert_something_went_wrong), AppRun.alert());
    }

    // G1: more cards than the window holds, so scrolled rows are reused
    @Test
    @Config(qualifiers = "w400dp-h480dp")
    public void savedCardsShowTheirLastFourAndAReusedRowOpensItsOwnCard() {
        // Twelve numbers are made by %02d on k + 1, from 4242424242420101 to 4242424242420112.
        // substring(12) keeps their last four digits, 0101 to 0112.
        String[] numbers = new String[12];
        List<String> lastFour = new ArrayList<>();
        for (int k = 0; k < numbers.length; k++) {
            numbers[k] = String.format("42424242424201%02d", k + 1);
            lastFour.add(numbers[k].substring(12));
        }
        AppRun.newUser(numbers);
        Activity home = AppRun.start();
        cardList(home);
        ListView list = (ListView) AppRun.top(home, R.id.fragment_all_card_list);
        // The adapter holds all twelve cards while fewer rows fit in the 480 dp window.
        assertEquals(12, list.getAdapter().getCount());
        List<String> first = cardsShown(home);
        assertTrue(first.size() < 12);
        // The visible rows are the first cards in order.
        assertEquals(lastFour.subList(0, first.size()), first);
        // The first child row is kept so that its reuse can be checked after scrolling.
        View topRow = list.getChildAt(0);

        // the user drags the list up to its end
        while (list.getLastVisiblePosition() < 11) {
            // Each step scrolls by one row's height, with a short wait between steps, until
            // position 11, the twelfth card, is visible.
            list.scrollListBy(list.getChildAt(0).getHeight());
            AppRun.wait(100);
        }
        List<String> last = cardsShown(home);
        // The visible rows are now the last cards, ending at 0112.
        assertEquals(lastFour.subList(12 - last.size(), 12), last);
        // the row that showed the first card now shows another one
        assertTrue(indexOfChild(list, topRow) >= 0);
        String shown = ((TextView) topRow.findViewById(R.id.row_list_of_card_tv_no)).getText().toString();
        // 0101 was the first card; the reused row now shows a later one.
        assertNotEquals("0101", shown);
        // A click on the reused row must open the card the row shows now, not the card it was
        // created for.
        topRow.findViewById(R.id.row_list_of_card_ll_main).performClick();
        AppRun.settle();
        assertTrue(AppRun.screen(home) instanceof EditCardFragment);
        assertEquals(shown, text(home, R.id.fragment_view_card_tv_no));
    }

    // G2, with the rules on number, CVV and ZIP
    @Test
    public void addCardRefusesABadNumberCvvOrZipThenSavesTheCard() {
        // A user with no card, so the list starts empty.
        AppRun.newUser();
        Activity home = AppRun.start();
        cardList(home);
        assertTrue(cardsShown(home).isEmpty());
        AppRun.tap(home, R.id.fragment_all_card_tv_add_new_card);
        ((Spinner) AppRun.top(home, R.id.fragment_add_card_sp_county)).setSelection(1);
        assertEquals(s(home, R.string.alert_fragment_add_card_no_empty), submitCard(home));
        AppRun.type(home, R.id.fragment_add_card_ed_cardno, "424242424");
        // A nine-digit number is refused with the length alert.
        assertEquals(s(home, R.string.alert_fragment_add_card_card_no_lentgh_grater_than_9), submitCard(home));
        AppRun.type(home, R.id.fragment_add_card_ed_cardno, VISA);
        // its second digit typed over
        ((TextView) AppRun.top(home, R.id.fragment_add_card_ed_cardno)).getEditableText().replace(1, 2, "2");
        // The edit above puts the same digit '2' back at index 1, so the number stays VISA while
        // the field sees an edit inside the text.
        AppRun.wait(1000);
        AppRun.tap(home, R.id.fragment_add_card_tv_month);
        ((Spinner) AppRun.top(home, R.id.fragment_edit_card_sp_month)).setSelection(11);
        AppRun.wait(1000);
        AppRun.tap(home, R.id.fragment_add_card_tv_year);
        ((Spinner) AppRun.top(home, R.id.fragment_edit_card_sp_year)).setSelection(5);
        AppRun.type(home, R.id.fragment_add_card_ed_cvv, "12");
        // A two-digit CVV is refused.
        assertEquals(s(home, R.string.alert_fragment_add_card_cvv_no_lentgh_below_3), submitCard(home));
        AppRun.type(home, R.id.fragment_add_card_ed_cvv, "123");
        // With CVV 123 accepted, the missing ZIP is the next refusal.
        assertEquals(s(home, R.string.alert_fragment_add_card_zipcode_empty), submitCard(home));
        AppRun.type(home, R.id.fragment_add_card_ed_zip_code, "10001");
        // submitCard leaves the success alert open; it is dismissed only after the query check.
        assertEquals(s(home, R.string.alert_fragement_add_card_success), submitCard(home));
        // the number and security code went in the request's body, not in its URL
        String query = AppRun.backend().lastQuery("stripe_create_customer");
        assertFalse(query.contains("card_number=") || query.contains("cvc="));
        AppRun.ok();
        assertTrue(AppRun.screen(home) instanceof CardListFragment);
        assertEquals(Arrays.asList("4242"), cardsShown(home));
    }

    // G2 from takeout, for a user with no card: the card is added, then today's takeout hours decide
    @Test
    public void takeoutWithoutACardAddsOneThenChecksTheHours() throws Exception {
        // The default zone is saved for the finally block. The offset below is (54 - UTC hour) %
        // 24 - 12 hours, which always gives local hour 18: at 10 UTC, 44 % 24 - 12 = 8 and 10 + 8
        // = 18; at 0 UTC, 6 - 12 = -6, which gives 18 the day before.
        TimeZone zone = TimeZone.getDefault();
        // 6 PM here and at the venue, which takes orders until midnight
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(
                (54 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour()) % 24 - 12)));
        // Restaurant 1's takeout hours, 5 PM to midnight, contain 6 PM. The finally block restores
        // hours that span the whole day.
        AppRun.backend().setHours("1", "takeout", "5:00 PM-12:00 AM");
        try {
            // the hours cannot be loaded: the user is told
            Activity home = takeoutCard();
            // Port 1 as the HTTPS proxy port makes the next connection fail. Evicting the pooled
            // connections keeps an already open one from being reused.
            System.setProperty("https.proxyPort", "1");
            com.squareup.okhttp.ConnectionPool.getDefault().evictAll();
            try {
                // Dismissing the card-added alert is the step that meets the failing network.
                AppRun.ok();
            } finally {
                // The backend is set up as proxy again even if ok throws, so later steps and tests
                // reach it.
                standin.backend.Backend.useAsProxy(AppRun.backend());
            }
            assertEquals(s(home, R.string.alert_something_went_wrong), AppRun.alert());
            AppRun.ok();
            // hours that list no entry for today
            java.lang.reflect.Field hours = AddCardFragment.class.getDeclaredField("openingHours");
            java.lang.reflect.Method check = AddCardFragment.class.getDeclaredMethod("checkTodayHours");
            hours.setAccessible(true);
            check.setAccessible(true);
            hours.set(AppRun.screen(home), new ArrayList<>());
            check.invoke(AppRun.screen(home));
            assertEquals(s(home, R.string.alert_menu_takout_not_taking_order_in_takeout), AppRun.alert());
            AppRun.ok();
            // open now
            home = takeoutCard();
            AppRun.ok();
            assertTrue(AppRun.screen(home) instanceof MenuFragment);
        } finally {
            // Runs even on failure, so a shifted zone or narrowed hours never carry over to other
            // tests.
            TimeZone.setDefault(zone);
            AppRun.backend().setHours("1", "takeout", "12:00 AM-11:59 PM");
        }
    }

    // G3
    @Test
    public void editCardChangesExpiryAndZipAndMakesItTheDefault() {
        AppRun.newUser(VISA, MASTERCARD);
        Activity home = AppRun.start();
        cardList(home);
        openCard(home, "4444");
        // Before editing, 4444 is not the default.
        assertEquals(s(home, R.string.alert_no), text(home, R.id.fragment_view_card_tv_default));
        assertEquals("12/2030", text(home, R.id.fragment_view_card_tv_month));
        AppRun.tap(home, R.id.actionbar_tv_skip);
        AppRun.wait(1000);
        AppRun.tap(home, R.id.fragment_edit_card_tv_month);
        ((Spinner) AppRun.top(home, R.id.fragment_edit_card_sp_month)).setSelection(5);
        AppRun.settle();
        AppRun.wait(1000);
        AppRun.tap(home, R.id.fragment_edit_card_tv_country);
        ((Spinner) AppRun.top(home, R.id.fragment_edit_card_sp_county)).setSelection(1);
        AppRun.settle();
        ((TextView) AppRun.top(home, R.id.fragment_edit_card_ed_zip_code)).setText("94105");
        AppRun.top(home, R.id.fragment_edit_card_sw_default).performClick();
        AppRun.wait(1000);
        AppRun.tap(home, R.id.fragment_edit_card_tv_save);
        // After saving, the view screen shows Yes for default.
        assertEquals(s(home, R.string.alert_yes), text(home, R.id.fragment_view_card_tv_default));
        // editing it again keeps the country picked
        AppRun.wait(1000);
        AppRun.tap(home, R.id.actionbar_tv_skip);
        assertEquals("Canada", text(home, R.id.fragment_edit_card_tv_country));
        // what the list reloads from the server shows the change
        AppRun.back(home);
        assertTrue(AppRun.screen(home) instanceof CardListFragment);
        openCard(home, "4444");
        assertEquals(Arrays.asList("6/2030", "94105", s(home, R.string.alert_yes)), Arrays.asList(
                text(home, R.id.fragment_view_card_tv_month), text(home, R.id.fragment_view_card_tv_zip_code),
                text(home, R.id.fragment_view_card_tv_default)));
        AppRun.back(home);
        // Making 4444 the default leaves 4242 no longer the default.
        openCard(home, "4242");
        assertEquals(s(home, R.string.alert_no), text(home, R.id.fragment_view_card_tv_default));
    }

    // G4
    @Test
    public void deleteCardAsksFirstThenTheListNoLongerShowsIt() {
        AppRun.newUser(VISA, MASTERCARD);
        Activity home = AppRun.start();
        cardList(home);
        openCard(home, "4444");
        AppRun.tap(home, R.id.fragment_view_card_tv_delete);
        // Delete asks first; the card is removed only after the confirmation is accepted.
        assertEquals(s(home, R.string.alert_are_you_sure_want_to_delete_card), AppRun.alert());
        AppRun.ok();
        assertTrue(AppRun.screen(home) instanceof CardListFragment);
        assertEquals(Arrays.asList("4242"), cardsShown(home));
    }

    /** The network drops once the cards arrive: they show without the default card; back to the list offline, it empties cleanly. */
    @Test
    public void cardListWhenTheNetworkDrops() {
        AppRun.newUser(VISA);
        Activity home = AppRun.start();
        // The drawer entry is clicked directly, without cardList's wait and checks, so the network
        // can be dropped while the list loads.
        home.findViewById(R.id.navigation_menu_tv_payment).performClick();
        // Robolectric's connectivity shadow is given null info for the mobile network, after which
        // the app shows its no-internet alert.
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        AppRun.settle();
        assertEquals(s(home, R.string.alert_no_internet), AppRun.alert());
        AppRun.ok();
        AppRun.wait(1000);
        // The cards that had already arrived still show.
        assertEquals(Arrays.asList("4242"), cardsShown(home));
        AppRun.tap(home, R.id.fragment_all_card_tv_add_new_card);
        // Opening Add card and coming back while offline leaves the list empty.
        AppRun.back(home);
        assertTrue(AppRun.screen(home) instanceof CardListFragment);
        assertTrue(cardsShown(home).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** Restaurant profile → Order takeout → Tiramisu and Lemonade → cart. */
    private static Activity takeoutCart(Activity home) {
        // AppRun.profile opens the restaurant profile. Takeout goes to the add-card screen for a
        // user without a card, so callers create users with one.
        AppRun.profile(home);
        AppRun.click(home, R.id.fragment_restaurant_tv_order_takeout);
        assertTrue(AppRun.screen(home) instanceof MenuFragment);
        AppRun.click(home, R.id.fragment_menu_rb_dessert);
        AppRun.add(home, "Tiramisu");
        AppRun.click(home, R.id.fragment_menu_rb_drink);
        AppRun.add(home, "Lemonade");
        // Returns the same activity after opening the cart, ready for Order.
        return AppRun.cart(home);
    }

    /** Cart → Order → Yes → thank you; then the venue accepts (acceptDelay 1500). */
    private static void placeAndWaitForAcceptance(Activity home) {
        AppRun.click(home, R.id.fragment_my_cart_tv_order);
        assertEquals(s(home, R.string.alert_my_cart_order), AppRun.alert());
        AppRun.ok();
        assertEquals(s(home, R.string.alert_my_cart_thank_you), AppRun.alert());
        AppRun.ok();
        // Two seconds of real time outlast the 1.5 s delay that callers set, and AppRun.wait then
        // passes the tap guard.
        sleep(2000);
        AppRun.wait(1000);
    }

    /** Checkout's Pay, after its one-second tap guard. */
    private static void pay(Activity home) {
        AppRun.wait(1000);
        AppRun.tap(home, R.id.fragment_checkout_btn_pay);
    }

    /** Pay, with the billing stand-in approving this one payment: "Payment successful", OK. */
    private static void payApproved(Activity home) {
        // Approval is switched back off in finally, so a failing assertion cannot leave later
        // payments approved.
        AppRun.backend().approvePayments(true);
        try {
            pay(home);
            assertEquals(s(home, R.string.alert_fragment_checkout_success), AppRun.alert());
            AppRun.ok();
        } finally {
            AppRun.backend().approvePayments(false);
        }
    }

    /** A new user with no card, on Trattoria Uno's profile: Order takeout → Add Card, filled in and added; its success alert shows. */
    private static Activity takeoutCard() {
        AppRun.newUser();
        // The session's restaurant is set to 1 before the app starts, so the takeout tap below is
        // for restaurant 1, the one whose hours the hours test changes.
        new com.aldalix.util.UserSession(org.robolectric.RuntimeEnvironment.getApplication()).setRestaurantId("1");
        Activity home = AppRun.start();
        AppRun.click(home, R.id.fragment_restaurant_tv_order_takeout);
        assertTrue(AppRun.screen(home) instanceof AddCardFragment);
        AppRun.fillCard(home);
        // The success alert stays open; the caller's next AppRun.ok dismisses it.
        assertEquals(s(home, R.string.alert_fragement_add_card_success), submitCard(home));
        return home;
    }

    /** Drawer → Payment. */
    private static void cardList(Activity home) {
        AppRun.click(home, R.id.navigation_menu_tv_payment);
        AppRun.wait(1000);
        // The one-second wait lets the list screen come up before it is checked.
        assertTrue(AppRun.screen(home) instanceof CardListFragment);
    }

    /** The last four digits the card list's rows show, top to bottom. */
    private static List<String> cardsShown(Activity home) {
        ListView list = (ListView) AppRun.top(home, R.id.fragment_all_card_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts only if some part of it is on screen. Children scrolled fully out of
            // view are left out.
            if (row.getGlobalVisibleRect(new android.graphics.Rect())) {
                out.add(((TextView) row.findViewById(R.id.row_list_of_card_tv_no)).getText().toString());
            }
        }
        return out;
    }

    /** Taps the card list's row that shows these last four digits: the card's own screen opens. */
    private static void openCard(Activity home, String lastFour) {
        AppRun.wait(1000);
        ListView list = (ListView) AppRun.top(home, R.id.fragment_all_card_list);
        // Only the rows the list has laid out are searched, so the card must be among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.row_list_of_card_tv_no)).getText().toString().equals(lastFour)) {
                row.findViewById(R.id.row_list_of_card_ll_main).performClick();
                AppRun.settle();
                assertTrue(AppRun.screen(home) instanceof EditCardFragment);
                AppRun.wait(1000);
                return;
            }
        }
        // The failure lists the cards that do show.
        throw new AssertionError("no card row " + lastFour + " in " + cardsShown(home));
    }

    /** Add card's Add, after its one-second tap guard; returns the alert it raised. */
    private static String submitCard(Activity home) {
        AppRun.wait(1000);
        AppRun.tap(home, R.id.fragment_add_card_tv_add);
        String alert = AppRun.alert();
        // Refusals are dismissed here. The success alert, and null when no alert showed, are
        // returned with nothing dismissed.
        if (alert != null && !alert.equals(s(home, R.string.alert_fragement_add_card_success))) {
            AppRun.ok();
        }
        return alert;
    }

    /**
     * Finds the child by identity and returns -1 once the view is no longer a child of the group.
     */
    private static int indexOfChild(ViewGroup group, View child) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) == child) {
                return i;
            }
        }
        return -1;
    }

    /** The text of a view on the screen on top. */
    private static String text(Activity home, int id) {
        // AppRun.top looks the id up on the screen on top, so a view of the same id on a screen
        // underneath is not read.
        return ((TextView) AppRun.top(home, id)).getText().toString();
    }

    private static String s(Activity a, int id, Object... args) {
        return a.getString(id, args);
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
