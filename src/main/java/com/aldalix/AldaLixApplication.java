/*
 * Process-wide store that keeps the user profile, cart data, settings, selected restaurant and
 * channel names behind plain getters and setters, and owns the PubNub client. onCreate starts
 * crash reporting, builds that client, zeroes the earned-order values in UserSession and
 * configures QuickBlox. Subscribing records the given context as the home activity. A message on
 * the channel that matches currentChannel then reaches handleIncomingMessage, which updates the
 * cart or checkout fragment on top of that activity's container. The update happens at once when
 * the static resumed flag is set; otherwise a pending flag is set for processPendingEvents to act
 * on later.
 */
package com.aldalix;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;
import com.crittercism.app.Crittercism;
import com.drfine.R;
import com.aldalix.Activity.HomeActivity;
import com.aldalix.model.AppSettings;
import com.aldalix.model.CartData;
import com.aldalix.model.CartItem;
import com.aldalix.model.FeeSettings;
import com.aldalix.model.HotelRestaurant;
import com.aldalix.model.UserProfile;
import com.aldalix.fragment.CheckoutFragment;
import com.aldalix.fragment.MyCartFragment;
import com.aldalix.util.UserSession;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.LogLevel;

import java.util.ArrayList;

public class AldaLixApplication extends Application {

	static final String TAG = AldaLixApplication.class.getSimpleName();

	/**
	 * Replaced with a fresh UserProfile in onCreate.
	 */
	private UserProfile userSession;

	/**
	 * Set by subscribeChannel and subscribeChannels. Every use casts it to HomeActivity, so only a
	 * HomeActivity may be passed there.
	 */
	private Context homeActivity;

	private String restaurantType;

	private String qrCodeType = "";

	/**
	 * Public fields, but their setters also replace spaces with underscores; writing the fields
	 * directly skips that step.
	 */
	public String lastChannel = "";
	public String currentChannel = "";
	private boolean menuHeaderRemoved = false;

	/**
	 * Set by handleIncomingMessage while not resumed. Each path that sets one flag clears the
	 * other, so at most one is true at a time.
	 */
	private boolean pendingHomeRefresh = false;
	private boolean pendingRestaurantRefresh = false;
	
	private CartData cartData;

	private Pubnub pubnub;
	private int menuBrowseMode = 0;
	private String pendingQuery = "";

	/**
	 * Set to true again in onCreate, and this class has no setter for it; every PubNub call checks
	 * it first.
	 */
	private boolean pubnubEnabled = true;
	private int pendingNotifications = 0;
	private ArrayList<CartItem> takeoutItems = new ArrayList<CartItem>();
	private String searchQuery = "";
	private boolean locationEnabled = false;
	private HotelRestaurant scannedRestaurant = new HotelRestaurant();
	private FeeSettings feeSettings = null;
	private boolean hasMenuItems = false;
	private String selectedRestaurantName;
	private String clientKey = "";


	/**
	 * Static, so it outlives any single activity; it is read and written only through the three
	 * static methods below.
	 */
	private static boolean resumed;
	
	/**
	 * Starts as an empty instance, so getAppSettings does not return null before setAppSettings is
	 * called.
	 */
	private AppSettings appSettings = new AppSettings();

	/**
	 * Clears both pending flags and resets the cart fragment's four state fields, then calls
	 * loadTabOrder so the fragment reloads with those values.
	 */
	private void resetFragmentFlags(final MyCartFragment fragment) {
		pendingHomeRefresh = false;
		pendingRestaurantRefresh = false;

		fragment.isFromLogin = false;
		fragment.hasArguments = true;
		fragment.needsRefresh = false;
		fragment.isOrdering = false;

		fragment.loadTabOrder();

	}

	public static boolean isResumed() {
		return resumed;
	}

	public static void setResumed() {
		resumed = true;
	}

	public static void clearResumed() {
		resumed = false;
	}

	/**
	 * Registers QuickBlox with the application context, credentials and account key, and turns its
	 * logging off.
	 */
	private void initQuickblox() {
        QBSettings.getInstance().init(this.getApplicationContext(), "YOUR_QUICKBLOX_APP_ID", "YOUR_QUICKBLOX_AUTH_KEY", "YOUR_QUICKBLOX_AUTH_SECRET");
        QBSettings.getInstance().setAccountKey("YOUR_QUICKBLOX_ACCOUNT_KEY");
        QBSettings.getInstance().setLogLevel(LogLevel.NOTHING);
    }

