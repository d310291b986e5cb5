// Stands in for the Maps map object: keeps the markers, polylines, camera, type and flags the app sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.n;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public final List<h> markers = new ArrayList<>();
    public final List<n> polylines = new ArrayList<>();
    public b_2 infoWindowClickListener;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public UiSettings a() {
        return uiSettings;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void a(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void a(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public h addMarker(MarkerOptions options) {
        h marker = new h(options);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cameraPosition = update.position;
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void a(b_2 listener) {
        infoWindowClickListener = listener;
    }

    public void a(n polylineOptions) {
        polylines.add(polylineOptions);
    }

    public interface b_2 {
        void a(h marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }
}
