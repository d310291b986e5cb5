/*
 * Stores user, chat, card, venue, table, order, cart and promotion state as key-value pairs,
 * reading and writing them through small typed helpers. Each public method is a one-line wrapper
 * that names a key constant, and many wrappers are aliases. The key constants therefore decide
 * which method names are linked. Writes use apply, so a read right after a write already sees the
 * new value while the disk write finishes later. clearSession wipes every key at once.
 */
package com.aldalix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent user and order state over one SharedPreferences file, so every instance sees the
 * same values. Unset String values read as "", int values as 0. Names that callers use for the
 * same value (for example setCustId and setCustomerId) share one key.
 */
public class UserSession {

    /**
     * Renaming this file would start from an empty store, since values saved under the old name
     * would no longer be read.
     */
    private static final String PREFS_NAME = "user_session";

    /**
     * Each constant is the stored key name. Changing a string loses the saved value for it, and
     * pointing two methods at one constant is what makes them aliases. A key must always be
     * written and read with the same type, because SharedPreferences throws ClassCastException
     * when, for example, getInt finds a stored String.
     */
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_STATUS = "user_status";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_CHAT_ID = "chat_id";
    private static final String KEY_CHAT_LOGIN = "chat_login";
    private static final String KEY_CHAT_PASSWORD = "chat_password";
    private static final String KEY_CHAT_TITLE = "chat_title";
    private static final String KEY_CHAT_PENDING = "chat_pending";
    private static final String KEY_CHAT_SUFFIX = "chat_suffix";
    private static final String KEY_MULTIPLE_CHAT_USER = "multiple_chat_user";
    private static final String KEY_CARD_ID = "card_id";
    private static final String KEY_CARD_NAME = "card_name";
    private static final String KEY_CARD_TYPE = "card_type";
    private static final String KEY_RESTAURANT_ID = "restaurant_id";
    private static final String KEY_RESTAURANT_NAME = "restaurant_name";
    private static final String KEY_RESTAURANT_QR_CODE = "restaurant_qr_code";
    private static final String KEY_RESTAURANT_TYPE = "restaurant_type";
    private static final String KEY_LOCATION_ID = "location_id";
    private static final String KEY_HOTEL_ID = "hotel_id";
    private static final String KEY_HOTEL_CODE = "hotel_code";
    private static final String KEY_HOTEL_NAME = "hotel_name";
    private static final String KEY_ROOM_ID = "room_id";
    private static final String KEY_ROOM_NUMBER = "room_number";
    private static final String KEY_TABLE_ID = "table_id";
    private static final String KEY_TABLE_NAME = "table_name";
    private static final String KEY_TABLE_NUMBER = "table_number";
    private static final String KEY_TABLE_USER_ID = "table_user_id";
    private static final String KEY_TABLE_SCANNED = "table_scanned";
    private static final String KEY_SCANNED_CODE = "scanned_code";
    private static final String KEY_QR_CODE = "qr_code";
    private static final String KEY_SCAN_MODE = "scan_mode";
    private static final String KEY_TAKEOUT_ID = "takeout_id";
    private static final String KEY_TAKEOUT_TABLE_ID = "takeout_table_id";
    private static final String KEY_DINE_IN = "dine_in";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_ORDER_IN_PROGRESS = "order_in_progress";
    private static final String KEY_ORDER_STATUS = "order_status";
    private static final String KEY_ORDER_ITEM_COUNT = "order_item_count";
    private static final String KEY_ORDER_COUNT = "order_count";
    private static final String KEY_ORDER_MODE = "order_mode";
    private static final String KEY_ORDER_TYPE = "order_type";
    private static final String KEY_ORDER_TYPE_ID = "order_type_id";
    private static final String KEY_ORDER_TOTAL = "order_total";
    private static final String KEY_ORDER_NOTE = "order_note";
    private static final String KEY_ORDER_CODE = "order_code";
    private static final String KEY_ORDERING_ENABLED = "ordering_enabled";
    private static final String KEY_PENDING_ITEM_COUNT = "pending_item_count";
    private static final String KEY_CART_ID = "cart_id";
    private static final String KEY_CART_COUNT = "cart_count";
    private static final String KEY_CART_TOTAL = "cart_total";
    private static final String KEY_TAKEOUT_CART_ID = "takeout_cart_id";
    private static final String KEY_TAKEOUT_CART_COUNT = "takeout_cart_count";
    private static final String KEY_TAKEOUT_COUNT = "takeout_count";
    private static final String KEY_DINE_IN_TOTAL = "dine_in_total";
    private static final String KEY_DINE_IN_PAYMENT_METHOD = "dine_in_payment_method";
    private static final String KEY_TAKEOUT_PAYMENT_METHOD = "takeout_payment_method";
    private static final String KEY_EARNED_ORDER_COUNT = "earned_order_count";
    private static final String KEY_EARNED_ORDER_FLAG = "earned_order_flag";
    private static final String KEY_TAB_COUNT = "tab_count";
    private static final String KEY_MENU_LOADED = "menu_loaded";
    private static final String KEY_PROMOTION_ID = "promotion_id";
    private static final String KEY_APP_PROMO_ID = "app_promo_id";
    private static final String KEY_USER_PROMOTION_ID = "user_promotion_id";
    private static final String KEY_REDEEM_REWARD_IDS = "redeem_reward_ids";
    private static final String KEY_SELECTED_REWARD_TITLE = "selected_reward_title";
    private static final String KEY_SELECTED_REWARD_DESCRIPTION = "selected_reward_description";
    private static final String KEY_SELECTED_VENUE_ID = "selected_venue_id";
    private static final String KEY_SELECTED_RESTAURANT_NAME = "selected_restaurant_name";
    private static final String KEY_SELECTED_TAB = "selected_tab";
    private static final String KEY_VENUE_STATUS = "venue_status";
    private static final String KEY_NEARBY_QUERY = "nearby_query";
    private static final String KEY_SHOW_GPS_ALERT = "show_gps_alert";

