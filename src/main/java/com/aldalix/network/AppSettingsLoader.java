/*
 * Downloads the app-wide settings record and stores it on the application object so other screens
 * can read it. fetchSettings makes a blocking GET through HttpClient, which adds device and
 * access-token parameters. parseResponse then reads the "settings" envelope into status and
 * message. When the status is 1, it maps the first element of "data" into an AppSettings. Because
 * the call is synchronous, fetchSettings has to run off the main thread, where Android rejects
 * network I/O.
 */
package com.aldalix.network;

import android.content.Context;

import com.aldalix.AldaLixApplication;
import com.aldalix.model.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsLoader {
    private final String tag = getClass().getSimpleName();
    private Context context;
    /**
     * Starts empty and keeps its last value when a response cannot be parsed.
     */
    private String message = "";
    /**
     * The server's "success" flag. It is 0 until a response parses, and only the value 1 makes the
     * data block get read.
     */
    private int status;

    public AppSettingsLoader(Context context) {
        this.context = context;
    }

    /**
     * Does nothing on a null or blank body. The expected shape is
     * {"settings":{"success":..,"message":..},"data":[{...}]}. A JSONException, such as one from a
     * missing "settings" object, is printed and leaves the fields unchanged.
     */
    private void parseResponse(String json) {
        if (json != null && json.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject settings = jsonObject.getJSONObject("settings");
                // The flag arrives as a JSON string such as "1" and is converted with
                // Integer.parseInt before the comparison below.
                status = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");
                AldaLixApplication application;
                if (status == 1) {

                    // Only the first element of the data array is read. Any further elements are
                    // ignored.
                    JSONObject object = jsonObject.optJSONArray("data").getJSONObject(0);

                    // Every text setting is copied with optString, so a key the server leaves out
                    // becomes an empty string rather than an error.
                    AppSettings appSettings = new AppSettings();
                    appSettings.setMenuTermsConditionUrl(object.optString("menu_terms_condition_url"));
                    appSettings.setAppName(object.optString("app_name"));
                    appSettings.setIntroductionScreen1Title(object.optString("app_introduction_screen1_title"));
                    appSettings.setIntroductionScreen2Title(object.optString("app_introduction_screen2_title"));
                    appSettings.setIntroductionScreen3Title(object.optString("app_introduction_screen3_title"));
                    appSettings.setIntroductionScreen4Title(object.optString("app_introduction_screen4_title"));
                    appSettings.setIntroductionScreen1Subtitle(object.optString("app_introduction_content_screen1_subtitle"));
                    appSettings.setIntroductionScreen2Subtitle(object.optString("app_introduction_content_screen2_subtitle"));
                    appSettings.setIntroductionScreen3Subtitle(object.optString("app_introduction_content_screen3_subtitle"));
                    appSettings.setIntroductionScreen4Subtitle(object.optString("app_introduction_content_screen4_subtitle"));
                    // Flag settings arrive as text. Only a case-insensitive "Yes" maps to true, so
                    // "yes" and "YES" give true, while "No", "1" or a missing key give false. The
                    // same rule applies to every equalsIgnoreCase("Yes") below.
                    appSettings.setFeedToDetailTabReplaced(object.optString("app_feedscreen_to_detailscreen_tab_replaced").equalsIgnoreCase("Yes"));
                    appSettings.setFacebookLink(object.optString("app_facebook_link"));
                    appSettings.setTwitterLink(object.optString("app_twitter_link"));
                    appSettings.setShareLink(object.optString("app_share_link"));
                    appSettings.setPlayStoreRatingLink(object.optString("app_rating_link_playstore"));
                    appSettings.setPrivacyPolicyUrl(object.optString("app_privacypolicy_url"));
                    appSettings.setLegalTermsUrl(object.optString("app_legal_terms_url"));
                    appSettings.setAboutUsUrl(object.optString("app_aboutus_url"));
                    appSettings.setWebsiteUrl(object.optString("app_website_url"));
                    appSettings.setPushNotificationEnabled(object.optString("app_push_notification").equalsIgnoreCase("Yes"));
                    appSettings.setTaxFeePopupText(object.optString("app_tax_fee_popup_text"));
                    appSettings.setDisplayFacebookIcon(object.optString("app_mescreen_display_facebook_icon").equalsIgnoreCase("Yes"));
                    appSettings.setDisplayTwitterIcon(object.optString("app_mescreen_display_twitter_icon").equalsIgnoreCase("Yes"));
                    appSettings.setDisplayShareIcon(object.optString("app_mescreen_display_share_icon").equalsIgnoreCase("Yes"));
                    appSettings.setOrderTakeoutText(object.optString("app_restaurantdetail_order_takeout_text"));
                    appSettings.setOrderDineInText(object.optString("app_restaurantdetail_order_dinein_text"));
                    appSettings.setOrderAppointmentText(object.optString("app_restaurantdetail_order_appointment_text"));
                    appSettings.setRestaurantDetailChatText(object.optString("app_restaurant_detail_chat_text"));
                    appSettings.setRestaurantDetailsAboutUs(object.optString("app_restaurant_details_about_us"));
                    appSettings.setDisplayTakeoutButton(object.optString("app_display_takeout_button_restaurantdetail").equalsIgnoreCase("Yes"));
                    appSettings.setRewardStoreText(object.optString("app_restaurantdetail_reward_store_text"));
                    appSettings.setDisplayDineInButton(object.optString("app_display_dinein_button_restaurantdetail").equalsIgnoreCase("Yes"));
                    appSettings.setDisplayAppointmentButton(object.optString("app_display_appointment_button_restaurantdetail").equalsIgnoreCase("Yes"));
                    appSettings.setDisplayRewardStoreButton(object.optString("app_display_reward_store_button_restaurantdetail").equalsIgnoreCase("Yes"));
                    appSettings.setDisplayChatButton(object.optString("app_restaurant_display_chat_button").equalsIgnoreCase("Yes"));
                    appSettings.setIntroductionInitialTitle(object.optString("app_introduction_initial_title"));

                    appSettings.setMenuReplaceText(object.optString("menu_replace_text_in_restaurant_details"));

                    appSettings.setIconValues(object.optString("icon_values_for_restaurant_details"));
                    appSettings.setAttireDisplayText(object.optString("attire_display_text"));
                    appSettings.setAttireValue(object.optString("vattire_value"));
                    appSettings.setPopularNightsDisplayText(object.optString("popular_nights_display_text"));
                    appSettings.setPopularNightsValue(object.optString("popular_nights_value"));
                    appSettings.setAmbianceDisplayText(object.optString("ambiance_display_text"));
                    appSettings.setAmbianceValue(object.optString("ambiance_value"));
                    appSettings.setParkingValue(object.optString("parking_value"));
                    appSettings.setParkingDisplayText(object.optString("parking_display_text"));
                    appSettings.setAttireDisplayed(object.optString("is_attire_display").equalsIgnoreCase("Yes"));
                    appSettings.setPopularNightsDisplayed(object.optString("is_popular_nights_display").equalsIgnoreCase("Yes"));
                    appSettings.setAmbianceDisplayed(object.optString("is_ambiance_display").equalsIgnoreCase("Yes"));
                    appSettings.setParkingDisplayed(object.optString("is_parking_display").equalsIgnoreCase("Yes"));

                    // The settings reach the rest of the app only here, after every field is
                    // filled. A failed reply or one with status other than 1 leaves any previously
                    // stored AppSettings in place.
                    application = (AldaLixApplication) this.context.getApplicationContext();
                    application.setAppSettings(appSettings);


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns only after the GET and parsing finish. On a network exception HttpClient returns its
     * error JSON, which lacks "settings", so nothing is stored.
     */
    public void fetchSettings() {
        HttpClient httpClient = new HttpClient();
        String response = httpClient.get(this.context, "https://api.example/webservice/get_white_label_listing");
        parseResponse(response);
    }
}
