// Stands in for the Maps map object: keeps the markers and polylines the app adds; nothing is drawn,
// so type, location layer, camera and info-window clicks have no effect.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.n;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public final List<h> markers = new ArrayList<>();
    public final List<n> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public UiSettings a() {
        return uiSettings;
    }

    public void a(boolean myLocationEnabled) {
    }

    public void a(int mapType) {
    }

    public h addMarker(MarkerOptions options) {
        h marker = new h(options);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
    }

    public void a(b_2 infoWindowClickListener) {
    }

    public Polyline a(n polylineOptions) {
        polylines.add(polylineOptions);
        return new Polyline(polylines, polylineOptions);
    }

    public interface b_2 {
        void a(h marker);
    }

    public interface CancelableCallback {
    }
}