	// refresh Home Fragment
	private void refreshHomeFragment() {
		// Clears both flags, then pops the top back-stack entry. popBackStack is asynchronous, so
		// the container is checked only after a 100 ms delay.
		pendingHomeRefresh = false;
		pendingRestaurantRefresh = false;
		((HomeActivity) homeActivity).getFragmentManager().popBackStack();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Fragment fragment = ((HomeActivity) homeActivity).getFragmentManager().findFragmentById(R.id.activity_home_container);
				// If the cart fragment is now on top, its fields are reset and loadPromo is called
				// instead of loadTabOrder.
				if (fragment instanceof MyCartFragment) {
					((MyCartFragment) fragment).isFromLogin = false;
					((MyCartFragment) fragment).hasArguments = true;
					((MyCartFragment) fragment).needsRefresh = false;
					((MyCartFragment) fragment).isOrdering = false;

					((MyCartFragment) fragment).loadPromo();

				}

			}
		}, 100);
	}

	/**
	 * Runs from HomeActivity.onResume: does the refresh that handleIncomingMessage left pending
	 * while the app was paused.
	 */
	public void processPendingEvents() {
		// A pending checkout refresh takes priority and returns early. Otherwise the home flag is
		// cleared and a cart fragment on top is reset, even when no event was pending.
		if (pendingRestaurantRefresh) {
			refreshHomeFragment();
			return;
		}
		pendingHomeRefresh = false;
		Fragment fragment = ((HomeActivity) homeActivity).getFragmentManager().findFragmentById(R.id.activity_home_container);
		if (fragment instanceof MyCartFragment) {
			resetFragmentFlags((MyCartFragment) fragment);
		}
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public void setPendingNotifications(int pendingNotifications) {
		this.pendingNotifications = pendingNotifications;
	}
	

	/*
	 * Subscribe
	 */
	public void subscribeChannel(Context context, String channel) {
		// Does nothing while PubNub is disabled.
		if (pubnubEnabled) {
			homeActivity = context;
			Callback callback = new Callback() {

				@Override
				public void connectCallback(String channelName, Object message) {

				}

				@Override
				public void disconnectCallback(String channelName, Object message) {
				}

				@Override
				public void reconnectCallback(String channelName, Object message) {
				}

				@Override
				public void errorCallback(String channelName, PubnubError error) {
				}

				@Override
				public void successCallback(String channelName, Object message) {
					// Messages on any channel other than currentChannel are ignored. The match is
					// case-insensitive against the underscored name stored by setCurrentChannel.
					if (channelName.equalsIgnoreCase(currentChannel)) {
						handleIncomingMessage();
					}
				}
			};
			try {
				// The same callback serves both the presence and the subscribe call; a
				// PubnubException is only printed.
				pubnub.presence(channel, callback);
				pubnub.subscribe(channel, callback);

			} catch (PubnubException e) {
				System.out.println(e.toString());
			}
		}
	}

	/*
	 * Subscribe
	 */
	public void subscribeChannels(Context context, String[] channel) {
		// Array variant of subscribeChannel, with identical callback behaviour.
		if (pubnubEnabled) {
			homeActivity = context;
			Callback callback = new Callback() {

				@Override
				public void connectCallback(String channelName, Object message) {

				}

				@Override
				public void disconnectCallback(String channelName, Object message) {
				}

				@Override
				public void reconnectCallback(String channelName, Object message) {
				}

				@Override
				public void errorCallback(String channelName, PubnubError error) {
				}

				@Override
				public void successCallback(String channelName, Object message) {
					if (channelName.equalsIgnoreCase(currentChannel)) {
						handleIncomingMessage();
					}
				}
			};
			try {
				// Each channel goes to presence one by one, then the whole array goes to subscribe.
				// This keeps the same order as subscribeChannel.
				for (String s : channel) {
					pubnub.presence(s, callback);
				}
				pubnub.subscribe(channel, callback);

			} catch (PubnubException e) {
				System.out.println(e.toString());
			}
		}
	}
	

	public void setFeeSettings(FeeSettings feeSettings) {
		this.feeSettings = feeSettings;
	}

	public void setUserSession(UserProfile userSession) {
		this.userSession = userSession;
	}

	public void setAppSettings(AppSettings appSettings) {
		this.appSettings = appSettings;
	}

	public void setCartData(CartData cartData) {
		this.cartData = cartData;
	}

	public void setScannedRestaurant(HotelRestaurant scannedRestaurant) {
		this.scannedRestaurant = scannedRestaurant;
	}

	public void setQrCodeType(String qrCodeType) {
		this.qrCodeType = qrCodeType;
	}

	public void publishMessage(String channel, String message) {
		if (pubnubEnabled) {
			Callback callback = new Callback() {

				@Override
				public void successCallback(String channelName, Object message) {
				}

				@Override
				public void errorCallback(String channelName, PubnubError error) {
				}
			};
			// Fire-and-forget: both callbacks are empty, so the publish result is ignored.
			pubnub.publish(channel, message, callback);
		}
	}

	public void setTakeoutItems(ArrayList<CartItem> takeoutItems) {
		this.takeoutItems = takeoutItems;
	}

	public void setMenuHeaderRemoved(boolean menuHeaderRemoved) {
		this.menuHeaderRemoved = menuHeaderRemoved;
	}

	public void setMenuBrowseMode(int menuBrowseMode) {
		this.menuBrowseMode = menuBrowseMode;
	}

	public void setCurrentChannel(String currentChannel) {
		this.currentChannel = currentChannel;
		// For example, "Table 5" is stored as "Table_5", matching the form that successCallback
		// compares against.
		this.currentChannel = this.currentChannel.replaceAll(" ", "_");
	}

	public void setHasMenuItems(boolean hasMenuItems) {
		this.hasMenuItems = hasMenuItems;
	}

	public void setLastChannel(String lastChannel) {
		this.lastChannel = lastChannel;
		// Normalized the same way as currentChannel, so "Table 5" becomes "Table_5".
		this.lastChannel = this.lastChannel.replaceAll(" ", "_");
	}

	public void setLocationEnabled(boolean locationEnabled) {
		this.locationEnabled = locationEnabled;
	}

	public void setSelectedRestaurantName(String selectedRestaurantName) {
		this.selectedRestaurantName = selectedRestaurantName;
	}

	public boolean isPendingHomeRefresh() {
		return pendingHomeRefresh;
	}

	public void setRestaurantType(String restaurantType) {
		this.restaurantType = restaurantType;
	}

	public boolean isPendingRestaurantRefresh() {
		return pendingRestaurantRefresh;
	}

	/*
	 * unSubscribe
	 */
	public void unsubscribeChannel(String channel) {
		// Does nothing while PubNub is disabled.
		if (pubnubEnabled)
			pubnub.unsubscribe(channel);
	}

	public boolean isMenuHeaderRemoved() {
		return menuHeaderRemoved;
	}

	public boolean hasMenuItems() {
		return hasMenuItems;
	}

	public FeeSettings getFeeSettings() {
		return feeSettings;
	}

	public HotelRestaurant getScannedRestaurant() {
		return scannedRestaurant;
	}

	public String getQrCodeType() {
		return qrCodeType;
	}

	public int getPendingNotifications() {
		return pendingNotifications;
	}

	public boolean isPubnubEnabled() {
		return pubnubEnabled;
	}

	public int getMenuBrowseMode() {
		return menuBrowseMode;
	}

	public String getCurrentChannel() {
		return currentChannel;
	}

	public Pubnub getPubnub() {
		return pubnub;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Crash reporting is initialized before anything else in onCreate.
		Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_app_id));

		userSession = new UserProfile();

		restaurantType = getString(R.string.restaurant_type_dine_in);

		pubnubEnabled = true;

		if (pubnubEnabled) {
			// Keys come from string resources; the subscribe timeout of 900000 ms is 15 minutes.
			pubnub = new Pubnub(getString(R.string.pubnub_publish_key), getString(R.string.pubnub_subscribe_key));
			pubnub.setResumeOnReconnect(true);
			pubnub.setSubscribeTimeout(900000);

		}
		// Reset earned order values
		UserSession session = new UserSession(getApplicationContext());
		// Each process start resets the earned-order count and flag to zero.
		session.setEarnedOrderCount(0);
		session.setEarnedOrderFlag(0);
		initQuickblox();
	}
	

	

	public String getLastChannel() {
		return lastChannel;
	}

	public String getSelectedRestaurantName() {
		return selectedRestaurantName;
	}

	public String getRestaurantType() {
		return restaurantType;
	}

	public UserProfile getUserSession() {
		return userSession;
	}

	/**
	 * Reached from PubNub callbacks. The fragment on top of the home container is looked up here,
	 * and the state changes are posted with runOnUiThread. A cart fragment is reset at once if
	 * resumed, or else marks pendingHomeRefresh. A checkout fragment triggers refreshHomeFragment
	 * at once, or else marks pendingRestaurantRefresh. Other fragments are ignored, and any
	 * exception, including a failed cast, is printed and dropped.
	 */
	public void handleIncomingMessage() {
		try {
			final Fragment fragment = ((HomeActivity) homeActivity).getFragmentManager().findFragmentById(R.id.activity_home_container);
			if (fragment instanceof MyCartFragment) {
				((HomeActivity) homeActivity).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isResumed()) {
							resetFragmentFlags((MyCartFragment) fragment);
						} else {
							pendingHomeRefresh = true;
							pendingRestaurantRefresh = false;
						}

					}
				});
			} else {
				if (fragment instanceof CheckoutFragment) {
					((HomeActivity) homeActivity).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isResumed()) {
								refreshHomeFragment();
							} else {
								pendingHomeRefresh = false;
								pendingRestaurantRefresh = true;
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public CartData getCartData() {
		return cartData;
	}

	public AppSettings getAppSettings() {
		return appSettings;
	}

}
