/*
 * Holds one country entry: id, name, country code, a secondary name, a flag image URL and an image
 * name, all strings starting empty. The setters use different names from the fields they fill.
 */
package com.aldalix.model;

public class Country {

    private String id = "";
    private String name = "";
    private String countryCode = "";
    private String secondaryName = "";
    private String flagUrl = "";
    private String imageName = "";

    public void setCountryId(String countryId) {
        this.id = countryId;
    }

    public String getId() {
        return id;
    }

    public void setCountryName(String countryName) {
        this.name = countryName;
    }

    public String getName() {
        return name;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The phone code is stored as secondaryName, so getSecondaryName returns whatever string this
     * received. Likewise, setCountryImage fills flagUrl for getFlagUrl.
     */
    public void setPhoneCode(String phoneCode) {
        this.secondaryName = phoneCode;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public void setCountryImage(String countryImage) {
        this.flagUrl = countryImage;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
