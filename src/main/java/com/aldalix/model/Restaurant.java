/*
 * Holds a restaurant's profile: its identity and QuickBlox id, contact details and address,
 * coordinates, descriptive texts such as ambience and attire, the server's current time and day,
 * open and takeout status texts, and four service flags. Text fields default to empty strings and
 * flags default to false. Setters often store under a field with a different name, and many
 * getters are aliases for one field, so one value can be read through several methods.
 */
package com.aldalix.model;

public class Restaurant {

    private String quickBloxId = "";
    private String name = "";
    private String logo = "";
    private String website = "";
    private String ambience = "";
    private String attire = "";
    private String parking = "";
    private String street = "";
    private String city = "";
    private String qrCode = "";
    private String zipCode = "";
    private String about = "";
    private String imageUrl = "";
    private String popularNight = "";
    private String state = "";
    private String country = "";
    private String countryCode = "";
    /**
     * The coordinates stay as strings; parsing them to numbers is left to callers.
     */
    private String latitude = "";
    private String longitude = "";
    private String phone = "";
    private String rating = "";
    private String fav = "";
    private String rewardStore = "";
    private String currentTime = "";
    private String currentDay = "";
    private String takeoutStatus = "";
    private String openStatus = "";
    private boolean takeoutOn;
    private boolean appointmentOn;
    private boolean chatOn;
    private boolean dineInOn;
    private String typeIds = "";

    public void setQuickBloxId(String quickBloxId) {
        this.quickBloxId = quickBloxId;
    }

    public String getQuickBloxId() {
        return quickBloxId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWebsite() {
        return website;
    }

    public void setAmbience(String ambience) {
        this.ambience = ambience;
    }

    public String getAmbience() {
        return ambience;
    }

    /**
     * The attire id is stored as attire, so getAttire returns the id text as set.
     */
    public void setAttireId(String attireId) {
        this.attire = attireId;
    }

    public String getAttire() {
        return attire;
    }

    /**
     * Likewise, the parking type id is what getParking returns.
     */
    public void setParkingTypeId(String parkingTypeId) {
        this.parking = parkingTypeId;
    }

    public String getParking() {
        return parking;
    }

    /**
     * The address goes into street and is read back by getStreet.
     */
    public void setAddress(String address) {
        this.street = address;
    }

    public String getStreet() {
        return street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    /**
     * The generic QR code string is what getQrCode returns.
     */
    public void setGenericQrCode(String genericQrCode) {
        this.qrCode = genericQrCode;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setZipcode(String zipcode) {
        this.zipCode = zipcode;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * The about-us text is returned by both getAbout and getDescription.
     */
    public void setAboutUs(String aboutUs) {
        this.about = aboutUs;
    }

    public String getAbout() {
        return about;
    }

    public String getDescription() {
        return about;
    }

    public void setImage(String image) {
        this.imageUrl = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPopularNights(String popularNights) {
        this.popularNight = popularNights;
    }

    public String getPopularNight() {
        return popularNight;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setContactNumber(String contactNumber) {
        this.phone = contactNumber;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Average checks are kept in rating, so getRating returns this string.
     */
    public void setAverageChecks(String averageChecks) {
        this.rating = averageChecks;
    }

    public String getRating() {
        return rating;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    /** The profile's is_fav: "Yes" when the user has this restaurant among the favourites. */
    public boolean isFav() {
        // The comparison ignores case, so "yes" or "YES" also give true, while the empty default
        // or any other text gives false. fav must not be null, because equalsIgnoreCase is called
        // on it.
        return fav.equalsIgnoreCase("Yes");
    }

    public void setRewardStore(String rewardStore) {
        this.rewardStore = rewardStore;
    }

    /**
     * getRewardStoreText and getRewardStoreCount return the same stored string, so a caller that
     * wants a count must parse it.
     */
    public String getRewardStoreText() {
        return rewardStore;
    }

    public String getRewardStoreCount() {
        return rewardStore;
    }

    /**
     * The server's current time and day are stored as given and returned by getCurrentTime and
     * getCurrentDay.
     */
    public void setServerCurrentTime(String serverCurrentTime) {
        this.currentTime = serverCurrentTime;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setServerCurrentDay(String serverCurrentDay) {
        this.currentDay = serverCurrentDay;
    }

    public String getCurrentDay() {
        return currentDay;
    }

    /**
     * The restaurant type status is stored as the takeout status that getTakeoutStatus returns.
     */
    public void setRestaurantTypeStatus(String restaurantTypeStatus) {
        this.takeoutStatus = restaurantTypeStatus;
    }

    public String getTakeoutStatus() {
        return takeoutStatus;
    }

    /**
     * The restaurant status can be read through both getOpenStatus and getDineInStatus.
     */
    public void setRestaurantStatus(String restaurantStatus) {
        this.openStatus = restaurantStatus;
    }

    public String getOpenStatus() {
        return openStatus;
    }

    public String getDineInStatus() {
        return openStatus;
    }

    public void setTakeoutOn(boolean takeoutOn) {
        this.takeoutOn = takeoutOn;
    }

    /**
     * canOrderTakeout, isTakeoutEnabled and isOpenForOrders all return takeoutOn, so they always
     * agree.
     */
    public boolean canOrderTakeout() {
        return takeoutOn;
    }

    public boolean isTakeoutEnabled() {
        return takeoutOn;
    }

    public boolean isOpenForOrders() {
        return takeoutOn;
    }

    public void setAppointmentOn(boolean appointmentOn) {
        this.appointmentOn = appointmentOn;
    }

    /**
     * canAppointment, hasChat and canDineIn each return only their own flag; none of them looks at
     * the status strings.
     */
    public boolean canAppointment() {
        return appointmentOn;
    }

    public void setChatOn(boolean chatOn) {
        this.chatOn = chatOn;
    }

    public boolean hasChat() {
        return chatOn;
    }

    public void setDineInOn(boolean dineInOn) {
        this.dineInOn = dineInOn;
    }

    public boolean canDineIn() {
        return dineInOn;
    }

    /**
     * The type ids are kept as one raw string, not split into a list.
     */
    public void setTypeIds(String typeIds) {
        this.typeIds = typeIds;
    }
}
