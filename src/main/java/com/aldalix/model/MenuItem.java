/*
 * Holds the full descriptive record of one menu item: restaurant and menu ids, name, description,
 * type, tags, cuisine, spice level, image, size type and preference values. All fields are strings
 * that default to empty. Only the name, description, cuisine type, spice level and image have
 * getters; the other fields are written through setters and kept on the object.
 */
package com.aldalix.model;

public class MenuItem {

    private String restaurantMasterId = "";
    private String menuMasterId = "";
    private String name = "";
    private String description = "";
    private String type = "";
    /**
     * Tags are kept as one raw string; nothing here splits them.
     */
    private String tags = "";
    private String cuisineType = "";
    /**
     * The spice level is kept as text exactly as set, not as a number.
     */
    private String spiceLevel = "";
    private String imageUrl = "";
    private String sizeType = "";
    private String preferenceTypeId = "";
    private String naturePreferenceType = "";

    public void setRestaurantMasterId(String restaurantMasterId) {
        this.restaurantMasterId = restaurantMasterId;
    }

    public void setMenuMasterId(String menuMasterId) {
        this.menuMasterId = menuMasterId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setCuisineType(String cuisineType) {
        this.cuisineType = cuisineType;
    }

    public String getCuisineType() {
        return cuisineType;
    }

    public void setSpiceLevel(String spiceLevel) {
        this.spiceLevel = spiceLevel;
    }

    public String getSpiceLevel() {
        return spiceLevel;
    }

    /**
     * The image passed to setImage is what getImageUrl returns.
     */
    public void setImage(String image) {
        this.imageUrl = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSizeType(String sizeType) {
        this.sizeType = sizeType;
    }

    public void setPreferenceTypeId(String preferenceTypeId) {
        this.preferenceTypeId = preferenceTypeId;
    }

    public void setNaturePreferenceType(String naturePreferenceType) {
        this.naturePreferenceType = naturePreferenceType;
    }
}
