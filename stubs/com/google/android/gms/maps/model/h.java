// Stands in for the Maps marker.
package com.google.android.gms.maps.model;

public final class h {
    private final String title;
    private final LatLng position;

    public h(MarkerOptions options) {
        this.title = options.title;
        this.position = options.position;
    }

    public void a() {
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
