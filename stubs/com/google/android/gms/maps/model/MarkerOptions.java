// Stands in for the Maps marker options: the title is kept; the map draws nothing, so the position is not.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String title;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Position dropped, unlike Maps.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }
}
