// Stands in for the Maps camera position and its builder; the map draws
// nothing, so the values are not kept.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    private CameraPosition() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Dropped here; a Maps position keeps target, zoom and bearing.
         */
        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public Builder bearing(float bearing) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition();
        }
    }
}
