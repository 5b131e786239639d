/*
 * Reads two system rotation settings into one checked row of a five-row list. A picked row is
 * written back as the same pair of settings.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.solnorio.quick.settings.tilet.R;

import java.util.function.IntConsumer;

/**
 * Orientation dialog: auto-rotate, or a rotation locked to 0, 90, 180 or 270 degrees, written as
 * OrientationLockTile writes them (USER_ROTATION 0 to 3 with ACCELEROMETER_ROTATION 0, or
 * ACCELEROMETER_ROTATION 1).
 */
public class OrientationLockDialog extends TilesDialog {

    /**
     * @param context         the context.
     * @param dismissListener told on dismiss.
     */
    public OrientationLockDialog(Context context, DialogFactory.DismissListener dismissListener) {
        super(context, R.string.orientation_lock_tile_label, R.drawable.ic_screen_rotation_white_24dp, 0, dismissListener);
        final ContentResolver resolver = context.getContentResolver();
        // Position 0 is auto-rotate, positions 1 to 4 the user rotations 0 to 3.
        int checked = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1 ? 0
                : Settings.System.getInt(resolver, Settings.System.USER_ROTATION, -2) + 1;
        // Examples of the checked row: ACCELEROMETER_ROTATION 1 gives row 0, while 0 with
        // USER_ROTATION 2 gives row 3 (180 degrees). A missing USER_ROTATION reads as -2 and gives
        // -1, a plain list.
        setList(new CharSequence[]{context.getText(R.string.orientation_lock_tile_label_rotation_auto_rotate),
                context.getText(R.string.orientation_lock_tile_label_rotation_0),
                context.getText(R.string.orientation_lock_tile_label_rotation_90),
                context.getText(R.string.orientation_lock_tile_label_rotation_180),
                context.getText(R.string.orientation_lock_tile_label_rotation_270)}, checked, new IntConsumer() {
            @Override
            public void accept(int position) {
                // Row 0 leaves USER_ROTATION as it was; row 3, for example, writes USER_ROTATION
                // 2.
                if (position > 0) {
                    Settings.System.putInt(resolver, Settings.System.USER_ROTATION, position - 1);
                }
                // Written after USER_ROTATION, so the locked rotation is already set when
                // auto-rotate turns off.
                Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, position == 0 ? 1 : 0);
            }
        });
    }
}
