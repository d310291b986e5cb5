// Stands in for the Maps map object: keeps the markers and polylines the app adds; nothing is drawn,
// so type, location layer, camera and info-window clicks have no effect.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public final List<Marker> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean myLocationEnabled) {
    }

    public void setMapType(int mapType) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Does nothing, unlike Maps, which moves the camera and then reports to the callback.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
    }

    /**
     * Listener dropped, so never called, unlike Maps.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener infoWindowClickListener) {
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        polylines.add(polylineOptions);
        return new Polyline(polylines, polylineOptions);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
    }
}
