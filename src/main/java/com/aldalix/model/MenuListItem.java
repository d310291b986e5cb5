/*
 * Holds one row of a menu list: the item's name, description, image and price, plus its
 * restaurant, menu and size ids and a customizable marker. All values are strings that default to
 * empty.
 */
package com.aldalix.model;

public class MenuListItem {

    private String restaurantId = "";
    private String menuId = "";
    private String menuItemSizeId = "";
    private String customizable = "";
    private String imageUrl = "";
    private String name = "";
    private String description = "";
    private String type = "";
    private String price = "";

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    /**
     * The menu master id is stored as menuId and read back by getMenuId.
     */
    public void setMenuMasterId(String menuMasterId) {
        this.menuId = menuMasterId;
    }

    public String getMenuId() {
        return menuId;
    }

    /**
     * The size id set here is what getMenuItemSizeId returns.
     */
    public void setSizeId(String sizeId) {
        this.menuItemSizeId = sizeId;
    }

    public String getMenuItemSizeId() {
        return menuItemSizeId;
    }

    /**
     * The custom type string is what getCustomizable returns. It is kept as text, not converted to
     * a boolean.
     */
    public void setCustomType(String customType) {
        this.customizable = customType;
    }

    public String getCustomizable() {
        return customizable;
    }

    public void setImage(String image) {
        this.imageUrl = image;
    }

    public String getImageUrl() {
        return imageUrl;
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

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
