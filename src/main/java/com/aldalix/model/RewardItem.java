/*
 * Plain holder for one reward or promotion row, filled field by field through setters and read
 * back through a few getters. Every field is a String that starts as "", so an unset value reads
 * as "", while a setter given null stores null. Several setters are named differently from the
 * field they fill, so follow the setter to find which getter returns the value. Only title,
 * description, the two dates, alternatePromotionType, venueId, imageUrl, rewardId and
 * promotionType have getters.
 */
package com.aldalix.model;

public class RewardItem {

    private String id = "";
    private String userId = "";
    private String rewardId = "";
    private String userStatus = "";
    private String promotionStatus = "";
    private String title = "";
    private String description = "";
    private String validFrom = "";
    private String validTo = "";
    private String restaurantName = "";
    private String ownerName = "";
    private String city = "";
    private String address = "";
    private String stateId = "";
    private String countryId = "";
    private String zipcode = "";
    private String distance = "";
    private String restaurantStatus = "";
    private String averageCheckId = "";
    private String averageCheck = "";
    private String alternatePromotionType = "";
    private String venueId = "";
    private String imageUrl = "";
    private String restaurantType = "";
    private String cuisineType = "";
    private String nightlifeType = "";
    private String promotionType = "";
    private String promotionTypeId = "";
    private String allType = "";
    private String redeemLimit = "";

    public void setUserPromotionId(String userPromotionId) {
        this.id = userPromotionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The restaurant promotion id is stored in rewardId, so getRewardId returns the value given
     * here.
     */
    public void setRestaurantPromotionId(String restaurantPromotionId) {
        this.rewardId = restaurantPromotionId;
    }

    public String getRewardId() {
        return rewardId;
    }

    /**
     * Setters store the value as given, with no trimming or checks, and the latest call wins;
     * userStatus and promotionStatus are separate fields.
     */
    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public void setPromotionStatus(String promotionStatus) {
        this.promotionStatus = promotionStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * setStartDate and setEndDate fill validFrom and validTo, which getValidFrom and getValidTo
     * return; the dates stay as the given text and are never parsed.
     */
    public void setStartDate(String startDate) {
        this.validFrom = startDate;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setEndDate(String endDate) {
        this.validTo = endDate;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setRestaurantStatus(String restaurantStatus) {
        this.restaurantStatus = restaurantStatus;
    }

    public void setAverageCheckId(String averageCheckId) {
        this.averageCheckId = averageCheckId;
    }

    public void setAverageCheck(String averageCheck) {
        this.averageCheck = averageCheck;
    }

    /**
     * setType fills alternatePromotionType, which is a separate field from promotionType; each has
     * its own setter and its own getter.
     */
    public void setType(String type) {
        this.alternatePromotionType = type;
    }

    public String getAlternatePromotionType() {
        return alternatePromotionType;
    }

    /**
     * The restaurant id is kept as venueId, so getVenueId returns what setRestaurantId stored.
     */
    public void setRestaurantId(String restaurantId) {
        this.venueId = restaurantId;
    }

    public String getVenueId() {
        return venueId;
    }

    /**
     * setImage fills imageUrl with the string unchanged.
     */
    public void setImage(String image) {
        this.imageUrl = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setRestaurantType(String restaurantType) {
        this.restaurantType = restaurantType;
    }

    public void setCuisineType(String cuisineType) {
        this.cuisineType = cuisineType;
    }

    public void setNightlifeType(String nightlifeType) {
        this.nightlifeType = nightlifeType;
    }

    /**
     * promotionType and promotionTypeId are independent fields; setting one leaves the other as it
     * was.
     */
    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public void setPromotionTypeId(String promotionTypeId) {
        this.promotionTypeId = promotionTypeId;
    }

    public void setAllType(String allType) {
        this.allType = allType;
    }

    public void setRedeemLimit(String redeemLimit) {
        this.redeemLimit = redeemLimit;
    }
}
