/*
 * Robolectric tests that drive the account flows on a JVM: launch and update check, walkthrough,
 * sign-up, log-in, phone verification, password reset, forced log-out and log-out. Every step goes
 * through the AppRun harness, which starts activities, clicks and types into views, settles
 * pending work, reads the latest alert and exposes a backend whose state carries from one step to
 * the next. The private helpers at the end navigate from the walkthrough to a given screen or set
 * up accounts. register and verify create accounts by calling the backend directly, as another
 * device would. submit waits out the screens' tap guard, taps, and returns the resulting alert
 * text, so most assertions compare against string resources.
 */
package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldalix.Activity.SplashActivity;
import com.aldalix.Activity.WalkthroughActivity;
import com.aldalix.fragment.CellPhoneVerificationFragment;
import com.aldalix.fragment.ForgotPasswordFragment;
import com.aldalix.fragment.LoginFragment;
import com.aldalix.fragment.MyCartFragment;
import com.aldalix.fragment.RestaurantFragment;
import com.aldalix.fragment.SignUpFragment;
import com.aldalix.fragment.WalkthroughFragment;
import com.drfine.R;
import com.quickblox.ChatBackend;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    // A1
    @Test
    public void launchLoadsTheSettingsAndWarnsOfANewVersion() {
        // With the backend advertising the app's own version, a start ends on the walkthrough
        // rather than stopping at the splash.
        Activity walkthrough = AppRun.start();
        assertEquals(WalkthroughActivity.class, walkthrough.getClass());
        assertEquals("Table Order", text(walkthrough, R.id.actionbar_tv_title));

        // Advertising a different version makes the launch stop on the splash with the update
        // alert instead of moving on.
        AppRun.backend().advertiseVersion("2.0");
        try {
            Activity splash = AppRun.start();
            assertEquals(SplashActivity.class, splash.getClass());
            assertEquals(splash.getString(R.string.alert_a_new_version_is_available_on_market), AppRun.alert());
            AppRun.ok();
            assertEquals("market://details?id=" + splash.getPackageName(),
                    shadowOf(splash).getNextStartedActivity().getDataString());
            assertTrue(splash.isFinishing());
        } finally {
            // The advertised version is put back in finally, so later starts in the same backend
            // do not stop at the update alert even if an assertion above failed.
            AppRun.backend().advertiseVersion("1.0");
        }
    }

    // A2
    @Test
    public void walkthroughPagesAndAboutFromTheDrawer() {
        Activity walkthrough = AppRun.start();
        assertTrue(AppRun.shown(walkthrough).contains("Welcome"));
        // The swipe button moves the pager from page 0 to page 1, whose title is checked next.
        AppRun.click(walkthrough, R.id.fragment_walkthrough_first_btn_swipe);
        assertEquals(1, WalkthroughFragment.viewPager.getCurrentItem());
        assertEquals("Find a venue", text(walkthrough, R.id.fragment_walkthrough_second_tv_title));

        Activity home = AppRun.startLoggedIn();
        // About reuses WalkthroughFragment; it is expected to show the site link and the version
        // label followed by "1.0".
        AppRun.click(home, R.id.navigation_menu_tv_about);
        assertTrue(AppRun.screen(home) instanceof WalkthroughFragment);
        assertTrue(AppRun.shown(home).contains("http://api.example/pages/website"));
        assertTrue(AppRun.shown(home).contains(home.getString(R.string.str_version) + "1.0"));
    }

    // A3
    @Test
    public void signUpWithEmailReachesPhoneVerification() {
        String email = unique() + "@example.com";
        Activity home = openSignUp();
        Spinner countries = home.findViewById(R.id.fragment_signup_spr_country_code);
        // The country-code spinner must offer exactly four entries.
        assertEquals(4, countries.getCount());
        fillSignUp(home, "Sam Signup", AppRun.phone(), email, "Secret12");
        AppRun.click(home, R.id.fragment_signup_ckb_terms_and_condition);
        AppRun.click(home, R.id.fragment_signup_rdb_female);
        AppRun.click(home, R.id.fragment_signup_tv_finish);

        assertTrue(AppRun.screen(home) instanceof CellPhoneVerificationFragment);
        // A successful sign-up leaves a pending verification code stored under the email and a
        // chat account whose login is that email.
        assertNotNull(AppRun.backend().verificationCode(email));
        assertNotNull(ChatBackend.byLogin(email));
        // the password went in the request's body, not in its URL
        assertFalse(AppRun.backend().lastQuery("user_registration").contains("password="));
    }

    @Test
    public void signUpRefusesMissingOrBadFields() {
        Activity home = openSignUp();
        // Each fillSignUp rewrites all four fields, so every submit below breaks exactly one rule.
        // The expected order is empty name, malformed email, the four-character "Sec1", "secret12"
        // with no capital, and finally a valid form that still fails because terms are unchecked.
        fillSignUp(home, "", AppRun.phone(), "x@example.com", "Secret12");
        assertEquals(home.getString(R.string.alert_fragment_signup_name), submit(home, R.id.fragment_signup_tv_finish));
        fillSignUp(home, "Sam", AppRun.phone(), "not-an-email", "Secret12");
        assertEquals(home.getString(R.string.alert_fragment_login_valid_email), submit(home, R.id.fragment_signup_tv_finish));
        fillSignUp(home, "Sam", AppRun.phone(), "x@example.com", "Sec1");
        assertEquals(home.getString(R.string.alert_fragment_signup_create_password), submit(home, R.id.fragment_signup_tv_finish));
        fillSignUp(home, "Sam", AppRun.phone(), "x@example.com", "secret12");
        assertEquals(home.getString(R.string.alert_fragment_signup_create_valid_password), submit(home, R.id.fragment_signup_tv_finish));
        fillSignUp(home, "Sam", AppRun.phone(), "x@example.com", "Secret12");
        assertEquals(home.getString(R.string.alert_fragment_signup_terms_and_condition), submit(home, R.id.fragment_signup_tv_finish));
    }

    // A4
    @Test
    public void signUpFormFillsFromFacebook() {
        Activity home = openSignUp();
        // The property supplies the account the Facebook button reads. Its birthday "03/05/1990"
        // is expected to appear as "05 Mar 1990", that is, read as month then day.
        System.setProperty("facebook.account", "{\"id\":\"77\",\"name\":\"Fay Book\",\"email\":\"fay@example.com\","
                + "\"gender\":\"female\",\"birthday\":\"03/05/1990\"}");
        try {
            AppRun.click(home, R.id.fragment_signup_tv_fill_information_using_facebook);
        } finally {
            // The property is cleared in finally so no other test picks up this account.
            System.clearProperty("facebook.account");
        }
        assertEquals("Fay Book", text(home, R.id.fragment_signup_edt_name));
        assertEquals("fay@example.com", text(home, R.id.fragment_signup_edt_email));
        assertEquals("05 Mar 1990", text(home, R.id.fragment_signup_tv_birthday));
        assertTrue(((RadioButton) home.findViewById(R.id.fragment_signup_rdb_female)).isChecked());
    }

    // A5
    @Test
    public void logInRefusesBadInputAndAWrongPasswordThenShowsTheFeed() {
        Activity home = openLogin();
        // Validation runs in a fixed order: email format, an empty password, a length under six
        // ("De12" has four), a missing capital ("demo1234"), and only then the backend, which
        // rejects a well-formed but wrong password.
        assertEquals(home.getString(R.string.alert_please_enter_valid_email), logIn(home, "demo@", "Demo1234"));
        assertEquals(home.getString(R.string.alert_fragment_signup_create_password), logIn(home, "demo@example.com", ""));
        assertEquals(home.getString(R.string.alert_fragment_signup_create_at_least_6_char_password),
                logIn(home, "demo@example.com", "De12"));
        assertEquals(home.getString(R.string.alert_fragment_signup_create_valid_password),
                logIn(home, "demo@example.com", "demo1234"));
        assertEquals("Invalid email or password.", logIn(home, "demo@example.com", "Wrong1234"));
        logIn(home, "demo@example.com", "Demo1234");
        assertTrue(AppRun.screen(home) instanceof RestaurantFragment);
        // As with sign-up, the password must travel in the request body, not in the recorded
        // query.
        assertFalse(AppRun.backend().lastQuery("user_login").contains("password="));
    }

    @Test
    public void logInResumesTheOpenTab() throws Exception {
        String email = unique() + "@example.com";
        String token = verify(register(email), email);
        // Adds one unit of menu item 101 at table 11 as dine-in and takes usercart_id from the
        // first element of data. The my_order call then places the cart, leaving an open tab, so
        // the later log-in must land on MyCartFragment with My Tab selected and the item listed.
        String cart = AppRun.call("app/webservice/add_menu_to_cart", "access_token=" + token
                + "&menu_master_id=101&quantity=1&table_id=11&order_type=Dine%20In").getJSONArray("data")
                .getJSONObject(0).getString("usercart_id");
        AppRun.call("webservice/my_order", "access_token=" + token + "&user_cart_id=" + cart);

        Activity home = openLogin();
        logIn(home, email, "Secret12");
        assertTrue(AppRun.screen(home) instanceof MyCartFragment);
        assertTrue(((RadioButton) home.findViewById(R.id.fragment_my_cart_rb_my_tab)).isChecked());
        assertTrue(AppRun.shown(home).contains("Bruschetta"));
    }

    // A6
    @Test
    public void verifyThePhoneWithTheCode() throws Exception {
        String email = unique() + "@example.com";
        // The account is registered behind the app's back and never verified, so logging in
        // through the app opens the verification screen.
        register(email);
        Activity home = openVerification(email);
        String code = AppRun.backend().verificationCode(email);
        // Picks whichever of "0000" and "1111" differs from the real code, so the first attempt is
        // always wrong.
        AppRun.typeCode(home, code.equals("0000") ? "1111" : "0000");
        assertEquals("Invalid verification code.", AppRun.alert());
        // A rejected code empties the digit boxes, starting with the first.
        assertEquals("", text(home, R.id.fragment_cell_phone_verification_txt_code_one));
        AppRun.typeCode(home, code);
        assertTrue(AppRun.screen(home) instanceof RestaurantFragment);
    }

    // A7
    @Test
    public void resendTheVerificationCode() throws Exception {
        String email = unique() + "@example.com";
        register(email);
        Activity home = openVerification(email);
        // two digits of the old code typed first
        AppRun.typeCode(home, "12");
        // Resending replaces the stored code, so the code is read from the backend only after this
        // tap.
        AppRun.click(home, R.id.fragment_cell_phone_verification_tv_resend_code);
        assertEquals("A new verification code has been sent.", AppRun.alert());
        AppRun.typeCode(home, AppRun.backend().verificationCode(email));
        assertTrue(AppRun.screen(home) instanceof RestaurantFragment);
    }

    // A8
    @Test
    public void changeTheMobileNumberWhileVerifying() throws Exception {
        String email = unique() + "@example.com";
        register(email);
        Activity home = openVerification(email);
        AppRun.click(home, R.id.fragment_cell_phone_verification_tv_change_mobioe_no);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText number = dialog.findViewById(R.id.dialog_change_mobile_no_edt_phone_no);
        // "12345" has five digits and fails the ten-digit rule; the dialog stays open, so the same
        // field is reused for the valid number.
        number.setText("12345");
        dialog.findViewById(R.id.dialog_change_mobile_no_tv_change).performClick();
        AppRun.settle();
        assertEquals(home.getString(R.string.alert_fragment_signup_phone_number_10_digit), AppRun.alert());

        String newNumber = AppRun.phone();
        number.setText(newNumber);
        dialog.findViewById(R.id.dialog_change_mobile_no_tv_change).performClick();
        AppRun.settle();
        assertEquals("A verification code has been sent to your new number.", AppRun.alert());
        // A valid number closes the dialog.
        assertTrue(!dialog.isShowing());
        // The code sent to the new number must be the same one pending for the email.
        assertEquals(AppRun.backend().verificationCode(email), AppRun.backend().verificationCode(newNumber));
    }

    // A9
    @Test
    public void forgotPasswordSendsATemporaryOne() throws Exception {
        String email = unique() + "@example.com";
        register(email);
        Activity home = openLogin();
        AppRun.click(home, R.id.fragment_login_tv_forgot_password);
        assertTrue(AppRun.screen(home) instanceof ForgotPasswordFragment);
        // The first submit has an empty field, the second the malformed "nobody@", and the third
        // the registered email.
        assertEquals(home.getString(R.string.alert_fragment_login_email), submit(home, R.id.fragment_forgot_password_tv_done));
        AppRun.type(home, R.id.fragment_forgot_edt_password_email, "nobody@");
        assertEquals(home.getString(R.string.alert_please_enter_valid_email), submit(home, R.id.fragment_forgot_password_tv_done));
        AppRun.type(home, R.id.fragment_forgot_edt_password_email, email);
        assertEquals(home.getString(R.string.alert_fragment_forgot_password_sent_to_email),
                submit(home, R.id.fragment_forgot_password_tv_done));
        // Sending a temporary password replaces the old one, so a direct log-in with Secret12 now
        // fails.
        assertEquals("Invalid email or password.",
                AppRun.call("webservice/user_login", "email=" + email + "&password=Secret12").getJSONObject("settings").getString("message"));
    }

    // A10
    @Test
    public void loginOnAnotherDeviceLogsThisOneOut() throws Exception {
        Activity home = AppRun.startLoggedIn();
        // A second log-in for the same account, made straight to the backend, stands in for the
        // other device. The app's next request, triggered by tapping Me, gets the two-devices
        // alert, and OK returns to the walkthrough.
        AppRun.call("webservice/user_login", "email=demo@example.com&password=Demo1234");
        AppRun.click(home, R.id.activity_home_rb_me);
        assertEquals(home.getString(R.string.alert_login_with_two_devices), AppRun.alert());
        AppRun.ok();
        assertEquals(WalkthroughActivity.class, AppRun.follow(home).getClass());
    }

    // A11
    @Test
    public void logOutFromTheDrawer() {
        Activity home = AppRun.startLoggedIn();
        AppRun.click(home, R.id.navigation_menu_tv_logout);
        // Log-out from the drawer ends on the walkthrough.
        assertEquals(WalkthroughActivity.class, AppRun.follow(home).getClass());
    }

    /** The app closes after the sign-up or log-in request but before the chat's answer: the late answer is dropped. */
    @Test
    public void chatAnswerAfterTheAppClosed() throws Exception {
        Activity home = openSignUp();
        // The chat registration is started by reflection and the activity is destroyed before
        // settle delivers the answer. The test passes as long as the late answer throws nothing;
        // the log-in chat path is then checked the same way.
        call(AppRun.screen(home), "registerQuickbloxUser", "Sam", unique() + "@example.com", "Secret12");
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, home, "performDestroy");
        AppRun.settle();
        home = openLogin();
        call(AppRun.screen(home), "loginChat", "demo@example.com", "Demo1234", "Active");
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, home, "performDestroy");
        AppRun.settle();
    }

    /** A status neither active nor unverified opens no screen: a drawer entry still opens, an alert's OK pops nothing. */
    @Test
    public void drawerAndAlertOverNoScreen() {
        AppRun.backend();
        // Logs in through LoginRequest directly and then overwrites the stored status with
        // "Blocked", a value that is neither active nor unverified, so the start below reaches the
        // home activity with no fragment in place.
        new com.aldalix.network.LoginRequest(org.robolectric.RuntimeEnvironment.getApplication()).login("demo@example.com", "Demo1234");
        new com.aldalix.util.UserSession(org.robolectric.RuntimeEnvironment.getApplication()).setUserStatus("Blocked");
        Activity home = AppRun.start();
        assertTrue(AppRun.screen(home) == null);
        ((com.aldalix.Activity.HomeActivity) home).showAlertDialog(home, "Table Order", "Tab closed");
        // Confirming the alert with no screen shown must not fail, and the drawer's payment entry
        // must still open CardListFragment.
        AppRun.ok();
        AppRun.click(home, R.id.navigation_menu_tv_payment);
        assertTrue(AppRun.screen(home) instanceof com.aldalix.fragment.CardListFragment);
    }

    // ---------------------------------------------------------------- helpers

    private static void call(Object fragment, String method, String... args) throws Exception {
        // getDeclaredMethod finds only methods declared on the fragment's own class, not inherited
        // ones, and only with exactly three String parameters. Passing other than three arguments
        // makes invoke throw.
        java.lang.reflect.Method m = fragment.getClass().getDeclaredMethod(method, String.class, String.class, String.class);
        // setAccessible lets the test reach the fragment's private methods.
        m.setAccessible(true);
        m.invoke(fragment, (Object[]) args);
    }

    private static Activity openSignUp() {
        // The location is set before the app starts so it is already in place when the sign-up
        // screen opens.
        AppRun.locate(40.7410, -73.9897);
        Activity walkthrough = AppRun.start();
        AppRun.click(walkthrough, R.id.walkthrough_footer_btn_signup);
        // follow returns the activity the click started; sign-up and log-in both open in it.
        Activity home = AppRun.follow(walkthrough);
        assertTrue(AppRun.screen(home) instanceof SignUpFragment);
        return home;
    }

    private static Activity openLogin() {
        Activity walkthrough = AppRun.start();
        AppRun.click(walkthrough, R.id.walkthrough_footer_btn_login);
        Activity home = AppRun.follow(walkthrough);
        assertTrue(AppRun.screen(home) instanceof LoginFragment);
        return home;
    }

    /** Logs an unverified user in through the app, which opens the verification screen. */
    private static Activity openVerification(String email) {
        Activity home = openLogin();
        // Every account registered by these tests uses Secret12, so this log-in succeeds only up
        // to the verification step.
        logIn(home, email, "Secret12");
        assertTrue(AppRun.screen(home) instanceof CellPhoneVerificationFragment);
        return home;
    }

    private static String logIn(Activity home, String email, String password) {
        AppRun.type(home, R.id.fragment_login_edt_email, email);
        AppRun.type(home, R.id.fragment_login_edt_password, password);
        return submit(home, R.id.fragment_login_tv_login);
    }

    private static void fillSignUp(Activity home, String name, String phone, String email, String password) {
        AppRun.type(home, R.id.fragment_signup_edt_name, name);
        AppRun.type(home, R.id.fragment_signup_edt_phone_number, phone);
        AppRun.type(home, R.id.fragment_signup_edt_email, email);
        AppRun.type(home, R.id.fragment_signup_edt_create_password, password);
    }

    /** Taps after the screens' one-second tap guard and returns the alert it raised, if any. */
    private static String submit(Activity activity, int id) {
        // Waiting 1100 ms clears the one-second guard by 100 ms; without it, back-to-back submits
        // would be swallowed and return no alert.
        AppRun.wait(1100);
        AppRun.click(activity, id);
        return AppRun.alert();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String unique() {
        // System.nanoTime makes each email distinct, so registrations never collide with accounts
        // left in the backend by earlier steps.
        return "acct" + System.nanoTime();
    }

    /** Registers an account through the backend, as another device would; returns its user id. */
    private static String register(String email) throws Exception {
        // Uses country code 1, a fresh number from AppRun.phone and the fixed password Secret12,
        // and reads u_users_id from the first element of data.
        return AppRun.call("webservice/user_registration", "name=Ann&email=" + email + "&password=Secret12&country_code=1&phone_number="
                + AppRun.phone()).getJSONArray("data").getJSONObject(0).getString("u_users_id");
    }

    /** Verifies the account through the backend; returns its access token. */
    private static String verify(String userId, String email) throws Exception {
        // The access token is taken from data.generate_access_token[0].access_token, using the
        // code the backend holds for this email.
        return AppRun.call("webservice/verify_phone_number", "user_id=" + userId + "&verification_code="
                + AppRun.backend().verificationCode(email)).getJSONObject("data").getJSONArray("generate_access_token")
                .getJSONObject(0).getString("access_token");
    }
}
