/*
 * Robolectric tests that drive the logged-in app's profile, password, support, legal and
 * drawer-link screens through AppRun. They check the fragment on top, field texts, raised alerts
 * and the intents the activity starts. Each test gets an activity from AppRun and chains the
 * private navigation helpers (drawer, then profile, edit or changePassword); each helper returns
 * the same activity, so the calls nest. Taps are preceded by an 1100 ms wait so that a one-second
 * tap guard lets them through. Some tests also read the backend exposed by AppRun to check what a
 * request carried or which verification code it issued.
 */
package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldalix.fragment.CellPhoneVerificationFragment;
import com.aldalix.fragment.ChangePasswordFragment;
import com.aldalix.fragment.LegalFragment;
import com.aldalix.fragment.PrivacyFragment;
import com.aldalix.fragment.ProfileEditFragment;
import com.aldalix.fragment.ProfileViewFragment;
import com.aldalix.fragment.SupportFragment;
import com.aldalix.media.ImagePickerDialog;
import com.drfine.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Robolectric runs the activity on the JVM, so the main looper, started intents and activity
 * results are driven through shadows without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    // B1
    @Test
    public void viewMyProfile() {
        // Expects the account signed in by startLoggedIn, with the date shown as day, short month
        // name and year.
        Activity home = profile(AppRun.startLoggedIn());
        assertEquals("Demo User", text(home, R.id.fragment_me_profile_view_tv_name));
        assertEquals("01 Jan 1990", text(home, R.id.fragment_me_profile_view_tv_dob));
        assertEquals("Male", text(home, R.id.fragment_me_profile_view_tv_gender));
        assertEquals("5551234567", text(home, R.id.fragment_me_profile_view_tv_phone_number));
        assertEquals("demo@example.com", text(home, R.id.fragment_me_profile_view_tv_email));
    }

    /**
     * A profile reload whose reply arrives after the user has backed out must not bring the
     * profile view back on top.
     */
    @Test
    public void leavingTheProfileWhileItReloads() throws Exception {
        Activity home = edit(profile(AppRun.startLoggedIn()));
        // Reflection reaches the private field s so the test can hold its monitor;
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails the
        // test.
        java.lang.reflect.Field store = standin.backend.Backend.class.getDeclaredField("s");
        store.setAccessible(true);
        synchronized (store.get(AppRun.backend())) { // the backend answers only after the profile is gone
            for (int k = 0; k < 2; k++) { // back to the profile, which reloads, then back from it
                home.onBackPressed();
                // Idling the main looper for one second after each back press lets the fragment
                // change and the reload request go through before the monitor is released.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
        }
        // settle runs only after the synchronized block has ended, so the held-back reply is
        // handled now, with the profile already gone from the top.
        AppRun.settle();
        assertFalse(AppRun.screen(home) instanceof ProfileViewFragment);
    }

    // B2
    @Test
    public void editProfileRefusesMissingOrBadFields() {
        Activity home = edit(profile(AppRun.startLoggedIn()));
        // Each row is a name/phone/email form with exactly one field empty or malformed, and
        // alerts[k] is the message expected for forms[k], so both arrays must keep the same length
        // and order.
        String[][] forms = {{"", "5551234567", "demo@example.com"}, {"Demo User", "", "demo@example.com"},
                {"Demo User", "5551234567", ""}, {"Demo User", "5551234567", "demo@"}};
        int[] alerts = {R.string.alert_fragment_signup_name, R.string.alert_fragment_signup_phone_number,
                R.string.alert_fragment_login_email, R.string.alert_fragment_login_valid_email};
        for (int k = 0; k < forms.length; k++) {
            fill(home, forms[k][0], forms[k][1], forms[k][2]);
            assertEquals(home.getString(alerts[k]), submit(home, R.id.actionbar_tv_save));
            AppRun.ok();
        }
        // The edit screen must still be on top after every refusal, which shows that none of the
        // bad forms was saved.
        assertTrue(AppRun.screen(home) instanceof ProfileEditFragment);
    }

    @Test
    public void editNameAndPhotoThenSave() throws Exception {
        // Starts with newUser and start instead of startLoggedIn, as the other tests that change
        // saved data do.
        AppRun.newUser();
        Activity home = edit(profile(AppRun.start()));
        // tap does not wait on its own, so this wait is what gets the photo tap past the
        // one-second guard left by the edit tap.
        AppRun.wait(1100);
        AppRun.tap(home, R.id.fragment_me_profile_edit_img_profile);
        DialogFragment picker = (DialogFragment) home.getFragmentManager().findFragmentByTag(ImagePickerDialog.class.getSimpleName());
        // Choosing the camera entry must start an image-capture request whose EXTRA_OUTPUT names
        // the file the app will read back.
        picker.getDialog().findViewById(R.id.dialog_image_picker_tv_camera).performClick();
        IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera by writing a 60x80 red PNG at that path before returning
        // RESULT_OK, so the two sizes later tell the shot apart from the crop.
        png(new File(shot.getPath()), 60, 80, Color.RED);
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppRun.settle();

        // The camera result must be followed by a crop request on the same file with aspectX 1,
        // and its output extra is where the 48x48 blue PNG is written.
        IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(shot.getPath(), crop.intent.getData().getPath());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        Uri output = crop.intent.getParcelableExtra("output");
        png(new File(output.getPath()), 48, 48, Color.BLUE);
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Bitmap preview = source(home, R.id.fragment_me_profile_edit_img_profile);
        assertEquals(48, preview.getWidth()); // the crop, not the 60x80 shot
        assertEquals(48, preview.getHeight());

        AppRun.type(home, R.id.fragment_me_profile_edit_et_name, "Nina New");
        assertEquals("Profile updated successfully.", submit(home, R.id.actionbar_tv_save));
        AppRun.ok();
        assertTrue(AppRun.screen(home) instanceof ProfileViewFragment);
        assertEquals("Nina New", text(home, R.id.fragment_me_profile_view_tv_name));
        // The view screen loads its picture again after the save, so its size checks what the save
        // sent and not just the local preview.
        Bitmap photo = source(home, R.id.fragment_me_profile_view_img_profile);
        assertEquals(48, photo.getWidth()); // the uploaded crop, not the 60x80 shot
        assertEquals(48, photo.getHeight());
    }

    @Test
    public void editWithANewPhoneVerifiesTheNewNumber() throws Exception {
        AppRun.newUser();
        Activity home = edit(profile(AppRun.start()));
        String newNumber = AppRun.phone();
        AppRun.type(home, R.id.fragment_me_profile_edit_et_phone_number, newNumber);
        submit(home, R.id.actionbar_tv_save);
        assertTrue(AppRun.screen(home) instanceof CellPhoneVerificationFragment);
        // The backend is asked for the code it issued to this exact number, and a null code fails
        // the test before any typing.
        String code = AppRun.backend().verificationCode(newNumber);
        assertNotNull(code);
        assertEquals("A new verification code has been sent.", AppRun.alert());
        AppRun.ok();
        AppRun.typeCode(home, code);
        assertTrue(AppRun.screen(home) instanceof ProfileViewFragment);
        assertEquals(newNumber, text(home, R.id.fragment_me_profile_view_tv_phone_number));
    }

    // B3
    @Test
    public void changePasswordRules() {
        Activity home = changePassword(AppRun.startLoggedIn());
        // Rows follow the order of validation: current password, then new, then confirm. Each row
        // fixes the earlier fields so the next check is reached; for example "Ab1" is too short,
        // "abcdef1" has no upper-case letter, and "Newpass13" differs from "Newpass12".
        String[][] forms = {{"", "", ""}, {"Ab1", "", ""}, {"abcdef1", "", ""}, {"Demo1234", "", ""},
                {"Demo1234", "Ab1", ""}, {"Demo1234", "abcdefg", ""}, {"Demo1234", "Newpass12", ""},
                {"Demo1234", "Newpass12", "Ab1"}, {"Demo1234", "Newpass12", "abcdefg"}, {"Demo1234", "Newpass12", "Newpass13"}};
        int[] alerts = {R.string.alert_change_password_please_enter_password, R.string.alert_current_password_should_be_six_character,
                R.string.alert_one_upper_case_alphabet, R.string.alert_please_enter_new_password,
                R.string.alert_new_password_should_be, R.string.alert_one_upper_case_alphabet,
                R.string.alert_please_enter_confirm_password, R.string.alert_corfirm_password_should_be,
                R.string.alert_one_upper_case_alphabet, R.string.alert_new_password_and_corfirm_password_same};
        for (int k = 0; k < forms.length; k++) {
            passwords(home, forms[k][0], forms[k][1], forms[k][2]);
            // The failure label joins the three inputs with slashes; the fifth row, for example,
            // reads Demo1234/Ab1/.
            assertEquals(forms[k][0] + "/" + forms[k][1] + "/" + forms[k][2], home.getString(alerts[k]),
                    submit(home, R.id.fragment_change_password_tv_change_password));
            AppRun.ok();
        }
        assertTrue(AppRun.screen(home) instanceof ChangePasswordFragment);
    }

    @Test
    public void changePassword() throws Exception {
        // newUser returns the new account's email, which is reused below to log in with the
        // changed password; the current password typed for that account is Secret12.
        String email = AppRun.newUser();
        Activity home = changePassword(AppRun.start());
        passwords(home, "Secret12", "Newpass12", "Newpass12");
        assertEquals("Password changed successfully.", submit(home, R.id.fragment_change_password_tv_change_password));
        AppRun.ok();
        assertFalse(AppRun.screen(home) instanceof ChangePasswordFragment);
        // the passwords went in the request's body, not in its URL
        assertFalse(AppRun.backend().lastQuery("user_change_password").contains("password="));
        // A direct login call with the new password confirms the backend stored it; call returns
        // the parsed reply, and its settings.message is read.
        assertEquals("Login successful.", AppRun.call("webservice/user_login", "email=" + email + "&password=Newpass12")
                .getJSONObject("settings").getString("message"));
    }

    // B4
    @Test
    public void sendASupportMessage() {
        Activity home = drawer(AppRun.startLoggedIn(), R.id.navigation_menu_tv_support);
        assertTrue(AppRun.screen(home) instanceof SupportFragment);
        // An empty message must be refused with its own alert before any text is typed.
        assertEquals(home.getString(R.string.fragment_support_submit_empty), submit(home, R.id.fragment_support_tv_submit));
        AppRun.ok();
        // The text mixes an ampersand and a hash, so an exact match with lastSupportMessage shows
        // the message reached the backend unaltered.
        String message = "Could you add oat milk? Table 4 & 5 asked too #2";
        AppRun.type(home, R.id.fragment_support_et_message, message);
        assertEquals(home.getString(R.string.fragment_support_submit_success), submit(home, R.id.fragment_support_tv_submit));
        // A successful send must also empty the message field.
        assertEquals("", text(home, R.id.fragment_support_et_message));
        assertEquals(message, AppRun.backend().lastSupportMessage());
    }

    // B5, B6
    @Test
    public void legalTermsAndPrivacyPolicyLoadTheirPages() {
        Activity home = drawer(AppRun.startLoggedIn(), R.id.navigation_menu_tv_legal);
        assertTrue(AppRun.screen(home) instanceof LegalFragment);
        // Each drawer entry must open its fragment with the WebView loading that page's address.
        WebView legal = (WebView) AppRun.top(home, R.id.fragment_legal_wv);
        assertEquals("http://api.example/pages/legal", shadowOf(legal).getLastLoadedUrl());
        // the legal page's mail link opens a mail client instead of loading
        shadowOf(legal).getWebViewClient().shouldOverrideUrlLoading(legal, "mailto:" + home.getString(R.string.eat_out_email));
        // The started intent carries the mail intent in EXTRA_INTENT, and the first EXTRA_EMAIL
        // recipient of that mail intent must be the app's address.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.eat_out_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The last loaded URL has not changed, so the mailto link never loaded inside the WebView.
        assertEquals("http://api.example/pages/legal", shadowOf(legal).getLastLoadedUrl());

        AppRun.back(home);
        drawer(home, R.id.navigation_menu_tv_privacy);
        assertTrue(AppRun.screen(home) instanceof PrivacyFragment);
        WebView privacy = (WebView) AppRun.top(home, R.id.fragment_privacy_wv);
        assertEquals("http://api.example/pages/privacy", shadowOf(privacy).getLastLoadedUrl());
    }

    // B7
    @Test
    public void socialLinksShareRateAndCompanySite() {
        Activity home = AppRun.startLoggedIn();
        // Each drawer link must start exactly one intent, and started takes that intent off the
        // queue. Facebook, Twitter and the company site open their page addresses as data.
        assertEquals("http://api.example/pages/facebook", started(drawer(home, R.id.navigation_menu_tv_fb)).getDataString());
        assertEquals("http://api.example/pages/twitter", started(drawer(home, R.id.navigation_menu_tv_twitter)).getDataString());
        assertEquals("http://api.example/pages/website", started(drawer(home, R.id.navigation_menu_tv_company_url)).getDataString());
        // Share wraps an ACTION_SEND carrying the about-page text in a chooser, and rate opens the
        // market details page for this package.
        Intent chooser = started(drawer(home, R.id.navigation_menu_tv_share));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Order at your table: http://api.example/pages/about", share.getStringExtra(Intent.EXTRA_TEXT));
        Intent rate = started(drawer(home, R.id.navigation_menu_tv_rate));
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the drawer from the screen on top and taps the item (after the one-second tap guard). */
    private static Activity drawer(Activity home, int item) {
        AppRun.wait(1100);
        AppRun.top(home, R.id.actionbar_ib_menu).performClick();
        AppRun.click(home, item);
        return home;
    }

    private static Activity profile(Activity home) {
        // Fails at once if the profile view is not on top, so later steps never run against the
        // wrong screen.
        drawer(home, R.id.navigation_menu_tv_profile);
        assertTrue(AppRun.screen(home) instanceof ProfileViewFragment);
        return home;
    }

    private static Activity edit(Activity home) {
        // Expects the profile view on top when called, because the edit button belongs to its
        // action bar.
        AppRun.wait(1100);
        AppRun.tap(home, R.id.actionbar_tv_edit);
        assertTrue(AppRun.screen(home) instanceof ProfileEditFragment);
        return home;
    }

    private static Activity changePassword(Activity home) {
        // Like profile, this asserts the target fragment before returning so a wrong screen stops
        // the test here.
        drawer(home, R.id.navigation_menu_tv_change_password);
        assertTrue(AppRun.screen(home) instanceof ChangePasswordFragment);
        return home;
    }

    /** The ACTION_VIEW (or chooser) intent the last tap started. */
    private static Intent started(Activity home) {
        // getNextStartedActivity removes the oldest unread started intent from the shadow's queue,
        // so each call consumes one; a tap that started nothing fails assertNotNull.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void fill(Activity home, String name, String phone, String email) {
        // All three fields are typed on every call, empty ones included, so each row is entered in
        // full.
        AppRun.type(home, R.id.fragment_me_profile_edit_et_name, name);
        AppRun.type(home, R.id.fragment_me_profile_edit_et_phone_number, phone);
        AppRun.type(home, R.id.fragment_me_profile_edit_et_email, email);
    }

    private static void passwords(Activity home, String current, String next, String confirm) {
        AppRun.type(home, R.id.fragment_change_password_et_current_password, current);
        AppRun.type(home, R.id.fragment_change_password_et_new_password, next);
        AppRun.type(home, R.id.fragment_change_password_et_corfirm_password, confirm);
    }

    /** Taps a view of the screen on top after the one-second tap guard; returns the alert it raised, if any. */
    private static String submit(Activity home, int id) {
        AppRun.wait(1100);
        AppRun.tap(home, id);
        // Whatever AppRun.alert reports after the tap is returned, and callers compare it with the
        // expected message.
        return AppRun.alert();
    }

    private static String text(Activity home, int id) {
        return ((TextView) AppRun.top(home, id)).getText().toString();
    }

    /**
     * Waits for the image loader to put a picture into the view, then returns the picture it loaded (a file or a
     * URL) as decoded before the centre-crop to the view's size.
     */
    private static Bitmap source(Activity home, int id) throws Exception {
        ImageView view = (ImageView) AppRun.top(home, id);
        // Polls for up to ten seconds of wall time, settling pending work each round, until the
        // view holds a RoundedBitmapDrawable.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            AppRun.settle();
            if (view.getDrawable() instanceof RoundedBitmapDrawable) {
                // A source starting with a slash is read as a file and anything else is opened as
                // a URL; try-with-resources closes the stream after decoding.
                String source = (String) AppRun.loaded(view);
                try (InputStream in = source.startsWith("/") ? new FileInputStream(source) : new URL(source).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        }
        // On timeout the failure names the view's resource entry, for example the profile image of
        // the edit screen.
        throw new AssertionError("no picture in " + home.getResources().getResourceEntryName(id));
    }

    private static void png(File file, int width, int height, int color) throws Exception {
        // A single-colour bitmap of the given size is written as PNG; the quality value has no
        // effect on PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Parent directories are created first so that a path taken from an intent extra can be
        // written even if its folder does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
