/*
 * Snaps each minute change from the picker to a multiple of 15. It remembers the last accepted
 * minute so it can tell a single spinner step from a direct pick. The adjusting flag stops the
 * programmatic setCurrentMinute, which calls back into onTimeChanged, from being snapped a second
 * time.
 */
package com.aldalix.CustomComponents;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A TimePickerDialog whose minute moves in steps of 15. A one-minute step from the spinner moves
 * a whole interval in that direction; any other minute is rounded down to the interval.
 */
public class MinuteIntervalTimePickerDialog extends TimePickerDialog {

    private static final int INTERVAL = 15;

    private int lastMinute;
    private boolean adjusting;

    public MinuteIntervalTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                          boolean is24HourView) {
        // The starting minute is rounded down; for example, 37 becomes 30.
        super(context, listener, hourOfDay, minute / INTERVAL * INTERVAL, is24HourView);
        lastMinute = minute / INTERVAL * INTERVAL;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        if (adjusting || minute % INTERVAL == 0) {
            lastMinute = minute;
            return;
        }
        int snapped;
        // A one-step rise jumps a full interval: from 30, a change to 31 gives 45. From 45, a
        // change to 46 wraps to 0.
        if (minute == (lastMinute + 1) % 60) {
            snapped = (lastMinute + INTERVAL) % 60;
        } else if (minute == (lastMinute + 59) % 60) {
            snapped = (lastMinute + 60 - INTERVAL) % 60;
        } else {
            // Any other minute rounds down; for example, 52 becomes 45.
            snapped = minute / INTERVAL * INTERVAL;
        }
        adjusting = true;
        view.setCurrentMinute(snapped);
        adjusting = false;
        lastMinute = snapped;
    }
}
