/*
 * Holds one inbox entry for a user. An entry can be an order receipt with a total and restaurant
 * name, id and logo, or an appointment with a date, time and status. Every field is a string that
 * defaults to empty. Several setters store into a field with a different name, so the getter that
 * pairs with a setter is not always the one its name suggests.
 */
package com.aldalix.model;

public class InboxMessage {

    private String inboxId = "";
    private String userId = "";
    private String title = "";
    private String notes = "";
    private String receiptId = "";
    private String type = "";
    private String createdDate = "";
    private String modifiedDate = "";
    private String text = "";
    private String orderTotal = "";
    /**
     * The read state is kept as text exactly as set, not as a boolean.
     */
    private String read = "";
    private String restaurantName = "";
    private String restaurantId = "";
    private String logoUrl = "";
    private String appointmentDate = "";
    private String appointmentTime = "";
    private String status = "";

    public void setInboxId(String inboxId) {
        this.inboxId = inboxId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The description is stored in notes and comes back from getNotes.
     */
    public void setDescription(String description) {
        this.notes = description;
    }

    public String getNotes() {
        return notes;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The added date goes into createdDate, which both getAddedDate and getCreatedDate return.
     */
    public void setAddedDate(String addedDate) {
        this.createdDate = addedDate;
    }

    public String getAddedDate() {
        return createdDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The order total stays a string as received, so callers must parse it before doing any
     * arithmetic.
     */
    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    /**
     * The logo passed here is what getLogoUrl returns.
     */
    public void setRestaurantLogo(String restaurantLogo) {
        this.logoUrl = restaurantLogo;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    /**
     * The appointment status goes into the general status field, which getStatus reads.
     */
    public void setAppointmentStatus(String appointmentStatus) {
        this.status = appointmentStatus;
    }

    public String getStatus() {
        return status;
    }
}
