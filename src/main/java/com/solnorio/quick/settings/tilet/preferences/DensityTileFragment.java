package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialogs.DensityDialog;
import com.solnorio.quick.settings.tilet.dialogs.DialogDismissListener;
import com.solnorio.quick.settings.tilet.tilesServices.DensityTile;
import com.solnorio.quick.settings.tilet.utils.TilesSuIntentService;

import java.util.Locale;

/**
 * Settings for the density tile. It shows the device default and current densities, opens a dialog
 * to change the density, and offers a restore to the default.
 */
public class DensityTileFragment extends BaseTileSettingsFragment {

    private DensityDialog densityDialog;

    @Override
    protected void initTileConstant() {
        TILE_CONSTANT = q().getString(R.string.constant_density_tile);
    }

    private void showDensityDialog() {
        // There is at most one dialog at a time; dismissing it clears the field so the next click
        // creates a new one.
        if (densityDialog == null) {
            densityDialog = new DensityDialog(p(), new DialogDismissListener() {
                @Override
                public void onDismiss() {
                    if (densityDialog != null)
                        densityDialog = null;
                }
            });
        }
        if (!densityDialog.isShowing())
            densityDialog.show();
    }

    private String getDensityName(int densityDpi) {
        // The fallback is the current density as a number, used when the value matches neither the
        // default nor a bucket below.
        String densityName = Integer.toString(q().getDisplayMetrics().densityDpi);
        // DENSITY_DEVICE_STABLE is the device's default density and is independent of the density
        // currently in use.
        int defaultDensity = DisplayMetrics.DENSITY_DEVICE_STABLE;
        // The device default density takes precedence over the named buckets
        if (densityDpi == defaultDensity) {
            // For example, a default of 420 fills 420 into the formatted default string.
            densityName = String.format(q().getString(R.string.density_tile_density_default_formatted), defaultDensity);
        } else {
            switch (densityDpi) {
                case 120:
                    densityName = q().getString(R.string.density_tile_density_low);
                    break;
                case 160:
                    densityName = q().getString(R.string.density_tile_density_medium);
                    break;
                case 240:
                    densityName = q().getString(R.string.density_tile_density_high);
                    break;
                case 320:
                    densityName = q().getString(R.string.density_tile_density_xhigh);
                    break;
                // Both 480 and 640 map to the xxhigh label.
                case 480:
                case 640:
                    densityName = q().getString(R.string.density_tile_density_xxhigh);
                    break;
                default:
                    break;
            }
        }
        return densityName;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int densityDpi = q().getDisplayMetrics().densityDpi;
        int defaultDensity = DisplayMetrics.DENSITY_DEVICE_STABLE;

        c().a(q().getString(R.string.key_density_tile_device_default_density))
                .a(String.format(Locale.getDefault(), "%ddp", defaultDensity));

        Preference currentDensityPreference = c().a(q().getString(R.string.key_density_tile_device_current_density));
        currentDensityPreference.a(getDensityName(densityDpi));
        currentDensityPreference.a(new Preference.d() {
            @Override
            public boolean a(Preference preference) {
                showDensityDialog();
                return false;
            }
        });

        Preference restorePreference = c().a(q().getString(R.string.key_density_tile_device_restore_default_density));
        // Restore is enabled, and its click listener attached, only when the current density
        // differs from the default.
        if (densityDpi != defaultDensity ) {
            restorePreference.a(true);
            restorePreference.a(new Preference.d() {
                @Override
                public boolean a(Preference preference) {
                    // The summaries on this screen are computed when the view is created, so this
                    // click does not update them.
                    TilesSuIntentService.startDensityChange(p(), defaultDensity);
                    return false;
                }
            });
        } else {
            restorePreference.a(false);
        }

        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        e(R.xml.density_tile_settings);
    }

    @Override
    protected void initComponent() {
        COMPONENT = new ComponentName(p(), DensityTile.class);
    }

    @Override
    protected void initSwitchPreference() {
        MAIN_PREFERENCE = (SwitchPreference) c().a(q().getString(R.string.key_component_density_tile));
    }

    @Override
    protected void requestTileListeningState() {
        if (isTileEnabled())
            DensityTile.requestListeningState(p(), COMPONENT);
    }

    @Override
    public void y() {
        super.y();
        // Closes the dialog if it is still showing when y() runs.
        if (densityDialog != null && densityDialog.isShowing()) {
            densityDialog.dismiss();
        }
    }
}
