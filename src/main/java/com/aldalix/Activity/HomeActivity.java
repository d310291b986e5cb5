/*
 * Hosts every signed-in screen in one fragment container, with a navigation drawer and two
 * radio-button bars: a feed, scan and profile tab bar, and an order menu bar. onCreate chooses the
 * first screen from the stored UserSession: signup or login, phone verification, a resumed cart,
 * or the feed. After that, radio changes and drawer clicks swap fragments through replaceFragment
 * and addFragmentHidingPrevious. Both keep currentFragment as the screen the next add will hide.
 * Order state lives in UserSession and the application's channel fields, and clearCart and
 * resetOrderData wipe it. The call-server path runs OrderCheckTask first, which starts
 * CallServerTask only on status 1.
 */
package com.aldalix.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drfine.R;
import com.aldalix.AldaLixApplication;
import com.aldalix.model.MenuCategory;
import com.aldalix.model.RewardItem;
import com.aldalix.fragment.AppointmentFragment;
import com.aldalix.fragment.AppointmentListFragment;
import com.aldalix.fragment.CardListFragment;
import com.aldalix.fragment.CellPhoneVerificationFragment;
import com.aldalix.fragment.ChangePasswordFragment;
import com.aldalix.fragment.CheckoutFragment;
import com.aldalix.fragment.FeedFragment;
import com.aldalix.fragment.FeedbackFragment;
import com.aldalix.fragment.LegalFragment;
import com.aldalix.fragment.LoginFragment;
import com.aldalix.fragment.MeFragment;
import com.aldalix.fragment.MenuCustomFragment;
import com.aldalix.fragment.MenuDetailFragment;
import com.aldalix.fragment.MenuFragment;
import com.aldalix.fragment.MyCartFragment;
import com.aldalix.fragment.PrivacyFragment;
import com.aldalix.fragment.ProfileViewFragment;
import com.aldalix.fragment.RedeemFragment;
import com.aldalix.fragment.RestaurantFragment;
import com.aldalix.fragment.ScanFragment;
import com.aldalix.fragment.SignUpFragment;
import com.aldalix.fragment.SupportFragment;
import com.aldalix.fragment.WalkthroughFragment;
import com.aldalix.chat.ChatFragment;
import com.aldalix.chat.DialogListFragment;
import com.aldalix.chat.UserListFragment;
import com.aldalix.gcm.RegistrationIntentService;
import com.aldalix.network.CallServer;
import com.aldalix.network.OrderCompletedCheckApi;
import com.aldalix.util.AppUtils;
import com.aldalix.util.UserSession;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.SubscribePushStrategy;
import com.quickblox.core.exception.BaseServiceException;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.messages.services.QBPushManager;
import com.quickblox.messages.services.SubscribeService;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

/**
 * Acts as its own drawer listener, switching the drawer's lock mode on open and close. It is also
 * the click listener for the back button and every drawer text item.
 */
