/*
 * Holds an amenity's name, set by the constructor or setName, and an image string; both start
 * empty rather than null.
 */
package com.aldalix.model;

public class Amenity {

    private String name = "";
    private String image = "";

    public Amenity() {
    }

    public Amenity(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
