// Stands in for the Maps UI settings: keeps the one flag the app sets.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean enabled = true;

    UiSettings() {
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}
