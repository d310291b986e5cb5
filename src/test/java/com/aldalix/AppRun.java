/*
 * Helpers that drive the whole app under Robolectric the way a user would, shared by every test:
 * they start the app's backend once, launch and follow activities, tap and type into views, and
 * read back dialogs, shown texts and image loads. settle() is the hinge. Every action ends by
 * running the main looper and waiting until background tasks, Glide's pools and pub/sub deliveries
 * are all quiet, so each step sees the effects of the one before. The static backend and image
 * pools live for the whole run, while the Application changes per test, so backend() is called
 * first by every entry point.
 */
package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldalix.Activity.SplashActivity;
import com.aldalix.fragment.RestaurantFragment;
import com.aldalix.model.MenuListItem;
import com.aldalix.network.CardSaver;
import com.aldalix.network.LoginRequest;
import com.aldalix.network.PhoneVerifier;
import com.aldalix.network.UserRegistration;
import com.aldalix.util.UserSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;
import com.bumptech.glide.request.GenericRequest;
import com.drfine.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;

/** The host's part, shared by the launcher and the tests: backend, start, waiting, following. */
public final class AppRun {

    /**
     * Created once on the first backend() call and reused by later tests, so state a test sets on
     * it persists until reset.
     */
    private static Backend backend;
    /**
     * The Application seen at the last backend() call, used to tell when a new test has brought a
     * new one.
     */
    private static AldaLixApplication app;

    /** Glide's decoding and disk-cache threads, handed to it at setup so that settle() waits for them too. */
    private static final ThreadPoolExecutor[] IMAGE_POOLS = {
            new FifoPriorityThreadPoolExecutor(Runtime.getRuntime().availableProcessors()),
            new FifoPriorityThreadPoolExecutor(1)};

    /**
     * Only static helpers; no instances.
     */
    private AppRun() {
    }

