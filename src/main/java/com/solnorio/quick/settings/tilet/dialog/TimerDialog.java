/*
 * Builds a dialog with three number pickers that split the timer tile's stored default duration
 * into hours, minutes and seconds. On OK, it writes their total back in seconds to the default
 * shared preferences. The constructor reads the stored value, falling back to the integer
 * resource, and splits it across the pickers. The OK runnable closes over the preferences, the key
 * and the pickers. Cancel has no action, so it writes nothing.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.NumberPicker;

import com.solnorio.quick.settings.tilet.R;

/**
 * Timer dialog: hours, minutes and seconds of the timer tile's default duration, stored in seconds
 * under R.string.key_timer_tile_timer_default_duration.
 */
public class TimerDialog extends TilesDialog {

    /**
     * @param context         the context.
     * @param dismissListener told on dismiss.
     */
    public TimerDialog(final Context context, DialogFactory.DismissListener dismissListener) {
        super(context, R.string.timer_tile_label, R.drawable.ic_timer_white_24dp, 0, dismissListener);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String key = context.getString(R.string.key_timer_tile_timer_default_duration);
        // The resource default is used only while the key is absent, so a stored 0 stays 0.
        int duration = preferences.getInt(key, context.getResources().getInteger(R.integer.key_timer_default_duration_value));
        View view = setContent(R.layout.dialog_timer);
        // Example: a stored 3725 gives hours 3725 / 3600 = 1, minutes 3725 / 60 % 60 = 62 % 60 = 2
        // and seconds 3725 % 60 = 5. The maximums 23, 59 and 59 bound what the pickers can show to
        // 23:59:59.
        final NumberPicker hours = initPicker(view, R.id.dialog_timer_hours, 23, duration / 3600);
        final NumberPicker minutes = initPicker(view, R.id.dialog_timer_minutes, 59, duration / 60 % 60);
        final NumberPicker seconds = initPicker(view, R.id.dialog_timer_seconds, 59, duration % 60);
        addButton(BUTTON_NEGATIVE, android.R.string.cancel, null);
        addButton(BUTTON_POSITIVE, android.R.string.ok, new Runnable() {
            @Override
            public void run() {
                // Inverse of the split above: 1, 2 and 5 give 3600 + 120 + 5 = 3725. apply()
                // updates the preferences in memory at once and writes to disk in the background.
                preferences.edit().putInt(key, hours.getValue() * 3600 + minutes.getValue() * 60 + seconds.getValue()).apply();
            }
        });
    }

    /**
     * The maximum is set before the value so that the value falls inside the picker's range when
     * it is set.
     */
    private static NumberPicker initPicker(View view, int id, int max, int value) {
        NumberPicker picker = view.findViewById(id);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }
}
