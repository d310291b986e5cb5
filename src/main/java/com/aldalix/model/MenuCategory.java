package com.aldalix.model;

import java.util.ArrayList;

public class MenuCategory {

    private String id = "";
    private String name = "";
    private ArrayList<MenuItem2> items = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setItems(ArrayList<MenuItem2> items) {
        this.items = items;
    }

    public ArrayList<MenuItem2> getItems() {
        return items;
    }
}