    /**
     * Starts the backend stand-in once and points the app's HTTP at it; sets the image loader up once. The app of an
     * earlier test ended with its test: its pub/sub client leaves its channels.
     */
    @SuppressWarnings("deprecation")
    public static Backend backend() {
        // Only the first call starts the backend and sets up Glide; later calls only swap the
        // tracked Application.
        if (backend == null) {
            try {
                // A failure to start ends the run with an unchecked exception, since every test
                // depends on it.
                backend = Backend.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Routing is set before Glide or any app request runs, so no request leaves for a real
            // host.
            Backend.useAsProxy(backend);
            // Glide may already be set up in this process, and setting it up twice is not allowed,
            // so the pools are only handed over the first time.
            if (!Glide.isSetup()) {
                Glide.setup(new GlideBuilder(RuntimeEnvironment.getApplication())
                        .setResizeService(IMAGE_POOLS[0]).setDiskCacheService(IMAGE_POOLS[1]));
            }
        }
        // A new test has a new Application; the previous app's pub/sub client is unsubscribed so
        // its deliveries stop counting in delivered() and stop reaching old screens.
        if (app != null && app != RuntimeEnvironment.getApplication()) {
            app.getPubnub().unsubscribeAll();
        }
        // The cast assumes the test's Application is the app's own class.
        app = (AldaLixApplication) RuntimeEnvironment.getApplication();
        return backend;
    }

    /** Runs the main looper and waits for background tasks, image loads and pub/sub deliveries until all is quiet. */
    public static void settle() {
        // Counts consecutive rounds in which nothing was busy. The loop ends after three such
        // rounds, or after 20 seconds whatever the state, so a never-quiet app cannot hang a test.
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 20000; quiet < 3 && System.currentTimeMillis() < end; ) {
            // Runs whatever is queued on the main looper now; work posted by background threads
            // appears in later rounds.
            shadowOf(Looper.getMainLooper()).idle();
            // Busy if AsyncTask's pool or either image pool has running or queued work, if the
            // looper gained new messages, or if pub/sub deliveries are still pending. Example:
            // round 1 busy (quiet 0), rounds 2, 3 and 4 quiet (quiet 1, 2, 3) ends the loop after
            // four 30 ms sleeps.
            boolean busy = busy((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR)
                    || busy(IMAGE_POOLS[0]) || busy(IMAGE_POOLS[1])
                    || !shadowOf(Looper.getMainLooper()).isIdle() || !delivered();
            quiet = busy ? 0 : quiet + 1;
            try {
                // The sleep gives worker threads time to pick up queued work, so an empty queue is
                // not taken for quiet too early.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A pool counts as busy while any thread runs a task or any task waits; both must be checked,
     * because a task just taken off the queue may not yet show as active.
     */
    private static boolean busy(ThreadPoolExecutor pool) {
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    /** What the image loader was last asked to show in the view: a URL, a file path or a drawable id. */
    public static Object loaded(ImageView view) {
        try {
            // Glide keeps its request in the view's tag, and the request's model to itself
            Field model = GenericRequest.class.getDeclaredField("model");
            model.setAccessible(true);
            return model.get(view.getTag());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the app's pub/sub client has fetched what the pub/sub service holds for its channels. */
    private static boolean delivered() {
        // The current Application is read each time, since it changes between tests.
        Application current = RuntimeEnvironment.getApplication();
        // With no backend yet, or an Application of another class, there is nothing to wait for,
        // so this reports delivered and settle() is not held up.
        return backend == null || !(current instanceof AldaLixApplication)
                || backend.delivered(((AldaLixApplication) current).getPubnub().getUUID());
    }

    /** Lets time pass on the main looper (delays, timers), then settles. */
    public static void wait(int millis) {
        // idleFor advances the looper's clock and runs every task due within that span, such as
        // postDelayed timers, which a plain idle() leaves pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Starts the app at its launcher activity and follows it to the first screen that stays. */
    public static Activity start() {
        // Ensures the backend and routing exist before the launcher activity makes its first
        // request.
        backend();
        // setup() takes the activity through create, start and resume, so its onCreate work has
        // run when this returns.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        // Lets the launcher's delayed steps run on the clock before following the activities it
        // started.
        wait(2500);
        return follow(activity);
    }

    /** Follows the activities each one starts, until one starts none. */
    public static Activity follow(Activity activity) {
        // Each round takes the next intent the current activity started and builds that activity
        // from it. The loop stops when none was started, or when the intent names no component,
        // since such an intent cannot be turned into a class here.
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            try {
                // The activity class comes from the intent's component name; asSubclass fails fast
                // if it is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // The intent is passed along so the new activity sees the extras it was started
                // with.
                activity = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Settles before asking the new activity what it started, so work it does after
            // resuming has happened.
            settle();
        }
        return activity;
    }

    /** Logs the seeded user in through the app's own request, as an earlier session would have. */
    public static Activity startLoggedIn() {
        // The backend must route requests before the login request is sent.
        backend();
        com.aldalix.network.LoginRequest login =
                new com.aldalix.network.LoginRequest(org.robolectric.RuntimeEnvironment.getApplication());
        // The login runs here, before start(), so the session it stores exists when the launcher
        // activity decides where to go.
        login.login("demo@example.com", "Demo1234");
        return start();
    }

    /** Taps a view of the activity's window, then settles. */
    public static void click(Activity activity, int id) {
        // Searches the whole window; with hidden fragments holding the same ids, top() picks from
        // the screen on top instead.
        View view = activity.findViewById(id);
        if (view == null) {
            // The resource entry name makes a failed lookup name the missing view instead of
            // failing later with a null pointer.
            throw new IllegalStateException("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        settle();
    }

    /** Types into a text field of the activity's window. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // Setting text fires the field's text watchers; settling lets any work they start finish.
        settle();
    }

    /** The fragment shown in the home screen's container. */
    public static android.app.Fragment screen(Activity activity) {
        // Only home-style activities have this container; any other activity yields null.
        return activity.getFragmentManager().findFragmentById(R.id.activity_home_container);
    }

    /** The newest alert still showing that is not a progress dialog, or null. */
    public static AlertDialog dialog() {
        // Robolectric records every dialog ever shown, including dismissed ones, so the list is
        // walked from newest to oldest and the first still showing wins.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int k = dialogs.size() - 1; k >= 0; k--) {
            Dialog dialog = dialogs.get(k);
            // ProgressDialog extends AlertDialog, so it must be excluded explicitly or a spinner
            // would be taken for the alert.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The message of the newest alert (see {@link #dialog()}), or null. */
    public static String alert() {
        AlertDialog dialog = dialog();
        // String.valueOf turns the CharSequence message into a String for equality checks against
        // resource strings.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses the newest alert's positive button, then settles. */
    public static void ok() {
        // Requires an alert to be showing; with none, dialog() returns null and this fails.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The view with this id on the screen on top (hidden screens below keep views with the same ids). */
    public static View top(Activity home, int id) {
        // Searching inside the top fragment's view avoids matching a view with the same id in a
        // hidden fragment below it.
        return screen(home).getView().findViewById(id);
    }

    /** Taps a view of the screen on top, then settles. */
    public static void tap(Activity home, int id) {
        top(home, id).performClick();
        settle();
    }

    /** The back key, then a pause so the next tap is not taken for a repeat. */
    public static void back(Activity home) {
        // The activity's own back handling runs, so fragment back stacks are popped the way a
        // user's press would pop them.
        home.onBackPressed();
        settle();
        // 1100 ms on the looper's clock, more than the 1000 ms waits used between other taps.
        wait(1100);
    }

    /** Logged-in start → Scan tab → table id → Go; returns the home screen. */
    public static Activity scan(String tableId) {
        // Starts from a fresh logged-in app, so the home screen returned is the one the scan ran
        // on.
        return scan(startLoggedIn(), tableId);
    }

    /** From the home screen: Scan tab → table id → Go. */
    public static Activity scan(Activity home, String tableId) {
        // The Scan tab must be selected first so its fragment, with the id field and Go button, is
        // on screen.
        click(home, R.id.activity_home_rb_scan);
        type(home, R.id.fragment_scan_et_table_id, tableId);
        click(home, R.id.fragment_scan_tv_go);
        return home;
    }

    /** Seated at table R1T01, then back from the menu: the restaurant's profile on the Feed tab. */
    public static Activity profile(Activity home) {
        // Scanning R1T01 leads to the menu; one back press leaves the profile on top, which is
        // checked so later steps fail here and not on a missing view.
        back(scan(home, "R1T01"));
        if (!(screen(home) instanceof RestaurantFragment)) {
            throw new AssertionError("not the restaurant's profile: " + screen(home));
        }
        return home;
    }

    /** Taps the menu row that shows this item. */
    public static void item(Activity home, String name) {
        // The list is found in the whole window, so a menu screen must be showing.
        ExpandableListView list = home.findViewById(R.id.fragment_menu_exp_lv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Scans every group's children in order and stops at the first item with an equal name; a
        // name that appears twice picks the first.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((MenuListItem) adapter.getChild(g, c)).getName().equals(name)) {
                    // The group must be expanded before asking for the flat position, because
                    // children of a collapsed group have no flat position in the list.
                    list.expandGroup(g);
                    // Example: the item at group 1, child 2 is packed into one long, mapped to its
                    // row in the expanded list, and clicked there with no row view and id 0.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    settle();
                    return;
                }
            }
        }
        // No match in any group is a test failure naming the item.
        throw new AssertionError("no menu item " + name);
    }

    /** Drawer → Payment → Add New Card, filled in and added: the app then holds a saved card. */
    public static void addCard(Activity home) {
        // The drawer button is taken from the top screen, since hidden screens below keep an
        // action bar with the same id.
        top(home, R.id.actionbar_ib_menu).performClick();
        click(home, R.id.navigation_menu_tv_payment);
        // Each one-second wait lets the click filter pass before the next tap.
        wait(1000);
        click(home, R.id.fragment_all_card_tv_add_new_card);
        fillCard(home);
        wait(1000);
        click(home, R.id.fragment_add_card_tv_add);
        // The success alert confirms the card was saved; ok() then dismisses it.
        assertEquals(home.getString(R.string.alert_fragement_add_card_success), alert());
        ok();
    }

    /** Fills the add-card screen on top: a Visa, December of the sixth year listed, 123, 10001, the second country. */
    public static void fillCard(Activity home) {
        // The one-second waits follow steps that open pickers, so the next tap is not filtered
        // out.
        type(home, R.id.fragment_add_card_ed_cardno, "4242424242424242");
        wait(1000);
        // Tapping the month label opens the month spinner; index 11 is the twelfth entry.
        tap(home, R.id.fragment_add_card_tv_month);
        ((Spinner) top(home, R.id.fragment_edit_card_sp_month)).setSelection(11);
        wait(1000);
        // Index 5 is the sixth year the spinner lists.
        tap(home, R.id.fragment_add_card_tv_year);
        ((Spinner) top(home, R.id.fragment_edit_card_sp_year)).setSelection(5);
        // CVV and zip code are typed without waits, as no picker follows them.
        type(home, R.id.fragment_add_card_ed_cvv, "123");
        type(home, R.id.fragment_add_card_ed_zip_code, "10001");
        ((Spinner) top(home, R.id.fragment_add_card_sp_county)).setSelection(1);
    }

    /** Taps the item, lets the click filter pass, adds it; returns the alert shown. */
    public static String add(Activity home, String name) {
        // The item's detail screen opens from its row; the wait lets the click filter pass before
        // the add button.
        item(home, name);
        wait(1000);
        click(home, R.id.fragment_menu_detail_tv_add_to_cart);
        // The message is read before ok() dismisses the alert; an add that shows no alert fails in
        // ok().
        String alert = alert();
        ok();
        return alert;
    }

    /** The in-venue bar's My Cart. */
    public static Activity cart(Activity home) {
        // The wait lets the cart screen's loading and click filter pass before the caller's next
        // tap.
        click(home, R.id.activity_home_rb_main_menu_my_cart);
        wait(1000);
        return home;
    }

    /**
     * A new account, registered, verified and logged in through the app's own requests, with these cards saved
     * (the first is the default, expiring 12/2030); returns its email.
     */
    public static String newUser(String... cardNumbers) {
        // Ensures the backend routes the requests below, which run directly and not through any
        // screen.
        backend();
        Context app = RuntimeEnvironment.getApplication();
        // nanoTime makes the address new on each call, so repeated calls never clash with an
        // existing account.
        String email = "user" + System.nanoTime() + "@example.com";
        UserRegistration registration = new UserRegistration(app);
        // Registering stores the new user's id in the session, which the verification step below
        // reads.
        registration.register("Female", "Secret12", "", email, "1", phone(), "0", "Pat", "0");
        // Each check shows the request's own message on failure, so a rejected step says why.
        assertEquals(registration.getMessage(), 1, registration.getSuccess());
        PhoneVerifier verifier = new PhoneVerifier(app);
        // The code comes from the backend for this email, as the verification text would have
        // delivered it.
        verifier.verifyPhoneNumber(new UserSession(app).getUserId(), backend().verificationCode(email));
        assertEquals(verifier.getMessage(), 1, verifier.getStatus());
        LoginRequest login = new LoginRequest(app);
        login.login(email, "Secret12");
        assertEquals(login.getMessage(), 1, login.getStatusCode());
        // One save per number; only k == 0 is marked as the default, so the first number given
        // becomes the default card.
        for (int k = 0; k < cardNumbers.length; k++) {
            CardSaver saver = new CardSaver(app);
            // Every card is saved with month 12 and year 2030, the expiry the comment above gives.
            saver.save(cardNumbers[k], "12", "2030", "1", "123", "10001", k == 0);
            assertNotNull(saver.getMessage(), saver.getCardId());
        }
        return email;
    }

    /** Types a verification code digit by digit into the verification screen's hidden field. */
    public static void typeCode(Activity home, String code) {
        // The digits go into one hidden field, one append per character, so the screen's text
        // watcher sees each digit as it would from the keyboard.
        EditText hidden = home.findViewById(R.id.fragment_cell_phone_verification_edt_hide);
        for (char digit : code.toCharArray()) {
            hidden.append(String.valueOf(digit));
        }
        // Settles once after the last digit, so work the full code triggers is done on return.
        settle();
    }

    /** A new ten-digit phone number. */
    public static String phone() {
        // Example: nanoTime 12345678901234 gives 12345678901234 % 7000000000 = 4678901234, plus
        // 2000000000 is 6678901234, ten digits; the modulus keeps the sum under 9000000000.
        return String.valueOf(2000000000L + System.nanoTime() % 7000000000L);
    }

    /** Calls the backend directly, as another device would, and returns its JSON answer. */
    public static JSONObject call(String service, String query) throws Exception {
        // The backend's routing must be in place before the URL is opened.
        backend();
        try (InputStream in = new URL("http://api.example/" + service + "?" + query).openStream()) {
            // The \A delimiter makes the whole stream a single token, so next() returns the full
            // body; an empty answer makes next() throw.
            return new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** The device is here: location permitted, GPS on, this fix delivered and kept as the last known one. */
    public static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted first so the app's location calls are not refused.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // The provider is enabled before the fix is simulated, so listeners on GPS receive it.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(here);
    }

    /** The texts that show in the activity's window. */
    public static List<String> shown(Activity activity) {
        // Starts at the decor view, so dialogs in other windows are not included.
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts that show in a view tree. */
    public static List<String> texts(View root) {
        // Texts come in depth-first order, a parent before its children, matching the view tree.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty text views with some part on screen count; views scrolled or laid out off
        // screen are left out even when visible.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            out.add(((TextView) view).getText().toString());
        }
        // Children are visited in drawing order, so texts appear in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
