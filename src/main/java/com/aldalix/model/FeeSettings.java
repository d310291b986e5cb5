/*
 * Holds fee settings as eight floats, all 0.0 until set: a rate and a fixed amount for two fee
 * groups, each split into dine-in and takeout. Setters keep server-style names and write to
 * renamed fields. The plain restaurantFee and appFee setters fill the dine-in fee and service
 * fields, and their Hotel variants fill the takeout ones. Percentage setters fill Rate fields, and
 * Cent setters fill Fixed fields.
 */
package com.aldalix.model;

public class FeeSettings {

    private float dineInFeeRate;
    private float dineInFeeFixed;
    private float takeoutFeeRate;
    private float takeoutFeeFixed;
    private float dineInServiceRate;
    private float dineInServiceFixed;
    private float takeoutServiceRate;
    private float takeoutServiceFixed;

    public void setRestaurantFeePercentage(float restaurantFeePercentage) {
        this.dineInFeeRate = restaurantFeePercentage;
    }

    public float getDineInFeeRate() {
        return dineInFeeRate;
    }

    public void setRestaurantFeeCent(float restaurantFeeCent) {
        this.dineInFeeFixed = restaurantFeeCent;
    }

    public float getDineInFeeFixed() {
        return dineInFeeFixed;
    }

    public void setRestaurantFeePercentageHotel(float restaurantFeePercentageHotel) {
        this.takeoutFeeRate = restaurantFeePercentageHotel;
    }

    public float getTakeoutFeeRate() {
        return takeoutFeeRate;
    }

    public void setRestaurantFeeCentHotel(float restaurantFeeCentHotel) {
        this.takeoutFeeFixed = restaurantFeeCentHotel;
    }

    public float getTakeoutFeeFixed() {
        return takeoutFeeFixed;
    }

    public void setAppFeePercentage(float appFeePercentage) {
        this.dineInServiceRate = appFeePercentage;
    }

    public float getDineInServiceRate() {
        return dineInServiceRate;
    }

    public void setAppFeeCent(float appFeeCent) {
        this.dineInServiceFixed = appFeeCent;
    }

    public float getDineInServiceFixed() {
        return dineInServiceFixed;
    }

    public void setAppFeePercentageHotel(float appFeePercentageHotel) {
        this.takeoutServiceRate = appFeePercentageHotel;
    }

    public float getTakeoutServiceRate() {
        return takeoutServiceRate;
    }

    /**
     * For example, setAppFeeCentHotel(0.5f) makes getTakeoutServiceFixed return 0.5f and leaves
     * the other three service values unchanged.
     */
    public void setAppFeeCentHotel(float appFeeCentHotel) {
        this.takeoutServiceFixed = appFeeCentHotel;
    }

    public float getTakeoutServiceFixed() {
        return takeoutServiceFixed;
    }
}
