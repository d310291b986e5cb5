/*
 * Holds one chosen modifier option on a cart line as strings: ids, a display name, a price and a
 * free value. setOptionText writes the field that getName returns, and the price is stored and
 * returned unparsed.
 */
package com.aldalix.model;

public class CartModifier {

    private String id = "";
    private String menuItemModifiersId = "";
    private String optionId = "";
    private String name = "";
    private String price = "";
    private String free = "";

    public void setId(String id) {
        this.id = id;
    }

    public void setMenuItemModifiersId(String menuItemModifiersId) {
        this.menuItemModifiersId = menuItemModifiersId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public void setOptionText(String optionText) {
        this.name = optionText;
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

    public void setFree(String free) {
        this.free = free;
    }
}
