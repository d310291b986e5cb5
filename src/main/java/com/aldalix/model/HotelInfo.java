/*
 * Plain holder for a hotel's id, name, address and phone number, each defaulting to an empty
 * string, so a read before any set returns "" rather than null.
 */
package com.aldalix.model;

public class HotelInfo {

    private String hotelId = "";
    private String hotelName = "";
    private String address = "";
    private String phoneNumber = "";

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getHotelName() {
        return hotelName;
    }

    /**
     * A second getter for the same hotelName field, so getName and getHotelName always return the
     * same value.
     */
    public String getName() {
        return hotelName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
