/*
 * One selectable option inside a modifier group, with an id, display text, price and a selected
 * flag that starts false.
 */
package com.aldalix.model;

public class ModifierOption {

    private String optionId = "";
    private String name = "";
    private String price = "";
    private boolean selected;

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionId() {
        return optionId;
    }

    /**
     * The option text becomes the name that getName returns.
     */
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

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
