/*
 * Robolectric tests of the app's chat, push notifications and live order tab, each driving the
 * real screens through AppRun. Before each test the chat service is emptied and given two
 * accounts, one for the restaurant's staff and one for the logged-in user, and the backend is told
 * their ids; after each test those ids are cleared again. The backend is shared by all tests, so
 * any setting a test changes it puts back before it ends. Most tests open a restaurant's profile,
 * tap its chat button and check what the chat service records alongside what shows on screen.
 */
package com.aldalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aldalix.Activity.HomeActivity;
import com.aldalix.chat.ChatFragment;
import com.aldalix.chat.DialogListFragment;
import com.aldalix.chat.UserListFragment;
import com.aldalix.gcm.MyGcmListenerService;
import com.aldalix.gcm.RegistrationIntentService;
import com.aldalix.util.UserSession;
import com.drfine.R;
import com.quickblox.ChatBackend;
import com.quickblox.messages.model.QBEvent;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatPushJobsTest {

    /**
     * The account AppRun.startLoggedIn() logs in, so chat ids set for it apply to the app's user.
     */
    private static final String EMAIL = "demo@example.com";

    /**
     * Chat service ids made in chatAccounts() for each test; reset() gives a fresh service each
     * time.
     */
    private int staff;
    private int me;

    /** The chat service holds the restaurant's and the user's accounts; the backend records their ids. */
    @Before
    public void chatAccounts() {
        // Clears users, dialogs, messages and listeners left by an earlier test before new
        // accounts are made.
        ChatBackend.reset();
        staff = ChatBackend.addUser("trattoria-uno@chat.example", "staff-pass");
        me = ChatBackend.addUser(EMAIL, "demo-chat");
        // The restaurant gets the staff account's id as its chat id; with an empty id the chat
        // button refuses.
        AppRun.backend().setRestaurantChat("1", String.valueOf(staff));
        // With the last argument false the chat button opens the chat screen directly; tests that
        // pass true land on the dialog list instead.
        AppRun.backend().setChatAccount(EMAIL, String.valueOf(me), EMAIL, "demo-chat", false);
    }

    /** Back to the seed: no chat accounts. */
    @After
    public void noChatAccounts() {
        // Backend settings outlive the test, so both are cleared here.
        AppRun.backend().setRestaurantChat("1", "");
        AppRun.backend().setChatAccount(EMAIL, "", "", "", false);
    }

    /**
     * A message written before the app starts is shown when the chat opens, the user's message
     * reaches the service, and the staff's typing indicator and reply show live.
     */
    @Test
    public void chatWithTheRestaurantFromItsProfile() {
        // The dialog exists, with history, before the app logs in, so opening the chat must load
        // that history.
        String dialog = staffWrites("Welcome to Trattoria Uno");
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        AppRun.click(home, R.id.fragment_restaurant_tv_chat);

        assertTrue(AppRun.screen(home) instanceof ChatFragment);
        // The chat session belongs to the app's user account, not the staff's.
        assertEquals(me, ChatBackend.chatUser.getId().intValue());
        assertTrue(AppRun.shown(home).contains("Welcome to Trattoria Uno"));

        AppRun.type(home, R.id.fragment_chat_etMessage, "Is the terrace open?");
        AppRun.click(home, R.id.fragment_chat_btSend);
        // The sent body is checked in the service as well as on screen.
        assertEquals("Is the terrace open?", last(ChatBackend.messages(dialog)).getBody());
        assertTrue(AppRun.shown(home).contains("Is the terrace open?"));

        // While the staff types, the dot loader shows; once they stop and reply it goes INVISIBLE.
        ChatBackend.typing(staff, dialog, true);
        AppRun.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_chat_dotLoader).getVisibility());
        ChatBackend.typing(staff, dialog, false);
        ChatBackend.send(staff, dialog, "Yes, until ten");
        AppRun.settle();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fragment_chat_dotLoader).getVisibility());
        assertTrue(AppRun.shown(home).contains("Yes, until ten"));
    }

    /**
     * With no chat id for the restaurant, tapping chat shows an alert and creates no dialog.
     */
    @Test
    public void chatIsNotAvailableWhenTheRestaurantHasNoChatId() {
        AppRun.backend().setRestaurantChat("1", "");
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        AppRun.click(home, R.id.fragment_restaurant_tv_chat);
        assertEquals(home.getString(R.string.alert_chat_not_available), AppRun.alert());
        assertEquals(null, ChatBackend.dialogOf(me, staff));
    }

    /**
     * The dialog list shows one row per dialog with its name, last message and unread count;
     * opening it shows the history and marks it read.
     */
    @Test
    public void chatHistoryListsDialogsWithUnreadCountsAndOpensOne() {
        AppRun.backend().setChatAccount(EMAIL, String.valueOf(me), EMAIL, "demo-chat", true);
        // Two messages from the staff give an unread count of 2 and make the second the row's last
        // message.
        String dialog = staffWrites("Your table is ready", "We saved you a window seat");
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        AppRun.click(home, R.id.fragment_restaurant_tv_chat);

        assertTrue(AppRun.screen(home) instanceof DialogListFragment);
        ListView list = home.findViewById(R.id.fragment_chat_dialog_lvList);
        assertEquals(Collections.singletonList(dialog), dialogIds(list));
        // Row 0's name, last message and unread count, read from a freshly built row view.
        assertEquals(List.of("trattoria-uno@chat.example", "We saved you a window seat", "2"), rowTexts(list, 0));

        pick(list, 0);
        assertTrue(AppRun.screen(home) instanceof ChatFragment);
        assertTrue(AppRun.shown(home).containsAll(List.of("Your table is ready", "We saved you a window seat")));
        // Opening the dialog has marked both messages read for the user.
        assertEquals(0, ChatBackend.unread(dialog, me));
    }

    /**
     * The user list demands exactly one pick, reports a failed creation with an alert, and on
     * success creates the dialog and shows it in the dialog list.
     */
    @Test
    public void userListStartsADialogWithTheOneUserPicked() {
        AppRun.backend().setChatAccount(EMAIL, String.valueOf(me), EMAIL, "demo-chat", true);
        // A second user besides the staff, so picking two users is possible.
        int anna = ChatBackend.addUser("anna@chat.example", "anna-pass");
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        AppRun.click(home, R.id.fragment_restaurant_tv_chat);
        AppRun.click(home, R.id.fragment_chat_dialog_ivAdd); // the code's own listener; the button itself is GONE

        assertTrue(AppRun.screen(home) instanceof UserListFragment);
        ListView users = home.findViewById(R.id.fragment_list_user_lvList);
        assertEquals(List.of("trattoria-uno@chat.example", "anna@chat.example"), logins(users));

        AppRun.click(home, R.id.fragment_list_user_tvCreate);
        // With nothing picked, the create button only shows a toast.
        assertEquals(home.getString(R.string.alert_quickblox_please_select_friend), ShadowToast.getTextOfLatestToast());
        // Picking both users gives two picks, which draws the other toast.
        pick(users, 0);
        pick(users, 1);
        // The wait lets the click filter pass before the next tap.
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_list_user_tvCreate);
        assertEquals(home.getString(R.string.alert_quickblox_please_select_a_friend), ShadowToast.getTextOfLatestToast());

        // Picking row 0 again leaves only the second user picked, so the dialog below is with that
        // user.
        pick(users, 0);
        AppRun.wait(1000);
        // without a chat session the request fails: the progress goes and an alert says so
        ChatBackend.closeSession();
        // With no session the creation fails: an alert shows and the newest progress dialog is no
        // longer showing.
        AppRun.click(home, R.id.fragment_list_user_tvCreate);
        assertEquals(home.getString(R.string.alert_something_went_wrong), AppRun.alert());
        assertTrue(!org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.ProgressDialog).reduce((a, b) -> b).get().isShowing());
        AppRun.ok();
        // Reopening the user's session lets the next attempt succeed.
        ChatBackend.openSession(me);
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_list_user_tvCreate);
        assertNotNull(ChatBackend.dialogOf(me, anna));
        assertTrue(AppRun.screen(home) instanceof DialogListFragment);
        // The new dialog is the only one listed.
        assertEquals(Collections.singletonList(ChatBackend.dialogOf(me, anna)),
                dialogIds(home.findViewById(R.id.fragment_chat_dialog_lvList)));
    }

    /**
     * The login screen starts the push registration service; its token is saved and then sent with
     * the login.
     */
    @Test
    public void registersForPushAndSendsTheTokenOnLogIn() {
        Activity walkthrough = AppRun.start();
        AppRun.click(walkthrough, R.id.walkthrough_footer_btn_login);
        // The walkthrough's login button starts the screen followed here.
        Activity home = AppRun.follow(walkthrough);

        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the intent service is built and run by
        // hand.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        String token = new UserSession(app()).getDeviceToken();
        assertTrue(token.length() > 0);

        AppRun.type(home, R.id.fragment_login_edt_email, EMAIL);
        AppRun.type(home, R.id.fragment_login_edt_password, "Demo1234");
        AppRun.click(home, R.id.fragment_login_tv_login);
        // The backend stored the same token against the account at login.
        assertEquals(token, AppRun.backend().deviceToken(EMAIL));
    }

    /**
     * Pushes show a notification while the chat is not on screen, pointing at the home screen, and
     * show none while the chat is open.
     */
    @Test
    public void pushShowsANotificationUnlessTheChatIsOnScreen() throws Exception {
        // Home screens of earlier tests stay registered in the process-wide LocalBroadcastManager.
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the singleton drops receivers earlier tests registered, so only this test's
        // home screen reacts to the pushes.
        instance.set(null, null);
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        push("Your order is on its way");
        // Two identical pushes while resumed leave one notification.
        push("Your order is on its way");
        assertEquals(List.of("Your order is on its way"), notifications());
        Notification shown = shadowOf(notificationManager()).getAllNotifications().get(0);
        // The notification carries the app's title string and opens the home activity.
        assertEquals(home.getString(R.string.alert_eatoutwith_title), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(HomeActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // With the home screen paused, a push adds a second notification.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        push("Your order is on its way");
        assertEquals(2, notifications().size());

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // With the chat open, a push adds no notification.
        AppRun.click(home, R.id.fragment_restaurant_tv_chat);
        push("Trattoria Uno: see you soon");
        assertEquals(2, notifications().size());
    }

    /**
     * Logging in subscribes the user to chat pushes; each sent message pushes a payload to the
     * staff, and a failed send shows an alert and pushes nothing.
     */
    @Test
    public void chatSubscribesToPushesAndPushesEachMessageToTheOtherParty() throws Exception {
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        assertTrue(ChatBackend.subscriptions.contains(me));

        AppRun.click(home, R.id.fragment_restaurant_tv_chat);
        AppRun.type(home, R.id.fragment_chat_etMessage, "Two for eight?");
        AppRun.click(home, R.id.fragment_chat_btSend);
        QBEvent event = last(ChatBackend.events);
        // The push goes to the staff only.
        assertEquals(List.of(staff), event.getUserIds());
        JSONObject payload = new JSONObject(event.getMessage());
        // The payload carries the sender's display name before the body, and the dialog's id.
        assertEquals("Demo User: Two for eight?", payload.optString("message"));
        assertEquals(ChatBackend.dialogOf(me, staff), payload.optString("dialogId"));

        // the chat connection drops: the next message is neither shown nor pushed as sent
        ChatBackend.chatUser = null;
        ListView list = home.findViewById(R.id.fragment_chat_lvMessages);
        // The row count before the failed send, to check that no row is added.
        int rows = list.getCount();
        // The wait lets the click filter pass before the next send.
        AppRun.wait(1000);
        AppRun.type(home, R.id.fragment_chat_etMessage, "Still there?");
        AppRun.click(home, R.id.fragment_chat_btSend);
        assertEquals(home.getString(R.string.alert_something_went_wrong), AppRun.alert());
        assertEquals(rows, list.getCount());
        // The last event is still the earlier one: nothing was pushed for the failed send.
        assertEquals(event, last(ChatBackend.events));
    }

    /**
     * Opening and leaving the chat twice, then leaving before its login answers, leaves the
     * service with no global listeners.
     */
    @Test
    public void leavingTheChatLeavesNoListenerBehind() {
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        for (int k = 0; k < 2; k++) {
            AppRun.click(home, R.id.fragment_restaurant_tv_chat);
            assertTrue(AppRun.screen(home) instanceof ChatFragment);
            AppRun.back(home);
        }
        assertEquals(0, ChatBackend.globalListeners.size());
        // left before the chat login answers
        AppRun.top(home, R.id.fragment_restaurant_tv_chat).performClick();
        // The chat fragment's transaction is committed first, so the pop removes it.
        home.getFragmentManager().executePendingTransactions();
        home.getFragmentManager().popBackStackImmediate();
        AppRun.settle();
        assertEquals(0, ChatBackend.globalListeners.size());
    }

    /**
     * A dialog list given a dialog id opens that chat right away; going back shows the list and
     * does not open the chat again.
     */
    @Test
    public void dialogListOpenedForOneDialogOpensItOnce() {
        AppRun.backend().setChatAccount(EMAIL, String.valueOf(me), EMAIL, "demo-chat", true);
        android.os.Bundle args = new android.os.Bundle();
        // The dialog is created with the staff's message before the list fragment gets its id.
        args.putString("dialogId", staffWrites("Your table is ready"));
        DialogListFragment dialogs = new DialogListFragment();
        dialogs.setArguments(args);
        Activity home = AppRun.profile(AppRun.startLoggedIn());
        ((HomeActivity) home).addFragmentHidingPrevious(dialogs, AppRun.screen(home));
        AppRun.settle();
        assertTrue(AppRun.screen(home) instanceof ChatFragment);
        AppRun.back(home);
        assertTrue(AppRun.screen(home) instanceof DialogListFragment);
        AppRun.back(home);
        // After both screens are left, no global listener remains.
        assertEquals(0, ChatBackend.globalListeners.size());
    }

    /**
     * A header row dated yesterday reads Yesterday.
     */
    @Test
    public void headerOfYesterdaysMessagesReadsYesterday() {
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        yesterday.set(java.util.Calendar.MILLISECOND, 999);
        com.quickblox.chat.model.QBChatMessage header = new com.quickblox.chat.model.QBChatMessage();
        header.setProperty("isHeader", "true");
        header.setDateSent(yesterday.getTimeInMillis());
        // The adapter is built directly with the one header message, so no chat screen is needed.
        View row = new com.aldalix.chat.adapter.MessageAdapter(app(), new java.util.ArrayList<>(List.of(header))).getView(0, null, null);
        assertEquals("Yesterday", ((android.widget.TextView) row.findViewById(R.id.row_chat_header_tvMessage)).getText().toString());
    }

    /**
     * The tab refreshes through the order's pub/sub channel when the venue accepts; while the home
     * screen is paused it only marks a refresh pending and shows it on resume.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp")
    public void openTabRefreshesWhenTheVenueAcceptsAndWaitsWhilePaused() {
        // The venue accepts three seconds after each order, so the tab first shows the empty cart.
        AppRun.backend().acceptDelay(3000);
        try {
            Activity home = AppRun.scan("R1T02");
            order(home, "Calamari");
            AppRun.tap(home, R.id.fragment_my_cart_rb_my_cart);
            assertTrue(AppRun.shown(home).contains(home.getString(R.string.fragment_empty_cart)));
            // the venue accepts: the order's channel brings the tab back on screen
            assertTrue(until(() -> AppRun.shown(home).containsAll(List.of("Calamari", home.getString(R.string.fragment_my_cart_pay)))));

            // A second order from the menu tab, this time accepted while the screen is paused.
            AppRun.click(home, R.id.activity_home_rb_main_menu_menu);
            order(home, "Bruschetta");
            AppRun.tap(home, R.id.fragment_my_cart_rb_my_cart);
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
            // The paused screen keeps the empty cart until the pending refresh runs on resume.
            assertTrue(until(() -> ((AldaLixApplication) home.getApplication()).isPendingHomeRefresh()));
            assertTrue(AppRun.shown(home).contains(home.getString(R.string.fragment_empty_cart)));
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
            assertTrue(until(() -> AppRun.shown(home).containsAll(List.of("Calamari", "Bruschetta"))));
        } finally {
            // Restores immediate acceptance and completes the tab, so later tests start without an
            // open tab.
            AppRun.backend().acceptDelay(0);
            AppRun.backend().setOrderStatus(String.valueOf(new UserSession(app()).getTabId()), "Completed");
        }
    }

    // ---- helpers

    /** Picks the item on the menu, adds it to the cart, orders the cart and confirms. */
    private static void order(Activity home, String item) {
        // The waits and optional OKs let the click filter pass and clear alerts that only some
        // orders bring.
        AppRun.item(home, item);
        AppRun.wait(1000);
        AppRun.click(home, R.id.fragment_menu_detail_tv_add_to_cart);
        okIfShown();
        AppRun.click(home, R.id.activity_home_rb_main_menu_my_cart);
        AppRun.wait(1000);
        AppRun.tap(home, R.id.fragment_my_cart_rb_my_cart);
        AppRun.tap(home, R.id.fragment_my_cart_tv_order);
        okIfShown();
        okIfShown();
    }

    /** Presses OK on the newest alert, if one shows (the first add and the venue's answer may bring none). */
    private static void okIfShown() {
        // Some steps show no alert, so OK is pressed only when one is showing.
        if (AppRun.dialog() != null) {
            AppRun.ok();
        }
    }

    /** Waits up to ten seconds for something the pub/sub service delivers. */
    private static boolean until(java.util.function.BooleanSupplier condition) {
        // Each round settles first; a settle can itself take up to 20 seconds, so the ten-second
        // limit is only checked between settles.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            AppRun.settle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The restaurant's staff opens a dialog with the user and writes to it. */
    private String staffWrites(String... bodies) {
        // The dialog is created and written under the staff's session; the finally block closes it
        // even on failure, so the app's own session starts clean.
        ChatBackend.openSession(staff);
        try {
            String dialog = ChatBackend.createDialog(List.of(me)).getDialogId();
            for (String body : bodies) {
                ChatBackend.send(staff, dialog, body);
            }
            return dialog;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            ChatBackend.closeSession();
        }
    }

    /** A push from the server as the GCM receiver delivers it, handled by the service it starts. */
    private static void push(String message) {
        // The intent carries the message extra the listener service reads.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
        // Clearing earlier started services makes the next one read below the one this push
        // started.
        shadowOf(app()).clearStartedServices();
        new com.google.android.gms.gcm.GcmReceiver().onReceive(app(), intent);
        Intent started = shadowOf(app()).getNextStartedService();
        // Robolectric does not run started services, so the listener service is built and run
        // here.
        Robolectric.buildService(MyGcmListenerService.class, started).create().startCommand(0, 1);
        AppRun.settle();
    }

    private static List<String> notifications() {
        List<String> texts = new java.util.ArrayList<>();
        // Each notification's body text, in the order the manager holds them.
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        return texts;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void pick(ListView list, int position) {
        // A row view is built for the position, so the list's click listener gets a row, a
        // position and an id as on a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppRun.settle();
    }

    private static List<String> rowTexts(ListView list, int position) {
        List<String> texts = new java.util.ArrayList<>();
        // A fresh row is built with no recycled view, so its texts reflect the adapter's current
        // data.
        View row = list.getAdapter().getView(position, null, list);
        for (int id : new int[] {R.id.row_chat_dialogs_tvName, R.id.row_chat_dialogs_tvMessage, R.id.row_chat_dialogs_tvUnreadCount}) {
            texts.add(((android.widget.TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> dialogIds(ListView list) {
        List<String> ids = new java.util.ArrayList<>();
        // With no adapter set yet, the list of ids is empty rather than failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((com.quickblox.chat.model.QBChatDialog) list.getAdapter().getItem(i)).getDialogId());
        }
        return ids;
    }

    private static List<String> logins(ListView list) {
        List<String> out = new java.util.ArrayList<>();
        // Each user's login, in the adapter's order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((com.quickblox.users.model.QBUser) list.getAdapter().getItem(i)).getLogin());
        }
        return out;
    }

    private static <T> T last(List<T> list) {
        // An empty list throws, failing the test at the check.
        return list.get(list.size() - 1);
    }
}
