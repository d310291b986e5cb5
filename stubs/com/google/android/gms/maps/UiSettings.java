// Stands in for the Maps UI settings: nothing is drawn, so the settings have no effect.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    /**
     * Ignored, unlike Maps.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
