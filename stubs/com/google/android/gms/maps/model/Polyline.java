// Stands in for the Maps polyline: a line the map keeps; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<PolylineOptions> lines;
    private final PolylineOptions options;

    public Polyline(List<PolylineOptions> lines, PolylineOptions options) {
        this.lines = lines;
        this.options = options;
    }

    public void remove() {
        lines.remove(options);
    }
}
