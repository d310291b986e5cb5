/*
 * Holds one restaurant entry so it can pass between Android components as a Parcelable: ten text
 * fields, an int deal count and a list of Deal objects. Setter names follow one set of source
 * fields and getter names another, so several differently named pairs write and read the same
 * field, and some fields have two getters. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order. CREATOR is the entry point Android uses to rebuild an
 * instance from a Parcel.
 */
package com.aldalix.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

public class RestaurantInfo implements Parcelable {

    /**
     * Every String field starts as "", so a getter on an unset field returns "" rather than null;
     * a setter given null still stores null.
     */
    private String restaurantId = "";
    private String name = "";
    private String favouriteId = "";
    private String favoriteCuisines = "";
    private String cuisines = "";
    private String status = "";
    private String rating = "";
    private String code = "";
    private String distance = "";
    private String imageUrl = "";
    private int dealCount;
    /**
     * Starts empty, but setPromotions stores the caller's list itself, so later changes to that
     * list show through getDeals.
     */
    private ArrayList<Deal> deals = new ArrayList<>();

    public RestaurantInfo() {
    }

    /**
     * Reads in the same order that writeToParcel writes: ten strings, then the int, then the list.
     * If one read falls out of turn, every later field gets its neighbour's value.
     */
    protected RestaurantInfo(Parcel in) {
        restaurantId = in.readString();
        name = in.readString();
        favouriteId = in.readString();
        favoriteCuisines = in.readString();
        cuisines = in.readString();
        status = in.readString();
        rating = in.readString();
        code = in.readString();
        distance = in.readString();
        imageUrl = in.readString();
        dealCount = in.readInt();
        // Rebuilds the list one item at a time through Deal.CREATOR; a list written as null comes
        // back as null, not as an empty list.
        deals = in.createTypedArrayList(Deal.CREATOR);
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantName(String restaurantName) {
        this.name = restaurantName;
    }

    public String getRestaurantName() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }

    public void setAllType(String allType) {
        this.favoriteCuisines = allType;
    }

    public String getFavoriteCuisines() {
        return favoriteCuisines;
    }

    public void setAllTypeString(String allTypeString) {
        this.cuisines = allTypeString;
    }

    public String getCuisines() {
        return cuisines;
    }

    public void setRestaurantStatus(String restaurantStatus) {
        this.status = restaurantStatus;
    }

    public String getOpenStatus() {
        return status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The value passed here is stored in rating, which getRating returns.
     */
    public void setAverageCheckId(String averageCheckId) {
        this.rating = averageCheckId;
    }

    public String getRating() {
        return rating;
    }

    /**
     * setQrCode fills code, which getCode and getGenericQrCode both return.
     */
    public void setQrCode(String qrCode) {
        this.code = qrCode;
    }

    public String getCode() {
        return code;
    }

    public String getGenericQrCode() {
        return code;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }

    public void setImage(String image) {
        this.imageUrl = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setPromotionCount(int promotionCount) {
        this.dealCount = promotionCount;
    }

    public int getDealCount() {
        return dealCount;
    }

    public void setPromotions(ArrayList<Deal> promotions) {
        this.deals = promotions;
    }

    public ArrayList<Deal> getDeals() {
        return deals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(restaurantId);
        dest.writeString(name);
        dest.writeString(favouriteId);
        dest.writeString(favoriteCuisines);
        dest.writeString(cuisines);
        dest.writeString(status);
        dest.writeString(rating);
        dest.writeString(code);
        dest.writeString(distance);
        dest.writeString(imageUrl);
        dest.writeInt(dealCount);
        dest.writeTypedList(deals);
    }

    public static final Creator<RestaurantInfo> CREATOR = new Creator<RestaurantInfo>() {
        @Override
        public RestaurantInfo createFromParcel(Parcel in) {
            return new RestaurantInfo(in);
        }

        @Override
        public RestaurantInfo[] newArray(int size) {
            return new RestaurantInfo[size];
        }
    };
}
