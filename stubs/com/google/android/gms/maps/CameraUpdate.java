// Stands in for the Maps camera update; the map draws nothing, so it carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
