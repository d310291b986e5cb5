/*
 * Holds one dining venue tied to a hotel: its ids, name, type, image, rating, distance, table,
 * hotel details, status texts and three service flags. It implements Parcelable so it can be
 * passed between Android components. writeToParcel and the Parcel constructor work as a pair. They
 * write and read every field in one fixed order, the twelve strings first and then the three flags
 * as bytes. Many setters and getters are aliases for a single field, so callers that use different
 * method names still share one value.
 */
package com.aldalix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HotelRestaurant implements Parcelable {

    /**
     * String fields start empty so a newly built object never returns null. The Parcel constructor
     * replaces them with whatever was written, which is null if a setter stored null.
     */
    private String restaurantId = "";
    private String name = "";
    private String type = "";
    private String hotelRestaurantId = "";
    private String imageUrl = "";
    private String rating = "";
    private String distance = "";
    private String tableId = "";
    private String hotelId = "";
    private String hotelName = "";
    private String dineInHoursStatus = "";
    private String takeoutHoursStatus = "";
    /**
     * The flags default to false until set.
     */
    private boolean dineInOn;
    private boolean barOn;
    private boolean hotelOn;

    public HotelRestaurant() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method but not the other would shift every later value into the
     * wrong field.
     */
    protected HotelRestaurant(Parcel in) {
        restaurantId = in.readString();
        name = in.readString();
        type = in.readString();
        hotelRestaurantId = in.readString();
        imageUrl = in.readString();
        rating = in.readString();
        distance = in.readString();
        tableId = in.readString();
        hotelId = in.readString();
        hotelName = in.readString();
        dineInHoursStatus = in.readString();
        takeoutHoursStatus = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        dineInOn = in.readByte() != 0;
        barOn = in.readByte() != 0;
        hotelOn = in.readByte() != 0;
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

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * setType and setRestaurantType both write the one type field, so whichever runs last wins.
     */
    public void setRestaurantType(String restaurantType) {
        this.type = restaurantType;
    }

    public String getType() {
        return type;
    }

    /**
     * getType, getServiceType, getTypeName, getVenueType, getRestaurantType and getFoodType all
     * return the same type value.
     */
    public String getServiceType() {
        return type;
    }

    public String getTypeName() {
        return type;
    }

    public String getVenueType() {
        return type;
    }

    public String getRestaurantType() {
        return type;
    }

    public String getFoodType() {
        return type;
    }

    public void setHotelRestaurantId(String hotelRestaurantId) {
        this.hotelRestaurantId = hotelRestaurantId;
    }

    public void setImage(String image) {
        this.imageUrl = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setAverageCheckId(String averageCheckId) {
        // The average-check id is kept in the rating field, so getRating returns exactly the
        // string passed here.
        this.rating = averageCheckId;
    }

    public String getRating() {
        return rating;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistance() {
        return distance;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableId() {
        return tableId;
    }

    /** The hotel a room table belongs to ("0" for none): a hotel asks for the room number. */
    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setRestaurantStatus(String restaurantStatus) {
        // Stored as the dine-in hours status, which both getDineInHoursStatus and getTodayStatus
        // return.
        this.dineInHoursStatus = restaurantStatus;
    }

    public String getDineInHoursStatus() {
        return dineInHoursStatus;
    }

    public String getTodayStatus() {
        return dineInHoursStatus;
    }

    public void setRestaurantTypeStatus(String restaurantTypeStatus) {
        // Stored as the takeout hours status that getTakeoutHoursStatus returns.
        this.takeoutHoursStatus = restaurantTypeStatus;
    }

    public String getTakeoutHoursStatus() {
        return takeoutHoursStatus;
    }

    public void setDineInOn(boolean dineInOn) {
        this.dineInOn = dineInOn;
    }

    public boolean isDineInEnabled() {
        return dineInOn;
    }

    public boolean isTakeoutAvailable() {
        return dineInOn;
    }

    public void setBarOn(boolean barOn) {
        this.barOn = barOn;
    }

    public boolean isBarServiceEnabled() {
        return barOn;
    }

    public boolean isBarServiceAvailable() {
        return barOn;
    }

    public void setHotelOn(boolean hotelOn) {
        this.hotelOn = hotelOn;
    }

    public boolean isRoomServiceEnabled() {
        return hotelOn;
    }

    public boolean isRoomServiceAvailable() {
        return hotelOn;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(restaurantId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(hotelRestaurantId);
        dest.writeString(imageUrl);
        dest.writeString(rating);
        dest.writeString(distance);
        dest.writeString(tableId);
        dest.writeString(hotelId);
        dest.writeString(hotelName);
        dest.writeString(dineInHoursStatus);
        dest.writeString(takeoutHoursStatus);
        // Each boolean is encoded as one byte, 1 for true and 0 for false. For example,
        // dineInOn=true, barOn=false, hotelOn=true writes 1, 0, 1, and the Parcel constructor
        // turns that back into true, false, true.
        dest.writeByte((byte) (dineInOn ? 1 : 0));
        dest.writeByte((byte) (barOn ? 1 : 0));
        dest.writeByte((byte) (hotelOn ? 1 : 0));
    }

    /**
     * The Android framework uses this Creator to rebuild instances from a Parcel and to allocate
     * typed arrays. It must stay public, static and named CREATOR.
     */
    public static final Creator<HotelRestaurant> CREATOR = new Creator<HotelRestaurant>() {
        @Override
        public HotelRestaurant createFromParcel(Parcel in) {
            return new HotelRestaurant(in);
        }

        @Override
        public HotelRestaurant[] newArray(int size) {
            return new HotelRestaurant[size];
        }
    };
}
