/*
 * One size choice for a menu item, with its id, display name and price. It also has a selected
 * flag that starts false and changes only through setSelected.
 */
package com.aldalix.model;

public class MenuSize {

    private String id = "";
    private String name = "";
    private String price = "";
    private boolean selected;

    public void setMenuItemSizeId(String menuItemSizeId) {
        this.id = menuItemSizeId;
    }

    public String getId() {
        return id;
    }

    /**
     * The size type string becomes the name that getName returns.
     */
    public void setSizeType(String sizeType) {
        this.name = sizeType;
    }

    public String getName() {
        return name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
