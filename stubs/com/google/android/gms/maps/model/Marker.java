// Stands in for the Maps marker: its title; hideInfoWindow() has nothing to hide.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;

    public Marker(MarkerOptions options) {
        this.title = options.title;
    }

    public void hideInfoWindow() {
    }

    public String getTitle() {
        return title;
    }
}
