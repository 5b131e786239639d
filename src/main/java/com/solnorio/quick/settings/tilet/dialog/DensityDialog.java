/*
 * Offers a fixed set of densities as a single-choice list. The checked row is the density now in
 * use, and the picked value goes to TilesSuIntentService.startDensityChange.
 */
package com.solnorio.quick.settings.tilet.dialog;

import android.content.Context;
import android.util.DisplayMetrics;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TilesSuIntentService;

import java.util.function.IntConsumer;

/**
 * Density dialog: the device default and the density buckets; the choice goes to
 * {@link TilesSuIntentService#startDensityChange(Context, int)}.
 */
public class DensityDialog extends TilesDialog {

    /**
     * @param context         the context.
     * @param dismissListener told on dismiss.
     */
    public DensityDialog(final Context context, DialogFactory.DismissListener dismissListener) {
        super(context, R.string.density_tile_label, R.drawable.ic_density_white_24dp, 0, dismissListener);
        // Row i of the list below shows densities[i]; row 0 is the device's stable default.
        final int[] densities = {DisplayMetrics.DENSITY_DEVICE_STABLE, DisplayMetrics.DENSITY_LOW,
                DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH,
                DisplayMetrics.DENSITY_XXHIGH};
        int current = context.getResources().getDisplayMetrics().densityDpi;
        int checked = -1;
        // Scans from the end so the lowest matching index wins. If the default and DENSITY_XHIGH
        // both equal the current 320, row 0 is checked rather than row 4. A current value in no
        // bucket, such as 400, leaves -1 and a plain list.
        for (int i = densities.length - 1; i >= 0; i--) {
            if (densities[i] == current) {
                checked = i;
            }
        }
        setList(new CharSequence[]{context.getString(R.string.density_tile_density_default_formatted, densities[0]),
                context.getText(R.string.density_tile_density_low),
                context.getText(R.string.density_tile_density_medium),
                context.getText(R.string.density_tile_density_high),
                context.getText(R.string.density_tile_density_xhigh),
                context.getText(R.string.density_tile_density_xxhigh)}, checked, new IntConsumer() {
            @Override
            public void accept(int position) {
                TilesSuIntentService.startDensityChange(context, densities[position]);
            }
        });
    }
}
