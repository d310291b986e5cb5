// Stands in for the Maps camera position and its builder (a = zoom, c = bearing).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    private CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder c(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
