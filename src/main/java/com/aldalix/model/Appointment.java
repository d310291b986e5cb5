/*
 * Holds one appointment as five strings (id, comment, date, time, status) and implements
 * Parcelable so it can be passed between Android components. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Changing one order without the other shifts values into the wrong fields.
 */
package com.aldalix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Appointment implements Parcelable {

    private String appointmentId = "";
    private String comment = "";
    private String date = "";
    private String time = "";
    private String status = "";

    public Appointment() {
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them. A field written as null comes
     * back as null here, replacing the "" default.
     */
    protected Appointment(Parcel in) {
        appointmentId = in.readString();
        comment = in.readString();
        date = in.readString();
        time = in.readString();
        status = in.readString();
    }

    public void setId(String id) {
        this.appointmentId = id;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    /**
     * Writes comment, which both getComment and getNotes return.
     */
    public void setDescription(String description) {
        this.comment = description;
    }

    public String getComment() {
        return comment;
    }

    public String getNotes() {
        return comment;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appointmentId);
        dest.writeString(comment);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(status);
    }

    public static final Creator<Appointment> CREATOR = new Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel in) {
            return new Appointment(in);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };
}
