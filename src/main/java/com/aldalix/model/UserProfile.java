/*
 * Plain holder for a user's account and session data as text fields, filled through setters.
 * Several setter and getter names lead to the same field: phone number, date of birth, user
 * status, customer id and profile image each have other names. Every field starts as "", so an
 * unset value reads as "" rather than null. getCartId is the one method that converts, turning the
 * stored cart id text into an int.
 */
package com.aldalix.model;

import android.text.TextUtils;

public class UserProfile {

    /**
     * With empty defaults, a value that was never set and one set to "" look the same to callers.
     */
    private String userId = "";
    private String name = "";
    private String email = "";
    private String phoneNumber = "";
    private String dateOfBirth = "";
    private String gender = "";
    private String status = "";
    private String userStatus = "";
    private String profileImage = "";
    private String qrcodeType = "";
    private String tableName = "";
    private String forgotPasswordStatus = "";
    private String custId = "";
    private String preOrderId = "";
    private String cartId = "";
    private String restaurantId = "";
    private String restaurantName = "";
    private String affectedRows = "";
    private String promotionUnread = "";
    private String userInbox = "";
    private String rewards = "";
    private String gifts = "";
    private String city = "";
    private String state = "";
    private String favRestaurant = "";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * setPhone and setPhoneNumber both write phoneNumber, and getPhone, getPhoneNumber and
     * getMobileNumber all return it, so whichever setter ran last decides what all three report.
     */
    public void setPhone(String phone) {
        this.phoneNumber = phone;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhone() {
        return phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getMobileNumber() {
        return phoneNumber;
    }

    /**
     * setDob and setDateOfBirth write the same field, and the text is stored as given.
     */
    public void setDob(String dob) {
        this.dateOfBirth = dob;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * setNewUserStatus overwrites the same userStatus field that setUserStatus writes.
     */
    public void setNewUserStatus(String newUserStatus) {
        this.userStatus = newUserStatus;
    }

    /**
     * The image value is stored in profileImage and read back through getProfileImage.
     */
    public void setImage(String image) {
        this.profileImage = image;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setQrcodeType(String qrcodeType) {
        this.qrcodeType = qrcodeType;
    }

    public String getQrcodeType() {
        return qrcodeType;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setForgotPasswordStatus(String forgotPasswordStatus) {
        this.forgotPasswordStatus = forgotPasswordStatus;
    }

    /**
     * setCustId and setCustomerId share custId, and getCustId and getCustomerId both return it.
     */
    public void setCustId(String custId) {
        this.custId = custId;
    }

    public void setCustomerId(String customerId) {
        this.custId = customerId;
    }

    public String getCustId() {
        return custId;
    }

    public String getCustomerId() {
        return custId;
    }

    public void setPreOrderId(String preOrderId) {
        this.preOrderId = preOrderId;
    }

    public String getPreOrderId() {
        return preOrderId;
    }

    /**
     * Kept as text here; getCartId at the end converts it to an int.
     */
    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setAffectedRows(String affectedRows) {
        this.affectedRows = affectedRows;
    }

    public void setPromotionUnread(String promotionUnread) {
        this.promotionUnread = promotionUnread;
    }

    public void setUserInbox(String userInbox) {
        this.userInbox = userInbox;
    }

    public void setRewards(String rewards) {
        this.rewards = rewards;
    }

    public void setGifts(String gifts) {
        this.gifts = gifts;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setFavRestaurant(String favRestaurant) {
        this.favRestaurant = favRestaurant;
    }

    /**
     * An empty or null cart id gives 0, since TextUtils.isEmpty is true for both, and "12" gives
     * 12. Any other text, such as "12a" or " 12", makes Integer.parseInt throw
     * NumberFormatException, which this method does not catch. A number beyond the int range
     * throws the same way.
     */
    public int getCartId() {
        return TextUtils.isEmpty(cartId) ? 0 : Integer.parseInt(cartId);
    }
}