public class HomeActivity extends AppCompatActivity implements
        DrawerLayout.DrawerListener, View.OnClickListener {

    public RadioButton radioScan, radioMe, radioFeed;
    private RadioGroup mainMenuGroup;
    private LinearLayout menuGroupLayout;
    /**
     * Buttons of mainMenuGroup. Menu, cart and redeem stay checked once tapped; call server and
     * feedback hand the check back to selectedMenuId.
     */
    public RadioButton mainMenuRadio, callServerRadio, myCartRadio, redeemRadio, feedbackRadio;
    public DrawerLayout drawerLayout;
    public RadioGroup feedScanGroup;
    private ImageButton backButton;
    private TextView profileText, paymentText, supportText, legalText, privacyText, aboutText,
            changePasswordText, fbText, twitterText, shareText, rateText, companyUrlText, logoutText;
    /**
     * Kept between calls so CallServerTask can skip showing a second notice while one is still on
     * screen.
     */
    private Dialog infoDialog;

    private final String tag = getClass().getSimpleName();
    private View fbView, twitterView, shareView;
    private TextView cartCountText;
    private ImageView bottomRoundImage;

    /**
     * Whichever fragment the next addFragmentHidingPrevious or addFragmentWithBackStack call will
     * hide. replaceFragment and the add methods set it, and onBackPressed re-reads it from the
     * container after a pop. replaceFragmentNoBackStack leaves it unchanged, so onCreate assigns
     * it by hand after that call.
     */
    public Fragment currentFragment;

    /**
     * Menu and reward lists held on the activity between screens; resetOrderData empties all seven
     * together when an order ends.
     */
    public ArrayList<MenuCategory> cachedFood = new ArrayList<MenuCategory>();
    public ArrayList<MenuCategory> cachedDrinks = new ArrayList<MenuCategory>();
    public ArrayList<MenuCategory> cachedDesserts = new ArrayList<MenuCategory>();
    public ArrayList<MenuCategory> cachedAllFood = new ArrayList<MenuCategory>();
    public ArrayList<MenuCategory> cachedAllDrinks = new ArrayList<MenuCategory>();
    public ArrayList<MenuCategory> cachedAllDesserts = new ArrayList<MenuCategory>();
    public ArrayList<RewardItem> cachedRewards = new ArrayList<RewardItem>();
    
    private AldaLixApplication app;
    private UserSession session;
    public boolean rewardsCached = false;
    /**
     * Id of the last menu, cart or redeem radio that opened a screen. Call server and feedback
     * re-check it so the bar keeps pointing at the screen that is actually shown. Starts as the
     * menu radio's id.
     */
    private int selectedMenuId = -1;
    /**
     * Time of the last accepted drawer click, on the elapsedRealtime clock, used by onClick to
     * drop rapid repeat taps.
     */
    private long lastClickTime = 0L;

    /**
     * Held in fields so that startOrderCheck and startCallServer can see whether a run is still
     * going before they start another.
     */
    private OrderCheckTask orderCheckTask;
    private CallServerTask callServerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        app = (AldaLixApplication) getApplicationContext();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // onDrawerClosed and onDrawerOpened change the lock mode again once the drawer actually
        // moves.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        drawerLayout.closeDrawer(Gravity.START);
        drawerLayout.setDrawerListener(this);

        backButton = (ImageButton) findViewById(R.id.actionbar_ib_back);
        profileText = (TextView) findViewById(R.id.navigation_menu_tv_profile);
        paymentText = (TextView) findViewById(R.id.navigation_menu_tv_payment);
        supportText = (TextView) findViewById(R.id.navigation_menu_tv_support);
        legalText = (TextView) findViewById(R.id.navigation_menu_tv_legal);
        privacyText = (TextView) findViewById(R.id.navigation_menu_tv_privacy);
        aboutText = (TextView) findViewById(R.id.navigation_menu_tv_about);
        changePasswordText = (TextView) findViewById(R.id.navigation_menu_tv_change_password);
        fbText = (TextView) findViewById(R.id.navigation_menu_tv_fb);
        twitterText = (TextView) findViewById(R.id.navigation_menu_tv_twitter);
        shareText = (TextView) findViewById(R.id.navigation_menu_tv_share);
        rateText = (TextView) findViewById(R.id.navigation_menu_tv_rate);
        fbView = findViewById(R.id.navigation_menu_v_fb);
        twitterView = findViewById(R.id.navigation_menu_v_twitter);
        shareView = findViewById(R.id.navigation_menu_v_share);
        companyUrlText = (TextView) findViewById(R.id.navigation_menu_tv_company_url);
        logoutText = (TextView) findViewById(R.id.navigation_menu_tv_logout);

        feedScanGroup = (RadioGroup) findViewById(R.id.activity_home_rg_me_feed_scan);
        mainMenuGroup = (RadioGroup) findViewById(R.id.activity_home_rg_main_menu);
        radioMe = (RadioButton) findViewById(R.id.activity_home_rb_me);
        radioScan = (RadioButton) findViewById(R.id.activity_home_rb_scan);
        radioFeed = (RadioButton) findViewById(R.id.activity_home_rb_feed);
        mainMenuRadio = (RadioButton) findViewById(R.id.activity_home_rb_main_menu_menu);
        callServerRadio = (RadioButton) findViewById(R.id.activity_home_rb_main_menu_call_server);
        myCartRadio = (RadioButton) findViewById(R.id.activity_home_rb_main_menu_my_cart);
        redeemRadio = (RadioButton) findViewById(R.id.activity_home_rb_main_menu_redeem);
        feedbackRadio = (RadioButton) findViewById(R.id.activity_home_rb_main_menu_feedback);
        menuGroupLayout = (LinearLayout) findViewById(R.id.activity_home_ll_rg_menu);
        cartCountText = (TextView) findViewById(R.id.activity_home_tv_main_menu_my_cart_count);
        bottomRoundImage = (ImageView) findViewById(R.id.activity_home_iv_bottom_round);
        bottomRoundImage.setVisibility(View.GONE);

        // Until the user picks another entry, call server and feedback fall back to the menu
        // radio.
        selectedMenuId = mainMenuRadio.getId();

        backButton.setOnClickListener(this);
        profileText.setOnClickListener(this);
        paymentText.setOnClickListener(this);
        supportText.setOnClickListener(this);
        legalText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        changePasswordText.setOnClickListener(this);
        fbText.setOnClickListener(this);
        twitterText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        rateText.setOnClickListener(this);
        companyUrlText.setOnClickListener(this);
        logoutText.setOnClickListener(this);

        session = new UserSession(this);

        // Routing by stored session: no user id means signed out, and otherwise the status string
        // decides. The comparison ignores case, and a status matching neither branch places no
        // fragment here.
        if (TextUtils.isEmpty(session.getUserId())) {
            hideBottomBar();
            // When the launching intent has no "isSignup" extra, the default of true opens signup,
            // not login.
            if (getIntent().getBooleanExtra("isSignup", true)) {
                showSignupFragment();
            } else {
                showLoginFragment();
            }
        } else if (session.getUserStatus().equalsIgnoreCase("Notverified")) {
            replaceFragment(new CellPhoneVerificationFragment());
        } else if (session.getUserStatus().equalsIgnoreCase("Active")) {

            // Chat and push setup run only for active users, after the listener registration and
            // before the chat login that needs it.
            initQuickBloxSession();
            loginQuickBlox();

            showBottomBar();

            // A cart is resumed only when an order id is stored and the in-progress flag is set.
            // Otherwise the flag is cleared and the feed opens.
            if (session.getOrderId() != 0
                    && session.isOrderInProgress()) {
                selectMainRadio(myCartRadio);
                selectedMenuId = myCartRadio.getId();
                MyCartFragment myCartFragment = new MyCartFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromLogin", true);
                // Channel names are the restaurant id and location id joined by underscores, and
                // the current channel adds the order id. For restaurant 12, location 3 and order
                // 45 the channels are "12_3" and "12_3_45". Every channel is dropped first so no
                // older subscription survives.
                myCartFragment.setArguments(bundle);
				/* Pubnub Subscription */
                if (app.isPubnubEnabled()) {
                    app.getPubnub().unsubscribeAllChannels();
                    app.setLastChannel(session.getRestaurantId() + "_" + session.getLocationId());
                    app.setCurrentChannel(session.getRestaurantId() + "_" + session.getLocationId() + "_" + session.getOrderId());
                    String[] channels = {app.getLastChannel(), app.getCurrentChannel()};
                    app.subscribeChannels(this, channels);
                }
                // No back stack entry and no fade. Because this call leaves currentFragment alone,
                // the next line sets it.
                replaceFragmentNoBackStack(myCartFragment);
                currentFragment = myCartFragment;
            } else {
                // Clears the in-progress flag, so a leftover order id alone can never reopen the
                // cart on a later launch.
                session.setOrderInProgress(false);
                selectMainRadio(radioFeed);
                showDefaultTab();
            }
        }

        // The listeners are attached only after the initial tab and radio are set. The setChecked
        // calls made above therefore open no second screen.
        feedScanGroup.setOnCheckedChangeListener(checkedChangeListener);
        mainMenuGroup.setOnCheckedChangeListener(checkedChangeListener);

        // Runs for every route, signed out included, and goes through checkPlayServices first.
        registerForPush();

        // Register messageReceiver for local broadcasts
        // with the action "custom-event-name".
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("custom-event-name"));

        // Reads the title, company link and the three social toggles from the application's
        // settings.
        refreshNavigationHeader();
    }

    private void refreshNavigationHeader() {
        ((TextView) findViewById(R.id.actionbar_tv_title)).setText(app.getAppSettings().getTitle());
        companyUrlText.setText(app.getAppSettings().getCompanyUrl());
        // Each optional drawer item is shown or hidden together with its separator view, so a
        // hidden item leaves no stray divider.
        fbText.setVisibility(app.getAppSettings().isFacebookEnabled()?View.VISIBLE:View.GONE);
        fbView.setVisibility(app.getAppSettings().isFacebookEnabled()?View.VISIBLE:View.GONE);
        twitterText.setVisibility(app.getAppSettings().isTwitterEnabled()?View.VISIBLE:View.GONE);
        twitterView.setVisibility(app.getAppSettings().isTwitterEnabled()?View.VISIBLE:View.GONE);
        shareText.setVisibility(app.getAppSettings().isShareEnabled()?View.VISIBLE:View.GONE);
        shareView.setVisibility(!app.getAppSettings().isShareEnabled()?View.GONE:View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takeout order data does not outlive this activity, while dine-in data stays in the
        // session for the resume check in onCreate.
        if (app.getRestaurantType().equalsIgnoreCase(
                getString(R.string.restaurant_type_takeout))) {
            resetOrderData();
        }
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        // With false, the chat logout runs but the walkthrough is not opened, since the activity
        // is already going away.
        signOutChat(false);
    }

    /**
     * The last message text seen by messageReceiver, kept for suppressing a repeat of it.
     */
    private String lastMessage = "";
    
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // A new session object built from the application context, so the check reads the
            // signed-in state at the moment the broadcast arrives.
            UserSession session = new UserSession(getApplicationContext());

            if (!TextUtils.isEmpty(session.getUserId()) && message != null) {

                // check whether the chat screen is currently shown
                boolean isChatFragment = false;
                if (getFragmentManager().findFragmentById(
                        R.id.activity_home_container) instanceof ChatFragment) {
                    isChatFragment = true;
                }

                boolean isMessageProcessed = false;
                // Only an immediate repeat counts as already processed, compared ignoring case.
                // The sequence "A", "A" notifies once, while "A", "B", "A" notifies three times.
                // lastMessage is updated even when no notification is shown.
                if (lastMessage.equalsIgnoreCase(message)) {
                    isMessageProcessed = true;
                }
                lastMessage = message;

                // Notify only for a new message while the chat screen is not shown
                if (!isMessageProcessed && !isChatFragment) {
                    AppUtils.showPushNotification(getApplicationContext(),
                            message);
                }
            }
        }
    };

    @Override
    public void onClick(View view) {

        // Runs before the debounce, so even a dropped tap still hides the keyboard.
        AppUtils.hideKeyboard(this, view);

        // Taps within one second of the last accepted tap are dropped. With accepted taps at 5000
        // ms, a tap at 5600 ms is ignored. A tap at 6100 ms passes, because the ignored one did
        // not move lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Every accepted item closes the drawer before its screen or link opens; the back button
        // does nothing beyond this.
        drawerLayout.closeDrawers();

        if (view == backButton) {
            drawerLayout.closeDrawers();
        } else if (view == paymentText) {
            showCardListFragment();
        } else if (view == profileText) {
            showProfileFragment();
        } else if (view == supportText) {
            showSupportFragment();
        } else if (view == legalText) {
            showLegalFragment();
        } else if (view == privacyText) {
            showPrivacyFragment();
        } else if (view == aboutText) {
            showAboutFragment();
        } else if (view == changePasswordText) {
            showChangePasswordFragment();
        } else if (view == fbText) {
            AppUtils.openUrl(this, app.getAppSettings().getFacebookUrl());
        } else if (view == twitterText) {
            AppUtils.openUrl(this, app.getAppSettings().getTwitterUrl());
        } else if (view == shareText) {
            shareApp();
        } else if (view == rateText) {
            openPlayStore();
        } else if (view == companyUrlText) {
            AppUtils.openUrl(this, app.getAppSettings().getCompanyUrl());
        } else if (view == logoutText) {
            logout();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Once closed, the drawer cannot be swiped open, so it opens only through openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // While open, the user may swipe it shut.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private void initQuickBloxSession() {
        // Push notifications are switched on and a subscription listener is added. Its callbacks
        // ignore errors and results.
        QBSettings.getInstance().setEnablePushNotification(true);
        QBPushManager.getInstance().addListener(
                new QBPushManager.QBSubscribeListener() {

                    @Override
                    public void onSubscriptionError(Exception e, int resultCode) {
                    }

                    @Override
                    public void onSubscriptionCreated() {
                    }

                    @Override
                    public void onSubscriptionDeleted(boolean success) {
                    }
                });
    }

    private void loginQuickBlox() {
        // Signs in with the chat login and password stored in the session. On success, the user's
        // id comes from the new session and the password field is replaced with the session token.
        // Then pushes are subscribed and the chat service login runs with that user. Both error
        // callbacks are empty, so a failure only leaves chat signed out.
        final QBUser user = new QBUser(session.getChatLogin(), session.getChatPassword());
        QBAuth.createSession(user)
                .performAsync(new QBEntityCallback<QBSession>() {
                    @Override
                    public void onSuccess(QBSession result, Bundle params) {
                        user.setId(result.getUserId());
                        try {
                            user.setPassword(QBSessionManager.getInstance().getToken());
                        } catch (BaseServiceException e) {
                            e.printStackTrace();
                        }
                        QBSettings.getInstance().setEnablePushNotification(true);
                        SubscribeService.subscribeToPushes(HomeActivity.this, true);

                        QBChatService.getInstance().login(user, new QBEntityCallback() {
                            @Override
                            public void onSuccess(Object o, Bundle bundle) {
                            }

                            @Override
                            public void onError(QBResponseException e) {
                            }
                        });
                    }

                    @Override
                    public void onError(QBResponseException e) {
                    }
                });
    }

    private void registerForPush() {
        if (checkPlayServices()) {
            startRegistrationService();
        }
    }

    private void startRegistrationService() {
        Intent i = new Intent(this, RegistrationIntentService.class);
        startService(i);
    }

    /**
     * Returns true only when Play Services report success, and every other result returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // A fixable problem shows the platform's resolution dialog and the activity stays
                // open. push registration is still skipped for this launch.
                googleAPI.getErrorDialog(this, result,
                        9000).show();
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.alert_google_play_not_installed),
                        Toast.LENGTH_LONG).show();
                // A problem the user cannot fix closes the activity after the toast.
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with setResumed in onResume, so the application's flag is set only while this
        // activity is in the foreground.
        AldaLixApplication.clearResumed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AldaLixApplication.setResumed();

        // Channels are rebuilt on every resume from the current session. With no order, the order
        // id is 0: restaurant 12 and location 3 subscribe "12_3" and "12_3_0". Pending refresh
        // events are handled only when this pubnub branch runs.
        if (app.isPubnubEnabled()) {
            app.getPubnub().unsubscribeAllChannels();
            app.setLastChannel(session.getRestaurantId() + "_" + session.getLocationId());
            app.setCurrentChannel(session.getRestaurantId() + "_" + session.getLocationId() + "_" + session.getOrderId());
            String[] channels = {app.getLastChannel(), app.getCurrentChannel()};
            app.subscribeChannels(this, channels);
            if (app.isPendingHomeRefresh() || app.isPendingRestaurantRefresh()) {
                app.processPendingEvents();
            }
        }
    }
    private void showLoginFragment() {
        replaceFragment(new LoginFragment());
    }

    private void showSignupFragment() {
        replaceFragment(new SignUpFragment());
    }

    private void shareApp() {
        // Shares plain text: the app name as subject and the share text from the app settings as
        // body, through the system chooser.
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.new_app_name));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, app.getAppSettings().getShareText());
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
    }

    private void openPlayStore() {
        String appPackageName = getPackageName();
        // The store app's market link is tried first. If no activity can open it, the same package
        // id goes to the store's web page.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    /**
     * Each drawer screen is added over currentFragment. Back then pops to the hidden screen, not
     * to the feed.
     */
    private void showLegalFragment() {
        addFragmentHidingPrevious(new LegalFragment(), currentFragment);
    }

    private void showSupportFragment() {
        addFragmentHidingPrevious(new SupportFragment(), currentFragment);
    }

    private void showProfileFragment() {
        addFragmentHidingPrevious(new ProfileViewFragment(), currentFragment);
    }

    private void showPrivacyFragment() {
        addFragmentHidingPrevious(new PrivacyFragment(), currentFragment);
    }

    /**
     * isFromCheckOut false opens the card list in drawer mode, not as a checkout step.
     */
    private void showCardListFragment() {
        CardListFragment fragment = new CardListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromCheckOut", false);
        fragment.setArguments(bundle);
        addFragmentHidingPrevious(fragment, currentFragment);
    }

    private void showAboutFragment() {
        WalkthroughFragment fragment = new WalkthroughFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromLogin", false);
        fragment.setArguments(bundle);
        addFragmentHidingPrevious(fragment, currentFragment);
    }

    private void showChangePasswordFragment() {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromLogin", false);
        fragment.setArguments(bundle);
        addFragmentHidingPrevious(fragment, currentFragment);
    }

    /**
     * Opens the walkthrough with a slide animation and closes this activity, so back cannot return
     * to the signed-out home screen.
     */
    private void returnToWalkthrough() {
        startActivity(new Intent(HomeActivity.this, WalkthroughActivity.class));
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }

    /**
     * A task not yet started is run, and a missing or finished task is replaced by a new one. A
     * task still running falls through both branches, so repeated taps during a call start nothing
     * new. With no network, only the alert is shown.
     */
    private void startCallServer() {
        if (AppUtils.isNetworkAvailable(this)) {
            if ((callServerTask != null)
                    && (callServerTask.getStatus() == AsyncTask.Status.PENDING)) {
                callServerTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if ((callServerTask == null)
                    || (callServerTask.getStatus() == AsyncTask.Status.FINISHED)) {
                callServerTask = new CallServerTask();
                callServerTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            AppUtils.showAlertDialog(this, getString(R.string.app_name),
                    getString(R.string.alert_no_internet));
        }
    }

    /**
     * Same reuse rules as startCallServer. This is the first step of call server: the order state
     * is checked before the server is called.
     */
    private void startOrderCheck() {
        if (AppUtils.isNetworkAvailable(this)) {
            if ((orderCheckTask != null)
                    && (orderCheckTask.getStatus() == AsyncTask.Status.PENDING)) {
                orderCheckTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if ((orderCheckTask == null)
                    || (orderCheckTask.getStatus() == AsyncTask.Status.FINISHED)) {
                orderCheckTask = new OrderCheckTask();
                orderCheckTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else {
            AppUtils.showAlertDialog(this, getString(R.string.app_name),
                    getString(R.string.alert_no_internet));
        }
    }

    /**
     * Shows a progress dialog, calls the server off the main thread, then reacts to the returned
     * status on the main thread. doInBackground only prints an exception, so onPostExecute still
     * runs.
     */
    private class CallServerTask extends AsyncTask<Void, Void, Void> {

        private CallServer callServerApi;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = AppUtils.showProgressDialog(HomeActivity.this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                callServerApi = new CallServer(HomeActivity.this);
                callServerApi.call();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Stops before touching any dialog or view once the activity has been destroyed during
            // the call.
            if (isDestroyed()) {
                return;
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A cancelled run still dismisses its progress dialog above, but shows no result.
            if (isCancelled()) {
                return;
            }

            // Status 1 with an order publishes CALL_SERVER on the restaurant channel when pubnub
            // is on and shows the notice. Status 1 without an order shows the no-items alert
            // instead.
            if (callServerApi.getStatus() == 1) {
                if (session.getOrderId() != 0) {
                    if (app.isPubnubEnabled()) {
                        // clearCart sets the last channel to "", so it is rebuilt here from the
                        // session. For restaurant 12 and location 3 that gives "12_3".
                        if (app.getLastChannel().length() == 0) {
                            app.setLastChannel(session.getRestaurantId()
                                    + "_"
                                    + session.getLocationId());
                        }
                        app.publishMessage(app.getLastChannel(),"CALL_SERVER");
                    }

                    // The first call creates the dialog here, and since it is then showing, the
                    // next check skips it. Later calls show a fresh dialog only when the previous
                    // one has been closed, so two notices never stack.
                    if (infoDialog == null) {
                        showInfoDialog(
                                HomeActivity.this,
                                getString(R.string.alert_your_server_has_been_notified));
                    }

                    if (infoDialog != null
                            && !infoDialog.isShowing()) {
                        showInfoDialog(
                                HomeActivity.this,
                                getString(R.string.alert_your_server_has_been_notified));
                    }
                } else {
                    AppUtils.showAlertDialog(HomeActivity.this,
                            getString(R.string.app_name),
                            getString(R.string.alert_call_server_no_item_added));
                }
            } else if (callServerApi.getStatus() == 101) {
                // Status 101 shows the order-completed alert through
                // AppUtils.showErrorAndCheckout, not through a plain alert.
                AppUtils.showErrorAndCheckout(
                        HomeActivity.this,
                        getString(R.string.app_name),
                        getString(R.string.alert_fragment_checkout_your_order_is_completed));
            } else {
                // Any other status shows the message text returned by the server.
                AppUtils.showAlertDialog(HomeActivity.this,
                        getString(R.string.app_name),
                        callServerApi.getMessage());
            }
        }

    }

    /**
     * Checks the current order before calling the server. Unlike CallServerTask, onPreExecute
     * shows no progress dialog.
     */
    private class OrderCheckTask extends AsyncTask<Void, Void, Void> {

        private OrderCompletedCheckApi orderCheckApi;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                orderCheckApi = new OrderCompletedCheckApi(HomeActivity.this);
                orderCheckApi.checkOrderCompleted();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (isDestroyed()) {
                return;
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (isCancelled()) {
                return;
            }

            // Status 1 chains straight into startCallServer, so one call-server tap makes two
            // requests in sequence.
            if (orderCheckApi.getStatusCode() == 1) {
                startCallServer();
            } else if (orderCheckApi.getStatusCode() == 101) {
                AppUtils.showErrorAndCheckout(
                        HomeActivity.this,
                        getString(R.string.app_name),
                        getString(R.string.alert_fragment_checkout_your_order_is_completed));
            } else if (orderCheckApi.isPending()) {
                AppUtils.showAlertDialog(HomeActivity.this,
                        getString(R.string.app_name),
                        getString(R.string.alert_please_wait_to_confirm_your_order));
            } else if (orderCheckApi.isNoPendingRecord()) {
                // A missing record means the venue's tab is closed, and the user is sent home with
                // the alert.
                AppUtils.showAlertAndGoHome(HomeActivity.this,
                        getString(R.string.app_name),
                        getString(R.string.alert_your_venue_has_closed_tab));
            } else {
                AppUtils.showAlertDialog(HomeActivity.this,
                        getString(R.string.app_name),
                        orderCheckApi.getMessage());
            }
        }

    }

    /**
     * With toSignOut true, extra teardown runs first. The walkthrough opens from the chat call's
     * callback, whether it succeeds or fails. With false, only the chat call runs.
     */
    private void signOutChat(final boolean toSignOut) {
        try {
            if (toSignOut) {
                // Pushes are turned off and unsubscribed, and the strategy is set to ALWAYS,
                // before the chat logout starts.
                QBSettings.getInstance().setEnablePushNotification(false);
                SubscribeService.unSubscribeFromPushes(this);
                QBSettings.getInstance().setSubscribePushStrategy(SubscribePushStrategy.ALWAYS);
            }
            QBChatService.getInstance().logout(new QBEntityCallback<Void>() {

                @Override
                public void onError(QBResponseException e) {
                    // The session is already cleared, so a failed chat sign-out still leaves.
                    if (toSignOut) {
                        returnToWalkthrough();
                    }
                }

                @Override
                public void onSuccess(Void result, Bundle params) {
                    // QBUsers.signOut runs only on this success path; a failed chat logout skips
                    // it.
                    QBUsers.signOut();
                    if (toSignOut) {
                        returnToWalkthrough();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored session is cleared first, so the sign-out callbacks run with no user, and all
     * shown notifications are cancelled. signOutChat(true) then opens the walkthrough from its
     * callback.
     */
    public void logout() {
        new UserSession(this).clearSession();
        app.unsubscribeChannel(app.getLastChannel());
        ((android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancelAll();
        signOutChat(true);
    }

    /**
     * The feed is the default tab; onCreate, the tab listener and popToHomeTab all reach it
     * through here or showFeedTab.
     */
    public void showDefaultTab() {
        showFeedTab();
    }

    public void showFeedTab() {
        // Stores the tab choice as the string "1".
        session.setSelectedTab("1");
        radioScan.setChecked(false);
        radioMe.setChecked(false);
        radioFeed.setChecked(true);
        // popBackStack calls are queued, and executePendingTransactions inside replaceFragment
        // runs them before the new feed screen is committed.
        popAllBackStack();
        RestaurantFragment fragment = new RestaurantFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromRedeem", false);
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    /**
     * Swaps the container's content with a fade and no back stack entry.
     * executePendingTransactions finishes the swap before returning, so findFragmentById straight
     * after sees the new fragment.
     */
    public void replaceFragment(Fragment fragment) {

        currentFragment = fragment;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        AppUtils.setFadeTransition(fragmentTransaction);
        fragmentTransaction.replace(R.id.activity_home_container, fragment,
                fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Adds a screen over hidingFragment and records a back stack entry named after
     * hidingFragment's class. Popping that entry shows hidingFragment again. With hidingFragment
     * null, nothing is hidden and no entry is recorded.
     */
    public void addFragmentHidingPrevious(Fragment fragment,
                                          Fragment hidingFragment) {
        // currentFragment moves to the new screen before the commit, so the next add hides this
        // one.
        currentFragment = fragment;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        AppUtils.setFadeTransition(fragmentTransaction);
        fragmentTransaction.add(R.id.activity_home_container, fragment,
                fragment.getClass().getSimpleName());
        if (hidingFragment != null) {
            fragmentTransaction.addToBackStack(hidingFragment.getClass()
                    .getSimpleName());
            fragmentTransaction.hide(hidingFragment);
        }
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Each call builds a new full-screen dialog and overwrites infoDialog. It cannot be cancelled
     * with back, so the cancel image is its only way to close.
     */
    public void showInfoDialog(Context context, final String message) {

        infoDialog = new Dialog(context,
                android.R.style.Theme_NoTitleBar_Fullscreen);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(R.layout.dialog_info);
        AppUtils.clearFullscreenFlag(infoDialog);
        infoDialog.setCancelable(false);

        Drawable d = new ColorDrawable(context.getResources().getColor(
                R.color.color_dialog));
        // An alpha of 245 out of 255 keeps the dialog color almost opaque.
        d.setAlpha(245);
        infoDialog.getWindow().setBackgroundDrawable(d);

        infoDialog.show();

        TextView messageText = (TextView) infoDialog
                .findViewById(R.id.dialog_info_tv_message);
        messageText.setText(message);

        ImageView cancelImage = (ImageView) infoDialog
                .findViewById(R.id.dialog_info_img_cancel);
        cancelImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });

    }

    /**
     * The context must be an Activity, since it is cast for the isFinishing check. An empty or
     * null message shows the generic error string, and the alert is skipped once the activity is
     * finishing.
     */
    public void showAlertDialog(final Context context, String title,
                                String message) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(title);
        alert.setCancelable(false);

        if (TextUtils.isEmpty(message)) {
            alert.setMessage(context.getString(
                    R.string.alert_something_went_wrong));
        } else {
            alert.setMessage(message);
        }

        // Setting OK Button
        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismissing also pops the back stack: back to the scan screen when the
                        // newest entry (named after the screen it hides) is the scan screen's,
                        // else one entry. An empty stack is left as it is.
                        if (getFragmentManager().getBackStackEntryCount() > 0
                                && ScanFragment.class.getSimpleName().equals(getFragmentManager().getBackStackEntryAt(
                                getFragmentManager().getBackStackEntryCount() - 1).getName())) {
                            getFragmentManager().popBackStack(
                                    ScanFragment.class.getSimpleName(),
                                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        } else {
                            getFragmentManager().popBackStack();
                        }
                    }
                });

        // Showing Alert Message
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }

    }

    /**
     * Both listeners are detached for the whole handler and reattached at the end. The check,
     * setChecked and selectMainRadio calls inside then fire no second callback, so the handler
     * cannot re-enter.
     */
    private final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            try {
                // The flashlight toggle is hidden on every change and shown again only when the
                // scan tab is chosen.
                CheckBox checkFlashlight = (CheckBox) findViewById(R.id.actionbar_cb_flash_light);
                if (checkFlashlight != null) {
                    checkFlashlight.setVisibility(View.INVISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            feedScanGroup.setOnCheckedChangeListener(null);
            mainMenuGroup.setOnCheckedChangeListener(null);

            // The group id tells the tab bar apart from the order menu bar; every change not from
            // the tab bar is treated as a menu bar change.
            if (group.getId() == R.id.activity_home_rg_me_feed_scan) {
                if (checkedId == radioMe.getId()) {
                    selectMainRadio(radioMe);
                    showMeTab();
                } else if (checkedId == radioScan.getId()) {
                    try {
                        selectMainRadio(radioScan);
                        CheckBox checkFlashlight = (CheckBox) findViewById(R.id.actionbar_cb_flash_light);
                        if (checkFlashlight != null) {
                            checkFlashlight.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    showScanTab();
                } else if (checkedId == radioFeed.getId()) {
                    selectMainRadio(radioFeed);
                    showDefaultTab();
                }
            } else {
                if (checkedId == mainMenuRadio.getId()) {
                    selectMainRadio(mainMenuRadio);
                    showMenuFragment();
                    selectedMenuId = checkedId;
                } else if (checkedId == callServerRadio.getId()) {
                    // With an order, the check-then-call chain starts; without one, only the
                    // no-items alert is shown. Either way the bar selection is restored below.
                    if (session.getOrderId() != 0) {
                        startOrderCheck();
                    } else {
                        AppUtils.showAlertDialog(HomeActivity.this,
                                getString(R.string.app_name),
                                getString(R.string.alert_call_server_no_item_added));
                    }

                    // Re-checks the remembered radio so call server never stays checked. Listeners
                    // are detached here, so this check opens no screen.
                    mainMenuGroup.check(selectedMenuId);
                } else if (checkedId == myCartRadio.getId()) {
                    selectMainRadio(myCartRadio);
                    showCartFragment();
                    selectedMenuId = checkedId;
                } else if (checkedId == redeemRadio.getId()) {
                    selectMainRadio(redeemRadio);
                    showRedeemFragment();
                    selectedMenuId = checkedId;
                } else if (checkedId == feedbackRadio.getId()) {
                    // Feedback opens its screen but gives the check back to the remembered radio,
                    // and selectedMenuId is left unchanged.
                    mainMenuGroup.check(selectedMenuId);
                    showFeedbackFragment();
                }
            }

            feedScanGroup.setOnCheckedChangeListener(checkedChangeListener);
            mainMenuGroup.setOnCheckedChangeListener(checkedChangeListener);
        }
    };

    /**
     * Checks a radio in mainMenuGroup from code with both listeners detached, so no screen change
     * follows.
     */
    public void selectMainRadio(RadioButton radio) {
        feedScanGroup.setOnCheckedChangeListener(null);
        mainMenuGroup.setOnCheckedChangeListener(null);
        mainMenuGroup.check(radio.getId());
        feedScanGroup.setOnCheckedChangeListener(checkedChangeListener);
        mainMenuGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * A plain replace with no fade, no back stack entry and no change to currentFragment.
     */
    public void replaceFragmentNoBackStack(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.activity_home_container, fragment,
                fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Adds over currentFragment like addFragmentHidingPrevious. A menu detail or custom screen
     * does not become currentFragment, though. With the menu showing and a detail added,
     * currentFragment stays the menu, so the next add hides the menu and records its name.
     */
    public void addFragmentWithBackStack(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.add(R.id.activity_home_container, fragment,
                fragment.getClass().getSimpleName());
        if (currentFragment != null) {
            fragmentTransaction.addToBackStack(currentFragment.getClass()
                    .getSimpleName());
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
        if (fragment instanceof MenuDetailFragment
                || fragment instanceof MenuCustomFragment) {
        } else {
            currentFragment = fragment;
        }
    }

    /**
     * Each order-bar screen is added over currentFragment and named after it on the back stack.
     */
    public void showMenuFragment() {
        addFragmentHidingPrevious(new MenuFragment(), currentFragment);
    }

    public void showCartFragment() {
        addFragmentHidingPrevious(new MyCartFragment(), currentFragment);
    }

    public void showRedeemFragment() {
        addFragmentHidingPrevious(new RedeemFragment(), currentFragment);
    }

    public void showFeedbackFragment() {
        addFragmentHidingPrevious(new FeedbackFragment(), currentFragment);
    }

    /**
     * Shows or hides the tab bar and its round background image together.
     */
    public void showBottomBar() {
        feedScanGroup.setVisibility(View.VISIBLE);
        bottomRoundImage.setVisibility(View.VISIBLE);
    }

    public void hideBottomBar() {
        feedScanGroup.setVisibility(View.GONE);
        bottomRoundImage.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. With an empty back stack the default back action runs.
        // Otherwise, the top screen decides: cart, redeem and menu screens get their own handling,
        // and any other screen is popped.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                if (getFragmentManager().findFragmentById(
                        R.id.activity_home_container) instanceof MyCartFragment) {
                    if (app.getRestaurantType().equalsIgnoreCase(
                            getString(R.string.restaurant_type_takeout))) {
                        if (app.getPendingNotifications() != 0) {
                            confirmClearCart();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                } else if (getFragmentManager().findFragmentById(
                        R.id.activity_home_container) instanceof RedeemFragment) {
                    finish();
                } else if (getFragmentManager().findFragmentById(
                        R.id.activity_home_container) instanceof MenuFragment) {
                    // Menu: a table number other than empty or "0" marks a seated order, checked
                    // before takeout. Both cases ask before discarding items, and with no items
                    // they clear, go home and leave the channel.
                    if (!TextUtils.isEmpty(session.getTableNumber())
                            && !session.getTableNumber().equalsIgnoreCase("0")) {
                        if (session.getOrderItemCount() != 0) {
                            confirmClearCart();
                        } else {
                            clearCart();
                            popToHomeTab();
                            app.unsubscribeChannel(app
                                    .getLastChannel());
                        }
                    } else if (app.getRestaurantType().equalsIgnoreCase(
                            getString(R.string.restaurant_type_takeout))) {
                        if (session.getOrderItemCount() != 0) {
                            confirmClearCart();
                        } else {
                            clearCart();
                            popToHomeTab();
                            app.unsubscribeChannel(app
                                    .getLastChannel());
                        }
                    } else {
                        // Other orders: with no order id, the cart is cleared at once when either
                        // the cart count or the pending count is zero, and a confirm is shown
                        // otherwise. With an order id the activity finishes.
                        if (session.getOrderId() == 0) {
                            if (session.getCartCount() == 0
                                    || session.getPendingItemCount() == 0) {
                                clearCart();
                                popToHomeTab();
                                app.unsubscribeChannel(app
                                        .getLastChannel());
                            } else {
                                confirmClearCart();
                            }
                        } else {
                            finish();
                        }
                    }
                } else {
                    // The pop is queued, so the container is read 100 ms later, once it has run.
                    // The revealed screen then decides which bar is shown.
                    getFragmentManager().popBackStack();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentFragment = getFragmentManager()
                                    .findFragmentById(
                                            R.id.activity_home_container);
                            // These screens show neither bar. The menu counts here only when the
                            // menu browse mode is 1.
                            if (currentFragment instanceof CardListFragment
                                    || (currentFragment instanceof MenuFragment && app
                                    .getMenuBrowseMode() == 1)
                                    || currentFragment instanceof LoginFragment
                                    || currentFragment instanceof SignUpFragment
                                    || currentFragment instanceof CheckoutFragment
                                    || currentFragment instanceof DialogListFragment
                                    || currentFragment instanceof ChatFragment
                                    || currentFragment instanceof UserListFragment
                                    || currentFragment instanceof AppointmentListFragment
                                    || currentFragment instanceof AppointmentFragment) {
                                hideBottomBar();
                                hideMenuLayout();
                            } else {
                                // Order screens show the menu bar and hide the tab bar; any other
                                // screen shows the tab bar.
                                if (currentFragment instanceof FeedbackFragment
                                        || currentFragment instanceof MyCartFragment
                                        || currentFragment instanceof MenuDetailFragment
                                        || currentFragment instanceof MenuCustomFragment
                                        || currentFragment instanceof MenuFragment
                                        || currentFragment instanceof RedeemFragment) {
                                    hideBottomBar();
                                    showMenuLayout();
                                } else {
                                    showBottomBar();
                                    hideMenuLayout();
                                }
                            }
                        }
                    }, 100);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The cart badge is refreshed each time the menu bar appears, since it is not updated while
     * hidden.
     */
    public void showMenuLayout() {
        updateCartCount();
        menuGroupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Takeout reads its own counter, and other types read the cart count. Zero hides the badge but
     * keeps its space, since it is INVISIBLE and not GONE. A count of 3 shows "3".
     */
    public void updateCartCount() {
        if (app.getRestaurantType().equalsIgnoreCase(
                getString(R.string.restaurant_type_takeout))) {
            if (session.getTakeoutCartCount() == 0) {
                cartCountText.setVisibility(View.INVISIBLE);
            } else {
                cartCountText.setText(String.valueOf(session.getTakeoutCartCount()));
                cartCountText.setVisibility(View.VISIBLE);
            }
        } else {
            if (session.getCartCount() == 0) {
                cartCountText.setVisibility(View.INVISIBLE);
            } else {
                cartCountText.setText(String.valueOf(session.getCartCount()));
                cartCountText.setVisibility(View.VISIBLE);
            }

        }
    }

    public void hideMenuLayout() {
        menuGroupLayout.setVisibility(View.GONE);
    }

    /**
     * The listeners are detached because setChecked here would fire them again while the scan
     * screen is being set up.
     */
    public void showScanTab() {
        mainMenuGroup.setOnCheckedChangeListener(null);
        feedScanGroup.setOnCheckedChangeListener(null);
        radioScan.setChecked(true);
        radioMe.setChecked(false);
        radioFeed.setChecked(false);
        popAllBackStack();
        replaceFragment(new ScanFragment());
        mainMenuGroup.setOnCheckedChangeListener(checkedChangeListener);
        feedScanGroup.setOnCheckedChangeListener(checkedChangeListener);

    }

    /**
     * Unlike showScanTab, the listeners stay attached here; the tab listener calls this with them
     * already detached.
     */
    public void showMeTab() {
        radioScan.setChecked(false);
        radioMe.setChecked(true);
        radioFeed.setChecked(false);
        popAllBackStack();
        replaceFragment(new MeFragment());
    }

    /**
     * popBackStack only queues, so the count stays the same on every pass and one pop is queued
     * per entry. The queued pops run before the commit in the replaceFragment that follows in the
     * tab methods.
     */
    public void popAllBackStack() {
        for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * A menu browse mode of 1 (the whole menu, browsed from the profile) pops a single entry. The
     * final two branches both end on a fresh feed tab.
     */
    public void popToHomeTab() {
        if (app.getMenuBrowseMode() == 0
                && app.getRestaurantType().equalsIgnoreCase(
                        getString(R.string.restaurant_type_takeout))
                && app.getRestaurantType().equalsIgnoreCase(
                        getString(R.string.restaurant_type_dine_in))) {
            getFragmentManager().popBackStack(FeedFragment.class.getSimpleName(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (app.getMenuBrowseMode() == 1) {
            getFragmentManager().popBackStack();
        } else if (getFragmentManager().findFragmentByTag(
                FeedFragment.class.getSimpleName()) == null) {
            showFeedTab();
        } else {
            showFeedTab();
        }
    }

    /**
     * Continue goes home and then clears the cart; No only closes the dialog and leaves the cart
     * as it was.
     */
    public void confirmClearCart() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.alert_clear_cart))
                .setCancelable(false)
                .setPositiveButton(
                        getString(R.string.alert_continue),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Going home first lets clearCart's bar changes apply to the feed
                                // screen.
                                popToHomeTab();
                                clearCart();
                            }
                        })
                .setNegativeButton(getString(R.string.alert_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Resets the order, leaves the last channel and blanks both channel names when pubnub is on,
     * then swaps the menu bar for the tab bar.
     */
    public void clearCart() {
        resetOrderData();

		/* Remove Subscriber */
        if (app.isPubnubEnabled()) {
            app.unsubscribeChannel(app.getLastChannel());
            // An empty last channel makes CallServerTask rebuild it from the session before
            // publishing.
            app.setLastChannel("");
            app.setCurrentChannel("");
        }

        hideMenuLayout();
        showBottomBar();
    }

    /**
     * Zeroes every order counter in the session and the application's pending notifications, turns
     * location off and empties all cached lists. onCreate's resume check then finds order id 0 and
     * opens the feed.
     */
    public void resetOrderData() {
        session.setOrderId(0);
        session.setCartCount(0);
        session.setOrderItemCount(0);
        session.setOrderStatus(0);
        session.setPendingItemCount(0);
        session.setTakeoutCartCount(0);
        app.setPendingNotifications(0);
        app.setLocationEnabled(false);
        cachedRewards.clear();
        cachedAllFood.clear();
        cachedAllDesserts.clear();
        cachedAllDrinks.clear();
        cachedFood.clear();
        cachedDesserts.clear();
        cachedDrinks.clear();
    }

    /**
     * The only method here that opens the drawer. Opening it triggers onDrawerOpened, which
     * unlocks the drawer until it closes again.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

}
