/*
 * Groups menu list items under a named category. The item list starts empty, so callers can
 * iterate it before setItems runs.
 */
package com.aldalix.model;

import java.util.ArrayList;

public class MenuCategory {

    private String id = "";
    private String name = "";
    private ArrayList<MenuListItem> items = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through getItems.
     */
    public void setItems(ArrayList<MenuListItem> items) {
        this.items = items;
    }

    public ArrayList<MenuListItem> getItems() {
        return items;
    }
}
