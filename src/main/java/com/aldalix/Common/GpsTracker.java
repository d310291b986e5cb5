/*
 * Looks up a last known location once, in the constructor, from the GPS and network providers, and
 * keeps whichever fix has the newer timestamp. The result is stored in fields that the getters
 * only read. If no provider is enabled, the permission is missing, or neither provider has a fix,
 * locationAvailable stays false and both coordinates stay 0.0. A caller can then use
 * showSettingsAlert to send the user to the location settings.
 */
package com.aldalix.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the last known location from the GPS and network providers once, when created. No
 * updates are requested, so nothing has to be stopped afterwards.
 */
public class GpsTracker {

    private final Context context;
    private boolean locationAvailable;
    private double latitude;
    private double longitude;

    /**
     * The lookup runs synchronously here, so the getters are valid as soon as the constructor
     * returns.
     */
    public GpsTracker(Context context) {
        this.context = context;
        readLocation();
    }

    private void readLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a location service, the tracker reports no location.
        if (manager == null) {
            return;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                Location location = manager.getLastKnownLocation(provider);
                // On equal times the GPS fix stays, because only a strictly newer time replaces
                // the current best.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (best != null) {
            locationAvailable = true;
            latitude = best.getLatitude();
            longitude = best.getLongitude();
        }
    }

    public boolean getLocationAvailable() {
        return locationAvailable;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Asks the user to turn on location, with a button that opens the location settings. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Location")
                .setMessage("Location is not available. Turn on location in settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when the
                        // context is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
