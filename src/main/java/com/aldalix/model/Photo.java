/*
 * Wraps a single image URL so it can be passed between Android components as a Parcelable.
 */
package com.aldalix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable {

    private String url = "";

    public Photo() {
    }

    /**
     * Reads the one string that writeToParcel writes. The two methods must stay in step if fields
     * are ever added.
     */
    protected Photo(Parcel in) {
        url = in.readString();
    }

    /**
     * The image string is stored as the url.
     */
    public void setImage(String image) {
        this.url = image;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
