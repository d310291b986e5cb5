/*
 * Holds a saved payment card's details as strings set one at a time, with several getters
 * returning the same field under different names. brand backs getBrand, getCardImage and
 * getCardType. cardNumber is written by both setCardNumber and setLast4, so the later call wins,
 * and it is also what getCardName returns. Each string starts empty until its setter runs.
 */
package com.aldalix.model;

public class CardItem {

    private String cardId = "";
    private String brand = "";
    private String cardName = "";
    private String cardNumber = "";
    private String country = "";
    private String countryId = "";
    private String cvcCheck = "";
    private String errorMessage = "";
    private String expMonth = "";
    private String expYear = "";
    private String zipCode = "";

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    public String getCardImage() {
        return brand;
    }

    public String getCardType() {
        return brand;
    }

    public void setName(String name) {
        this.cardName = name;
    }

    /** The last four digits, which checkout shows and sends as the card number. */
    public String getCardName() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Overwrites the same field as setCardNumber. For example, setCardNumber("1234") followed by
     * setLast4("5678") leaves getCardNumber and getCardName both returning "5678".
     */
    public void setLast4(String last4) {
        this.cardNumber = last4;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCvcCheck(String cvcCheck) {
        this.cvcCheck = cvcCheck;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getZipCode() {
        return zipCode;
    }
}
