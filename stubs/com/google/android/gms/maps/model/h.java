// Stands in for the Maps marker: its title; a() (show the info window) has nothing to show.
package com.google.android.gms.maps.model;

public final class h {
    private final String title;

    public h(MarkerOptions options) {
        this.title = options.title;
    }

    public void a() {
    }

    public String getTitle() {
        return title;
    }
}
