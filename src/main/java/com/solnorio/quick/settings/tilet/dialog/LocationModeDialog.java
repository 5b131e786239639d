/*
 * Shows the four location modes as a single-choice list. It checks the row whose mode equals the
 * current secure setting and writes the picked mode back on click.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.Context;
import android.provider.Settings;

import com.solnorio.quick.settings.tilet.R;

import java.util.function.IntConsumer;

/**
 * Location mode dialog: off, high accuracy, battery saving or sensors only, written to
 * Settings.Secure LOCATION_MODE as LocationTile writes it.
 */
public class LocationModeDialog extends TilesDialog {

    /**
     * The modes, in the order of the list.
     */
    private static final int[] MODES = {Settings.Secure.LOCATION_MODE_OFF, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY,
            Settings.Secure.LOCATION_MODE_BATTERY_SAVING, Settings.Secure.LOCATION_MODE_SENSORS_ONLY};

    /**
     * @param context         the context.
     * @param dismissListener told on dismiss.
     */
    public LocationModeDialog(final Context context, DialogFactory.DismissListener dismissListener) {
        super(context, R.string.location_tile_label, R.drawable.ic_location_on_white_24dp, 0, dismissListener);
        // -1 is the default for a missing setting. It matches no entry of MODES, so checked stays
        // -1 and the list shows no mark.
        int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, -1);
        int checked = -1;
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i] == mode) {
                checked = i;
            }
        }
        // The labels are in MODES order, so row i writes MODES[i]; row 2, for example, writes
        // LOCATION_MODE_BATTERY_SAVING.
        setList(new CharSequence[]{context.getText(R.string.dialog_location_mode_off),
                context.getText(R.string.location_tile_label_high_accuracy),
                context.getText(R.string.location_tile_label_battery_saving),
                context.getText(R.string.location_tile_label_sensors_only)}, checked, new IntConsumer() {
            @Override
            public void accept(int position) {
                // Written at once on click, before the dialog dismisses itself.
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, MODES[position]);
            }
        });
    }
}
