/*
 * Fetches the profile of the restaurant held in the user session and turns the JSON reply into a
 * Restaurant model, photo and amenity lists, and three weekly opening-hour lists for working, bar
 * and takeout times. fetchProfile copies the user and restaurant ids from UserSession into fields,
 * buildUrl reads those fields, and parseProfile fills the model and lists that the getters return.
 * parseWeekHours walks the days Monday to Sunday and calls parseHours for each time range. The
 * model and list getters return null until a reply with success 1 has been parsed, and they keep
 * values from an earlier fetch when a later one fails.
 */
package com.aldalix.network;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantProfile {

    private String message = "";
    private final String tag = this.getClass().getSimpleName();

    private int success;

    /**
     * Set by fetchProfile just before buildUrl reads them. Until then both are "", so buildUrl
     * relies on fetchProfile having run first.
     */
    private String restaurantId = "";
    private String userId = "";

    private com.aldalix.model.Restaurant restaurant;

    private Context context;

    /**
     * Each successful parse replaces these with new lists. A caller holding a list from an earlier
     * fetch keeps the old contents.
     */
    private ArrayList<com.aldalix.model.Photo> restaurantImages;
    private ArrayList<com.aldalix.model.Amenity> amenities;
    private ArrayList<com.aldalix.model.OpeningHour> workingHours;
    private ArrayList<com.aldalix.model.OpeningHour> takeoutHours;
    private ArrayList<com.aldalix.model.OpeningHour> barHours;
    /**
     * Working variables for the loops in parseProfile; after a parse they only hold the last photo
     * and amenity built.
     */
    private com.aldalix.model.Photo currentImage;
    private com.aldalix.model.Amenity currentAmenity;

    private com.aldalix.util.UserSession session;

    public RestaurantProfile(Context c) {
        this.context = c;
    }

    /**
     * Method to parse restaurant hour
     * @param hours JSONObject representing hour
     * @return OpeningHour
     */
    private com.aldalix.model.OpeningHour parseHours(JSONObject hours) {
        // Missing keys become empty strings through optString, so an entry is always produced,
        // even from an empty object.
        com.aldalix.model.OpeningHour hour = new com.aldalix.model.OpeningHour();

        hour.setHoursType(hours.optString("restaurant_hours_type"));
        hour.setDay(hours.optString("day"));
        hour.setStartTime(hours.optString("start_time"));
        hour.setEndTime(hours.optString("end_time"));
        hour.setStatus(hours.optString("status"));

        return hour;
    }

    /**
     * Method to parse Restaurant profile data
     * @param response JSON data returned from web service
     */
    private void parseProfile(String response) {

        // jsonObject first holds the whole reply and is later reused for the takeout block.
        JSONObject settings, data, restaurants, jsonObject, workingJson, barJson;
        JSONArray jsonArray;

        String typeIds;

        ArrayList<String> nightIds = new ArrayList<>();

        // A null or blank reply skips all parsing and keeps success, message, the model and every
        // list from before.
        if (response != null && response.trim().length() > 0) {
            try {
                jsonObject = new JSONObject(response);
                settings = jsonObject.optJSONObject("settings");
                success = Integer.parseInt(settings.optString("success"));
                message = settings.optString("message");

                // The data block is read only when success is 1. Any other code updates success
                // and message but leaves the model and lists as they were.
                if (success == 1) {
                    data = jsonObject.optJSONObject("data");
                    // Only the first element of get_restaurant_details describes the restaurant;
                    // any further elements are ignored.
                    restaurants = data.optJSONArray("get_restaurant_details").optJSONObject(0);

                    workingJson = data.optJSONObject("working");

                    barJson = data.optJSONObject("bar");

                    // The root object is no longer needed once settings and data have been read,
                    // so its variable is reused for the takeout block that is handed to
                    // parseWeekHours below.
                    jsonObject = data.optJSONObject("takeout");

                    restaurant = new com.aldalix.model.Restaurant();

                    restaurant.setName(restaurants.optString("restaurant_name"));
                    restaurant.setLogo(restaurants.optString("logo"));
                    restaurant.setWebsite(restaurants.optString("website"));
                    restaurant.setAmbience(restaurants.optString("ambience"));
                    restaurant.setAttireId(restaurants.optString("attiremaster_id"));
                    restaurant.setParkingTypeId(restaurants.optString("parkingtypemaster_id"));
                    restaurant.setAddress(restaurants.optString("address"));
                    restaurant.setCity(restaurants.optString("city"));
                    restaurant.setGenericQrCode(restaurants.optString("restaurant_generic_qrcode"));
                    restaurant.setZipcode(restaurants.optString("zipcode"));
                    restaurant.setAboutUs(restaurants.optString("about_us"));
                    restaurant.setImage(restaurants.optString("r2_image"));
                    restaurant.setPopularNights(restaurants.optString("r_popular_nights"));
                    restaurant.setState(restaurants.optString("state"));
                    restaurant.setCountry(restaurants.optString("country"));
                    restaurant.setLatitude(restaurants.optString("latitude"));
                    restaurant.setLongitude(restaurants.optString("longitude"));
                    restaurant.setContactNumber(restaurants.optString("profile_contact_no"));
                    restaurant.setAverageChecks(restaurants.optString("average_checks"));
                    restaurant.setFav(restaurants.optString("is_fav"));
                    restaurant.setRewardStore(restaurants.optString("reward_store"));
                    restaurant.setServerCurrentTime(restaurants.optString("server_current_time"));
                    restaurant.setRestaurantTypeStatus(restaurants.optString("restaurant_type_status"));
                    restaurant.setRestaurantStatus(restaurants.optString("restaurant_status"));
                    // Each of these flags is true only for "Yes" in any letter case. A missing key
                    // gives "" from optString and so false.
                    restaurant.setTakeoutOn(restaurants.optString("takeout_on").equalsIgnoreCase("Yes"));
                    restaurant.setServerCurrentDay(restaurants.optString("server_current_day"));
                    restaurant.setAppointmentOn(restaurants.optString("isAppointment_on").equalsIgnoreCase("Yes"));
                    restaurant.setChatOn(restaurants.optString("isChat_on").equalsIgnoreCase("Yes"));
                    restaurant.setDineInOn(restaurants.optString("isDinein_on").equalsIgnoreCase("Yes"));
                    restaurant.setQuickBloxId(restaurants.optString("quickBloxID"));

                    // join the cuisine type, restaurant type and night life type ids
                    typeIds = "";

                    // Empty cuisine and restaurant type ids are skipped along with their comma.
                    // Example: cuisine "3", restaurant type "" and night life "12" first give
                    // "3,", then skip the empty id, then give "3,12". The night life id is always
                    // appended last, with no comma after it.
                    if (restaurants.optString("cuisine_type_id").length() != 0) {
                        typeIds += restaurants.optString("cuisine_type_id") + ",";
                    }

                    if (restaurants.optString("restaurant_type_id").length() != 0) {
                        typeIds += restaurants.optString("restaurant_type_id") + ",";
                    }

                    typeIds += restaurants.optString("night_life_type_id");

                    restaurant.setCountryCode(restaurants.optString("country_code"));
                    restaurant.setTypeIds(typeIds);

                    jsonArray = data.optJSONArray("get_rest_images");
                    restaurantImages = new ArrayList<>();

                    // One Photo is made for each array element, in the order the server sent them.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.optJSONObject(i);

                        currentImage = new com.aldalix.model.Photo();
                        currentImage.setImage(item.optString("image"));

                        restaurantImages.add(currentImage);
                    }

                    jsonArray = data.optJSONArray("get_amenities");
                    amenities = new ArrayList<>();

                    // One Amenity is made for each element, taking its image and name keys.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.optJSONObject(i);

                        currentAmenity = new com.aldalix.model.Amenity();
                        currentAmenity.setImage(item.optString("a_image"));
                        currentAmenity.setName(item.optString("a_amenitites"));

                        amenities.add(currentAmenity);
                    }

                    // The has checks keep parseWeekHours from being called for an absent block.
                    // When a block is absent, its list is not recreated and keeps any earlier
                    // value, which is null on the first fetch.
                    if (data.has("working")) {
                        workingHours = new ArrayList<>();
                        workingHours.clear();
                        parseWeekHours(workingHours, workingJson);
                    }

                    if (data.has("bar")) {
                        barHours = new ArrayList<>();
                        barHours.clear();
                        parseWeekHours(barHours, barJson);
                    }

                    if (data.has("takeout")) {
                        takeoutHours = new ArrayList<>();
                        takeoutHours.clear();
                        parseWeekHours(takeoutHours, jsonObject);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    // a day whose hours cannot be read is added as closed
    private void parseWeekHours(ArrayList<com.aldalix.model.OpeningHour> weekHours, JSONObject daysJson) {
        // Days are appended in order, Monday to Sunday. Each day has its own try, so one
        // unreadable day does not stop the ones after it. If daysJson itself is null, for example
        // because the block was not an object, every day fails and seven closed entries are added.
        JSONArray jsonArray;

        try {
            // A missing day key makes optJSONArray return null and length() throw, which sends
            // control to the catch. An empty array adds nothing, so that day is then absent from
            // the list entirely.
            jsonArray = daysJson.optJSONArray("get_monday");

            if (jsonArray.length() != 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    // If one range in the day fails partway, for example a non-object element, the
                    // ranges already added stay and a closed entry for the same day follows them.
                    weekHours.add(parseHours(jsonArray.optJSONObject(j)));
                }
            }
        } catch (Exception e) {
            // The closed entry sets only the day, an empty hours type and "Closed" as the start
            // time. End time and status are not set.
            com.aldalix.model.OpeningHour closedHour = new com.aldalix.model.OpeningHour();
            closedHour.setDay("Monday");
            closedHour.setHoursType("");
            closedHour.setStartTime("Closed");
            weekHours.add(closedHour);
        }

        try {
            jsonArray = daysJson.optJSONArray("get_tuesday");

            if (jsonArray.length() != 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    weekHours.add(parseHours(jsonArray.optJSONObject(j)));
                }
            }
        } catch (Exception e) {
            com.aldalix.model.OpeningHour closedHour = new com.aldalix.model.OpeningHour();
            closedHour.setDay("Tuesday");
            closedHour.setHoursType("");
            closedHour.setStartTime("Closed");
            weekHours.add(closedHour);
        }

        try {
            jsonArray = daysJson.optJSONArray("get_wednesday");

            if (jsonArray.length() != 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    weekHours.add(parseHours(jsonArray.optJSONObject(j)));
                }
            }
        } catch (Exception e) {
            com.aldalix.model.OpeningHour closedHour = new com.aldalix.model.OpeningHour();
            closedHour.setDay("Wednesday");
            closedHour.setHoursType("");
            closedHour.setStartTime("Closed");
            weekHours.add(closedHour);
        }

        try {
            jsonArray = daysJson.optJSONArray("get_thursday");

            if (jsonArray.length() != 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    weekHours.add(parseHours(jsonArray.optJSONObject(j)));
                }
            }
        } catch (Exception e) {
            com.aldalix.model.OpeningHour closedHour = new com.aldalix.model.OpeningHour();
            closedHour.setDay("Thursday");
            closedHour.setHoursType("");
            closedHour.setStartTime("Closed");
            weekHours.add(closedHour);
        }

        try {
            jsonArray = daysJson.optJSONArray("get_friday");

            if (jsonArray.length() != 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    weekHours.add(parseHours(jsonArray.optJSONObject(j)));
                }
            }
        } catch (Exception e) {
            com.aldalix.model.OpeningHour closedHour = new com.aldalix.model.OpeningHour();
            closedHour.setDay("Friday");
            closedHour.setHoursType("");
            closedHour.setStartTime("Closed");
            weekHours.add(closedHour);
        }

        try {
            jsonArray = daysJson.optJSONArray("get_saturday");

            if (jsonArray.length() != 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    weekHours.add(parseHours(jsonArray.optJSONObject(j)));
                }
            }
        } catch (Exception e) {
            com.aldalix.model.OpeningHour closedHour = new com.aldalix.model.OpeningHour();
            closedHour.setDay("Saturday");
            closedHour.setHoursType("");
            closedHour.setStartTime("Closed");
            weekHours.add(closedHour);
        }

        try {
            // Sunday is appended last. A week with one range per day therefore yields seven items,
            // index 0 for Monday and index 6 for Sunday.
            jsonArray = daysJson.optJSONArray("get_sunday");
            if (jsonArray.length() != 0) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    weekHours.add(parseHours(jsonArray.optJSONObject(j)));
                }
            }
        } catch (Exception e) {
            com.aldalix.model.OpeningHour closedHour = new com.aldalix.model.OpeningHour();
            closedHour.setDay("Sunday");
            closedHour.setHoursType("");
            closedHour.setStartTime("Closed");
            weekHours.add(closedHour);
        }
    }

    /**
     * Reads the userId and restaurantId fields rather than the session, so it uses whatever
     * fetchProfile last copied into them.
     */
    private String buildUrl(String url) {
        StringBuilder urlString = new StringBuilder(url);
        urlString.append("?");

        urlString.append("&");
        urlString.append("user_id");
        urlString.append("=");
        urlString.append(userId);
        urlString.append("&");
        urlString.append("restaurant_id");
        urlString.append("=");
        urlString.append(restaurantId);

        return urlString.toString();
    }

    /**
     * Returns null before the first successful parse. After a failed fetch it returns the model
     * from the last successful one.
     */
    public com.aldalix.model.Restaurant getRestaurant() {
        return this.restaurant;
    }

    public ArrayList<com.aldalix.model.OpeningHour> getBarHours() {
        return barHours;
    }

    public ArrayList<com.aldalix.model.Amenity> getAmenities() {
        return amenities;
    }

    public ArrayList<com.aldalix.model.OpeningHour> getWorkingHours() {
        return workingHours;
    }

    public ArrayList<com.aldalix.model.OpeningHour> getTakeoutHours() {
        return takeoutHours;
    }


    public ArrayList<com.aldalix.model.Photo> getRestaurantImages() {
        return restaurantImages;
    }

    public String getMessage() {
        return message;
    }


    public int getSuccess() {
        return success;
    }


    /**
     * The session is kept in a field, and the ids are copied before the URL is built so that
     * buildUrl sees the current session values.
     */
    public void fetchProfile() {
        HttpClient httpClient;

        session = new com.aldalix.util.UserSession(context);

        restaurantId = session.getRestaurantId();
        userId = session.getUserId();

        String response;

        httpClient = new HttpClient();

        response = httpClient.get(context, buildUrl("https://api.example/webservice/get_restaurant_profile_user"));

        parseProfile(response);
    }
}
