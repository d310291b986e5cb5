// Stands in for the Maps polyline options: the points and colour of a route line (the width is not kept).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class n {
    private final List<LatLng> points = new ArrayList<>();
    private int color = 0xff000000;

    public n a(Iterable<LatLng> points) {
        for (LatLng p : points) {
            this.points.add(p);
        }
        return this;
    }

    public n a(float width) {
        return this;
    }

    public n a(int color) {
        this.color = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }
}
