/*
 * Holds a promotion applied to a cart, together with the cart totals that come with it, all as
 * strings, and implements Parcelable so it can travel between Android components. Setters named
 * after server-style keys fill differently named fields: setPromoDeduction feeds getDiscount,
 * setTotalCartAmount feeds getTotal, setTotalTax feeds getTaxAmount and setPromotionMasterType
 * feeds getType. writeToParcel writes all eighteen fields in one order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that order.
 */
package com.aldalix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CartPromotion implements Parcelable {

    private String id = "";
    /**
     * Returned by both getPromotionCode and getCode, so the two are interchangeable.
     */
    private String code = "";
    private String title = "";
    private String type = "";
    private String promotionDetailType = "";
    private String discount = "";
    private String giftDeduction = "";
    private String maxPromotion = "";
    private String orderType = "";
    private String status = "";
    private String stripeCustomerId = "";
    private String total = "";
    private String totalCartItem = "";
    private String totalDeductionAmount = "";
    private String totalRealDiscount = "";
    private String taxAmount = "";
    /**
     * serviceFee and deliveryFee start as "0" rather than "", so a fresh object parses as a
     * number. Among this class's methods, only the Parcel constructor replaces that default.
     */
    private String serviceFee = "0";
    private String deliveryFee = "0";

    public CartPromotion() {
    }

    /**
     * Reads in the exact order of writeToParcel. A new field needs its read and its write at the
     * same position in both; otherwise every later field receives its neighbour's value. A string
     * written as null reads back as null, overriding even the "0" fee defaults.
     */
    protected CartPromotion(Parcel in) {
        id = in.readString();
        code = in.readString();
        title = in.readString();
        type = in.readString();
        promotionDetailType = in.readString();
        discount = in.readString();
        giftDeduction = in.readString();
        maxPromotion = in.readString();
        orderType = in.readString();
        status = in.readString();
        stripeCustomerId = in.readString();
        total = in.readString();
        totalCartItem = in.readString();
        totalDeductionAmount = in.readString();
        totalRealDiscount = in.readString();
        taxAmount = in.readString();
        serviceFee = in.readString();
        deliveryFee = in.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPromotionCode(String promotionCode) {
        this.code = promotionCode;
    }

    public String getPromotionCode() {
        return code;
    }

    public String getCode() {
        return code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPromotionMasterType(String promotionMasterType) {
        this.type = promotionMasterType;
    }

    public String getType() {
        return type;
    }

    public void setPromotionDetailType(String promotionDetailType) {
        this.promotionDetailType = promotionDetailType;
    }

    /**
     * Stores the deduction that getDiscount returns; no arithmetic with giftDeduction or
     * totalDeductionAmount happens in this class.
     */
    public void setPromoDeduction(String promoDeduction) {
        this.discount = promoDeduction;
    }

    public String getDiscount() {
        return discount;
    }

    public void setGiftDeduction(String giftDeduction) {
        this.giftDeduction = giftDeduction;
    }

    public void setMaxPromotion(String maxPromotion) {
        this.maxPromotion = maxPromotion;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStripeCustomerId(String stripeCustomerId) {
        this.stripeCustomerId = stripeCustomerId;
    }

    public void setTotalCartAmount(String totalCartAmount) {
        this.total = totalCartAmount;
    }

    public String getTotal() {
        return total;
    }

    public void setTotalCartItem(String totalCartItem) {
        this.totalCartItem = totalCartItem;
    }

    public void setTotalDeductionAmount(String totalDeductionAmount) {
        this.totalDeductionAmount = totalDeductionAmount;
    }

    public void setTotalRealDiscount(String totalRealDiscount) {
        this.totalRealDiscount = totalRealDiscount;
    }

    public void setTotalTax(String totalTax) {
        this.taxAmount = totalTax;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public String getServiceFee() {
        return serviceFee;
    }

    public String getDeliveryFee() {
        return deliveryFee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(promotionDetailType);
        dest.writeString(discount);
        dest.writeString(giftDeduction);
        dest.writeString(maxPromotion);
        dest.writeString(orderType);
        dest.writeString(status);
        dest.writeString(stripeCustomerId);
        dest.writeString(total);
        dest.writeString(totalCartItem);
        dest.writeString(totalDeductionAmount);
        dest.writeString(totalRealDiscount);
        dest.writeString(taxAmount);
        // The two fees are written last, matching the last two reads in the Parcel constructor.
        dest.writeString(serviceFee);
        dest.writeString(deliveryFee);
    }

    public static final Creator<CartPromotion> CREATOR = new Creator<CartPromotion>() {
        @Override
        public CartPromotion createFromParcel(Parcel in) {
            return new CartPromotion(in);
        }

        @Override
        public CartPromotion[] newArray(int size) {
            return new CartPromotion[size];
        }
    };
}
