/*
 * Holds one promotion deal (id, type, title, description, end date and image URL) and implements
 * Parcelable so it can be handed between Android components. writeToParcel and the Parcel
 * constructor, reached through CREATOR, must keep the same six-field order, or values land in the
 * wrong fields.
 */
package com.aldalix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Deal implements Parcelable {

    private String promotionId = "";
    private String promotionType = "";
    private String title = "";
    private String description = "";
    private String endDate = "";
    private String imageUrl = "";

    public Deal() {
    }

    /**
     * Reads fields in writeToParcel's order. A field written as null reads back as null rather
     * than the "" default, so getters can return null after a round trip.
     */
    protected Deal(Parcel in) {
        promotionId = in.readString();
        promotionType = in.readString();
        title = in.readString();
        description = in.readString();
        endDate = in.readString();
        imageUrl = in.readString();
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionType(String promotionType) {
        this.promotionType = promotionType;
    }

    public String getPromotionType() {
        return promotionType;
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

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Stores into imageUrl, the value getImageUrl returns. The end date, like every field here, is
     * kept as the raw string passed in, with no date parsing.
     */
    public void setImage(String image) {
        this.imageUrl = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(promotionId);
        dest.writeString(promotionType);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(endDate);
        dest.writeString(imageUrl);
    }

    public static final Creator<Deal> CREATOR = new Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel in) {
            return new Deal(in);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };
}
