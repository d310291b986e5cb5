/*
 * Bundles the data shown for one menu item's detail: the item records, its size and price choices,
 * and its modifier groups. Each list starts empty, so a getter returns null only if a setter was
 * given null.
 */
package com.aldalix.model;

import java.util.ArrayList;

public class MenuDetailData {

    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    private ArrayList<MenuSize> prices = new ArrayList<>();
    private ArrayList<ModifierGroup> modifierGroups = new ArrayList<>();

    public void setMenuItems(ArrayList<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public ArrayList<MenuItem> getMenuItems() {
        return menuItems;
    }

    /**
     * Sizes are stored in the prices field and read back through getPrices.
     */
    public void setSizes(ArrayList<MenuSize> sizes) {
        this.prices = sizes;
    }

    public ArrayList<MenuSize> getPrices() {
        return prices;
    }

    public void setModifiers(ArrayList<ModifierGroup> modifiers) {
        this.modifierGroups = modifiers;
    }

    public ArrayList<ModifierGroup> getModifierGroups() {
        return modifierGroups;
    }
}
