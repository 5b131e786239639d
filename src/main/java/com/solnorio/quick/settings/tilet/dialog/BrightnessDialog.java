/*
 * Binds two controls straight to system settings. The slider reads SCREEN_BRIGHTNESS and writes it
 * back on every change, and the switch maps SCREEN_BRIGHTNESS_MODE to a checked state and back. No
 * value waits for OK, so closing the dialog in any way leaves the last written values in place.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.solnorio.quick.settings.tilet.R;

/**
 * Brightness dialog: a slider over SCREEN_BRIGHTNESS (0 to 255) and a switch for the automatic
 * SCREEN_BRIGHTNESS_MODE. Both write the system settings at once.
 */
public class BrightnessDialog extends TilesDialog {

    /**
     * @param context         the context.
     * @param dismissListener told on dismiss.
     */
    public BrightnessDialog(Context context, DialogFactory.DismissListener dismissListener) {
        super(context, R.string.brightness_tile_label, R.drawable.ic_brightness_high_white_24dp, 0, dismissListener);
        final ContentResolver resolver = context.getContentResolver();
        View view = setContent(R.layout.dialog_brightness);
        SeekBar level = view.findViewById(R.id.dialog_brightness_level);
        // Set before the listener is attached, so showing the dialog writes nothing; a missing
        // setting reads as 0.
        level.setProgress(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes on every progress change, including moves not made by the user, since
                // fromUser is not checked.
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        Switch automatic = view.findViewById(R.id.dialog_brightness_automatic);
        // A missing mode reads as manual, so the switch starts unchecked.
        automatic.setChecked(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // As with the slider, the listener is attached after the initial state, so the setChecked
        // above writes nothing.
        automatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                        checked ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        });
        addButton(BUTTON_POSITIVE, android.R.string.ok, null);
    }
}