    /**
     * Final and assigned once in the constructor; every helper reads or edits through it.
     */
    private final SharedPreferences prefs;

    public UserSession(Context context) {
        // Using the application context keeps this object from holding on to an Activity, and
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // A missing key gives "", so callers cannot tell a value that was never set from a stored
        // empty one.
        return prefs.getString(key, "");
    }

    private void putString(String key, String value) {
        // A null value is stored as "" here. saveUser, setQuickbloxCredentials and
        // setRestaurantName bypass this helper, and there a null makes the editor remove the key,
        // which still reads back as "".
        prefs.edit().putString(key, value == null ? "" : value).apply();
    }

    private int getInt(String key) {
        // A missing key gives 0, so, for example, getOrderId returns 0 both before any order is
        // saved and after setOrderId(0).
        return prefs.getInt(key, 0);
    }

    private void putInt(String key, int value) {
        // Each put opens its own editor and applies it, so two setter calls are two separate
        // writes, unlike the single edit in saveUser.
        prefs.edit().putInt(key, value).apply();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        // Each caller chooses the default: shouldShowGpsAlert uses true, and every other boolean
        // getter here uses false.
        return prefs.getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void clearSession() {
        // Removes every key in the file, tokens and cart state included. Afterwards strings read
        // "", ints read 0, and shouldShowGpsAlert is true again.
        prefs.edit().clear().apply();
    }

    // Account

    public String getAccessToken() { return getString(KEY_ACCESS_TOKEN); }
    /**
     * getAccessToken and getSessionToken both read the value that setAccessToken writes.
     */
    public void setAccessToken(String value) { putString(KEY_ACCESS_TOKEN, value); }
    /** The stored login token; empty means nobody is logged in. */
    public String getSessionToken() { return getString(KEY_ACCESS_TOKEN); }

    public String getUserId() { return getString(KEY_USER_ID); }
    public void setUserId(String value) { putString(KEY_USER_ID, value); }

    public String getUserStatus() { return getString(KEY_USER_STATUS); }
    public void setUserStatus(String value) { putString(KEY_USER_STATUS, value); }

    /**
     * getName and getUserName read one key, and setName and setUserName write it.
     */
    public String getName() { return getString(KEY_NAME); }
    public void setName(String value) { putString(KEY_NAME, value); }
    public String getUserName() { return getString(KEY_NAME); }
    public void setUserName(String value) { putString(KEY_NAME, value); }

    public String getEmail() { return getString(KEY_EMAIL); }
    public void setEmail(String value) { putString(KEY_EMAIL, value); }
    /**
     * getEmail and getUserEmail read the same key, which saveUser also writes.
     */
    public String getUserEmail() { return getString(KEY_EMAIL); }

    /**
     * Within this class, only saveUser writes this key.
     */
    public String getUserPassword() { return getString(KEY_PASSWORD); }

    public void saveUser(String name, String email, String password) {
        // All three values go in one edit, so they are stored together; a null for any of them
        // removes that key.
        prefs.edit().putString(KEY_NAME, name).putString(KEY_EMAIL, email).putString(KEY_PASSWORD, password).apply();
    }

    /**
     * getMobileNumber reads whatever setPhone or setPhoneNumber wrote last.
     */
    public String getMobileNumber() { return getString(KEY_PHONE); }
    public void setPhone(String value) { putString(KEY_PHONE, value); }
    public void setPhoneNumber(String value) { putString(KEY_PHONE, value); }

    public String getCountryCode() { return getString(KEY_COUNTRY_CODE); }
    /**
     * The country code is kept apart from the phone number, so each has to be set on its own.
     */
    public void setCountryCode(String value) { putString(KEY_COUNTRY_CODE, value); }

    /** The card customer: none sends the order screens to add a card first, as HotelGenericFeedFragment.onContinue does. */
    public String getCustomerId() { return getString(KEY_CUSTOMER_ID); }
    public void setCustomerId(String value) { putString(KEY_CUSTOMER_ID, value); }
    public void setCustId(String value) { putString(KEY_CUSTOMER_ID, value); }

    public String getDeviceToken() { return getString(KEY_DEVICE_TOKEN); }
    public void setDeviceToken(String value) { putString(KEY_DEVICE_TOKEN, value); }

    /**
     * Stored as a boolean under its own key.
     */
    public void setLoggedIn(boolean value) { putBoolean(KEY_LOGGED_IN, value); }

    /**
     * Defaults to true, so the alert keeps showing until setShowGpsAlert(false) is stored.
     */
    public boolean shouldShowGpsAlert() { return getBoolean(KEY_SHOW_GPS_ALERT, true); }
    public void setShowGpsAlert(boolean value) { putBoolean(KEY_SHOW_GPS_ALERT, value); }

    // Chat

    public void setQuickbloxCredentials(String id, String login, String password) {
        // One edit stores the id, login and password together.
        prefs.edit().putString(KEY_CHAT_ID, id).putString(KEY_CHAT_LOGIN, login).putString(KEY_CHAT_PASSWORD, password).apply();
    }

    public void setQuickBloxCredentials(String id, String login, String password) {
        // This only delegates, so both spellings write the same three keys.
        setQuickbloxCredentials(id, login, password);
    }

    public String getChatUserId() { return getString(KEY_CHAT_ID); }
    /**
     * getChatLogin and getChatUsername return the same stored value.
     */
    public String getChatLogin() { return getString(KEY_CHAT_LOGIN); }
    public String getChatUsername() { return getString(KEY_CHAT_LOGIN); }
    public String getChatPassword() { return getString(KEY_CHAT_PASSWORD); }
    /** Login's isMultipleChatUser: the restaurant's chat button opens the dialog list instead of the chat. */
    public boolean isMultipleChatUser() { return getBoolean(KEY_MULTIPLE_CHAT_USER, false); }

    /**
     * isMultipleChatUser stays false until this stores true.
     */
    public void setMultipleChatUser(boolean value) { putBoolean(KEY_MULTIPLE_CHAT_USER, value); }

    /** Title of the chat screen: the restaurant name, or the name of the dialog opened from the list. */
    public String getChatTitle() { return getString(KEY_CHAT_TITLE); }
    /**
     * Shares the chat title key with setRestaurantName, so whichever of the two ran last decides
     * what getChatTitle returns.
     */
    public void setDialogName(String value) { putString(KEY_CHAT_TITLE, value); }

    /**
     * Reads false until setChatPending(true) is stored.
     */
    public boolean isChatPending() { return getBoolean(KEY_CHAT_PENDING, false); }
    public void setChatPending(boolean value) { putBoolean(KEY_CHAT_PENDING, value); }

    /**
     * It returns "" until the key holds a value.
     */
    public String getChatSuffix() { return getString(KEY_CHAT_SUFFIX); }

    // Cards

    public String getCardId() { return getString(KEY_CARD_ID); }
    /**
     * getCardId, getCardToken and getDefaultCardId all return this one stored value.
     */
    public void setCardId(String value) { putString(KEY_CARD_ID, value); }
    public String getCardToken() { return getString(KEY_CARD_ID); }
    public String getDefaultCardId() { return getString(KEY_CARD_ID); }

    public String getCardName() { return getString(KEY_CARD_NAME); }
    public void setCardName(String value) { putString(KEY_CARD_NAME, value); }
    public String getCardType() { return getString(KEY_CARD_TYPE); }
    public void setCardType(String value) { putString(KEY_CARD_TYPE, value); }
    /** The brand and last four digits of the card in use, which checkout reads as its type and name. */
    public void setCardBrand(String value) { putString(KEY_CARD_TYPE, value); }
    /**
     * setCardNumber fills the card-name key, so getCardName returns whatever setCardName or
     * setCardNumber wrote last. setCardBrand and setCardType share the card-type key in the same
     * way.
     */
    public void setCardNumber(String value) { putString(KEY_CARD_NAME, value); }

    // Restaurant, hotel and table

    public String getRestaurantId() { return getString(KEY_RESTAURANT_ID); }
    public void setRestaurantId(String value) { putString(KEY_RESTAURANT_ID, value); }
    /**
     * getVenueId reads the same key that setRestaurantId writes.
     */
    public String getVenueId() { return getString(KEY_RESTAURANT_ID); }

    /** The restaurant name is also the chat title until a dialog is opened from the list. */
    public void setRestaurantName(String value) {
        // One edit sets both keys, so the chat title changes with every restaurant change; a null
        // value removes both keys.
        prefs.edit().putString(KEY_RESTAURANT_NAME, value).putString(KEY_CHAT_TITLE, value).apply();
    }
    /**
     * This delegates, so it updates the chat title too.
     */
    public void setCurrentRestaurant(String value) { setRestaurantName(value); }
    /**
     * All seven getters from here down read the one restaurant-name key.
     */
    public String getRestaurantName() { return getString(KEY_RESTAURANT_NAME); }
    public String getTitle() { return getString(KEY_RESTAURANT_NAME); }
    public String getAppointmentTitle() { return getString(KEY_RESTAURANT_NAME); }
    public String getHeaderTitle() { return getString(KEY_RESTAURANT_NAME); }
    public String getVenueName() { return getString(KEY_RESTAURANT_NAME); }
    public String getTitleText() { return getString(KEY_RESTAURANT_NAME); }
    public String getUserListTitle() { return getString(KEY_RESTAURANT_NAME); }

    /**
     * Kept apart from the qr_code key that setQrCode writes.
     */
    public void setRestaurantQrCode(String value) { putString(KEY_RESTAURANT_QR_CODE, value); }
    public void setRestaurantType(String value) { putString(KEY_RESTAURANT_TYPE, value); }
    public void setOrderingEnabled(boolean value) { putBoolean(KEY_ORDERING_ENABLED, value); }
    public void setVenueStatus(int value) { putInt(KEY_VENUE_STATUS, value); }
    public String getLocationId() { return getString(KEY_LOCATION_ID); }
    public String getNearbyQuery() { return getString(KEY_NEARBY_QUERY); }
    /** A feed deal's code is its promotion id, which the reward detail loads (getPromotionId). */
    public void setDealCode(String value) { putString(KEY_PROMOTION_ID, value); }

    /**
     * Hotel id and hotel code use separate keys, and setHotelName writes a third.
     */
    public String getHotelId() { return getString(KEY_HOTEL_ID); }
    public void setHotelId(String value) { putString(KEY_HOTEL_ID, value); }
    public String getHotelCode() { return getString(KEY_HOTEL_CODE); }
    public void setHotelCode(String value) { putString(KEY_HOTEL_CODE, value); }
    public void setHotelName(String value) { putString(KEY_HOTEL_NAME, value); }
    public String getRoomId() { return getString(KEY_ROOM_ID); }
    public void setRoomId(String value) { putString(KEY_ROOM_ID, value); }
    public void setRoomNumber(String value) { putString(KEY_ROOM_NUMBER, value); }
    /**
     * getHotelRoomNo returns what setRoomNumber stored; the room id uses a separate key.
     */
    public String getHotelRoomNo() { return getString(KEY_ROOM_NUMBER); }
    /** The scanned table id ("0" for bar, room and takeout), as scan_table_id returns it. */
    public String getCheckInId() { return getString(KEY_TABLE_ID); }

    /**
     * getTableId reads the same key as getCheckInId, so setTableId feeds both.
     */
    public String getTableId() { return getString(KEY_TABLE_ID); }
    public void setTableId(String value) { putString(KEY_TABLE_ID, value); }
    public String getTableName() { return getString(KEY_TABLE_NAME); }
    public void setTableName(String value) { putString(KEY_TABLE_NAME, value); }
    public String getTableNumber() { return getString(KEY_TABLE_NUMBER); }
    public void setTableNumber(String value) { putString(KEY_TABLE_NUMBER, value); }
    public String getTableUserId() { return getString(KEY_TABLE_USER_ID); }
    public void setTableScanned(boolean value) { putBoolean(KEY_TABLE_SCANNED, value); }
    /** The scanned QR text, sent again as the table key when the venue is validated. */
    public void setScannedCode(String value) { putString(KEY_SCANNED_CODE, value); }
    public String getTableKey() { return getString(KEY_SCANNED_CODE); }
    /**
     * Kept apart from both the scanned-code key and the restaurant QR key.
     */
    public void setQrCode(String value) { putString(KEY_QR_CODE, value); }
    public void setScanMode(boolean value) { putBoolean(KEY_SCAN_MODE, value); }

    public String getTakeoutId() { return getString(KEY_TAKEOUT_ID); }
    public void setTakeoutId(String value) { putString(KEY_TAKEOUT_ID, value); }
    /**
     * Reads a key kept apart from both the takeout id and the table id.
     */
    public String getTakeoutTableId() { return getString(KEY_TAKEOUT_TABLE_ID); }

    /** setTakeOut is called with the dine-in value (true in the dine-in branches). */
    public void setDineIn(boolean value) { putBoolean(KEY_DINE_IN, value); }
    /**
     * Writes the dine-in key, so setTakeOut(true) and setDineIn(true) store the same thing.
     */
    public void setTakeOut(boolean value) { putBoolean(KEY_DINE_IN, value); }

    // Order and cart

    public int getOrderId() { return getInt(KEY_ORDER_ID); }
    /**
     * getOrderId, getPreOrderId and getTabId share this int key, so after setPreOrderId(42) all
     * three return 42.
     */
    public void setOrderId(int value) { putInt(KEY_ORDER_ID, value); }
    /** The server's open order (login's pre_order_id, my_order's orders_id): the same value as the order id. */
    public int getPreOrderId() { return getInt(KEY_ORDER_ID); }
    public void setPreOrderId(int value) { putInt(KEY_ORDER_ID, value); }
    public boolean isOrderInProgress() { return getBoolean(KEY_ORDER_IN_PROGRESS, false); }
    /**
     * Reads false until set, and again after clearSession.
     */
    public void setOrderInProgress(boolean value) { putBoolean(KEY_ORDER_IN_PROGRESS, value); }

    public void setOrderStatus(int value) { putInt(KEY_ORDER_STATUS, value); }
    /**
     * getTabStatus and getPendingOrderStatus both return what setOrderStatus stored.
     */
    public int getTabStatus() { return getInt(KEY_ORDER_STATUS); }
    public int getPendingOrderStatus() { return getInt(KEY_ORDER_STATUS); }

    public int getOrderItemCount() { return getInt(KEY_ORDER_ITEM_COUNT); }
    public void setOrderItemCount(int value) { putInt(KEY_ORDER_ITEM_COUNT, value); }
    /**
     * Uses a separate key from the order item count.
     */
    public int getPendingItemCount() { return getInt(KEY_PENDING_ITEM_COUNT); }
    public void setPendingItemCount(int value) { putInt(KEY_PENDING_ITEM_COUNT, value); }
    public int getOrderCount() { return getInt(KEY_ORDER_COUNT); }
    /**
     * Order count, mode and type read as ints, and the order type id as a string; each gives its
     * default while unset.
     */
    public int getOrderMode() { return getInt(KEY_ORDER_MODE); }
    public int getOrderType() { return getInt(KEY_ORDER_TYPE); }
    public String getOrderTypeId() { return getString(KEY_ORDER_TYPE_ID); }
    public void setOrderTotal(int value) { putInt(KEY_ORDER_TOTAL, value); }
    /**
     * Note and code are plain strings, and a null becomes "" through putString.
     */
    public void setOrderNote(String value) { putString(KEY_ORDER_NOTE, value); }
    public void setOrderCode(String value) { putString(KEY_ORDER_CODE, value); }

    public void setEarnedOrderCount(int value) { putInt(KEY_EARNED_ORDER_COUNT, value); }
    /**
     * The takeout and dine-in getters both read the earned order count, so they always agree; the
     * two flag getters below share one key in the same way.
     */
    public int getTakeoutOrderCount() { return getInt(KEY_EARNED_ORDER_COUNT); }
    public int getDineInOrderCount() { return getInt(KEY_EARNED_ORDER_COUNT); }
    public void setEarnedOrderFlag(int value) { putInt(KEY_EARNED_ORDER_FLAG, value); }
    public int getTakeoutCartFlag() { return getInt(KEY_EARNED_ORDER_FLAG); }
    public int getDineInCartFlag() { return getInt(KEY_EARNED_ORDER_FLAG); }

    /**
     * An int key, separate from the takeout cart id.
     */
    public int getCartId() { return getInt(KEY_CART_ID); }
    public void setCartId(int value) { putInt(KEY_CART_ID, value); }
    public int getCartCount() { return getInt(KEY_CART_COUNT); }
    /**
     * setCartCount and setDineInCartCount write the same key.
     */
    public void setCartCount(int value) { putInt(KEY_CART_COUNT, value); }
    public int getCartTotal() { return getInt(KEY_CART_TOTAL); }
    public void setCartTotal(int value) { putInt(KEY_CART_TOTAL, value); }
    /**
     * The takeout cart id, takeout cart count and takeout count each use their own key.
     */
    public int getTakeoutCartId() { return getInt(KEY_TAKEOUT_CART_ID); }
    public void setTakeoutCartId(int value) { putInt(KEY_TAKEOUT_CART_ID, value); }
    public int getTakeoutCartCount() { return getInt(KEY_TAKEOUT_CART_COUNT); }
    public void setTakeoutCartCount(int value) { putInt(KEY_TAKEOUT_CART_COUNT, value); }
    public int getTakeoutCount() { return getInt(KEY_TAKEOUT_COUNT); }
    public void setTakeoutCount(int value) { putInt(KEY_TAKEOUT_COUNT, value); }
    /** The dine-in count is the cart count that the My Cart badge shows. */
    public int getDineInCartCount() { return getInt(KEY_CART_COUNT); }
    public void setDineInCartCount(int value) { putInt(KEY_CART_COUNT, value); }
    /**
     * The dine-in total has its own key, apart from the cart total.
     */
    public int getDineInTotal() { return getInt(KEY_DINE_IN_TOTAL); }
    public void setDineInTotal(int value) { putInt(KEY_DINE_IN_TOTAL, value); }
    public int getDineInPaymentMethod() { return getInt(KEY_DINE_IN_PAYMENT_METHOD); }
    public int getTakeoutPaymentMethod() { return getInt(KEY_TAKEOUT_PAYMENT_METHOD); }
    /** The open tab is the order that ws/my_order opened (orders_id). */
    public int getTabId() { return getInt(KEY_ORDER_ID); }
    /**
     * The tab count has its own key, unlike getTabId.
     */
    public int getTabCount() { return getInt(KEY_TAB_COUNT); }
    public void setTabCount(int value) { putInt(KEY_TAB_COUNT, value); }
    /**
     * Defaults to false, so a fresh or cleared session reports the menu as not loaded.
     */
    public boolean isMenuLoaded() { return getBoolean(KEY_MENU_LOADED, false); }
    public void setMenuLoaded(boolean value) { putBoolean(KEY_MENU_LOADED, value); }
    public void setSelectedTab(String value) { putString(KEY_SELECTED_TAB, value); }

    // Promotions and rewards

    /** The promotion whose detail is loaded: the reward picked in a list, or the cart promotion. */
    public String getPromotionId() { return getString(KEY_PROMOTION_ID); }
    /**
     * setPromotionId, setSelectedRewardId, setSelectedId and setDealCode all write the one key
     * that getPromotionId and getRestaurantPromotionId read. For example, setSelectedRewardId("7")
     * makes getRestaurantPromotionId return "7".
     */
    public void setPromotionId(String value) { putString(KEY_PROMOTION_ID, value); }
    public void setSelectedRewardId(String value) { putString(KEY_PROMOTION_ID, value); }
    public void setSelectedId(String value) { putString(KEY_PROMOTION_ID, value); }

    /**
     * The app promo id and the user promotion id each have their own key, apart from the promotion
     * id.
     */
    public String getAppPromoId() { return getString(KEY_APP_PROMO_ID); }
    public String getUserPromotionId() { return getString(KEY_USER_PROMOTION_ID); }
    /** The restaurant promotion the detail screen saves: the one it shows. */
    public String getRestaurantPromotionId() { return getString(KEY_PROMOTION_ID); }
    /**
     * The reward ids are kept as one string, in whatever format the caller passes.
     */
    public void setRedeemRewardIds(String value) { putString(KEY_REDEEM_REWARD_IDS, value); }
    /**
     * Title and description use separate keys, so each has to be set on its own.
     */
    public void setSelectedRewardTitle(String value) { putString(KEY_SELECTED_REWARD_TITLE, value); }
    public void setSelectedRewardDescription(String value) { putString(KEY_SELECTED_REWARD_DESCRIPTION, value); }
    public void setSelectedVenueId(String value) { putString(KEY_SELECTED_VENUE_ID, value); }
    public String getSelectedRestaurantName() { return getString(KEY_SELECTED_RESTAURANT_NAME); }
    /**
     * Uses its own key, so setRestaurantName does not change it, and clearSession empties it too.
     */
    public void setSelectedRestaurantName(String value) { putString(KEY_SELECTED_RESTAURANT_NAME, value); }
}
