/*
 * Settings screen for the density tile: it shows the device's stable default density, the current
 * density named by bucket, and a restore row. The restore row is enabled only when the current
 * density differs from the default. Clicking the current-density row opens a DensityDialog, kept
 * in a field until its dismiss listener clears it. Clicking restore hands the default density to
 * TilesSuIntentService.startDensityChange(). The summaries and the restore row's state are
 * computed once in onCreateView(), and a dialog still showing is dismissed on pause.
 */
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
import com.solnorio.quick.settings.tilet.dialog.DensityDialog;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;
import com.solnorio.quick.settings.tilet.tilesServices.DensityTile;
import com.solnorio.quick.settings.tilet.utils.TilesSuIntentService;

import java.util.Locale;

public class DensityTileFragment extends BaseTileSettingsFragment {

    /**
     * Non-null from the first showDensityDialog() call until the dialog is dismissed.
     */
    private DensityDialog densityDialog;

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_density_tile);
    }

    private void showDensityDialog() {
        // Built only when none exists; a dialog already showing is not shown again.
        if (densityDialog == null) {
            densityDialog = new DensityDialog(getContext(), new DialogFactory.DismissListener() {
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
        // The fallback is the current display density as a number, which equals the argument at
        // its one call in onCreateView(); it is kept when no case matches.
        String densityName = Integer.toString(getResources().getDisplayMetrics().densityDpi);
        int defaultDensity = DisplayMetrics.DENSITY_DEVICE_STABLE;
        // The device default density takes precedence over the named buckets
        if (densityDpi == defaultDensity) {
            densityName = String.format(getResources().getString(R.string.density_tile_density_default_formatted), defaultDensity);
        } else {
            // Worked cases with a default of 420: an argument of 420 gives the formatted default
            // text, 320 (DENSITY_XHIGH) gives the xhigh name, and 400 matches no case, so the
            // number stays.
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    densityName = getResources().getString(R.string.density_tile_density_low);
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityName = getResources().getString(R.string.density_tile_density_medium);
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityName = getResources().getString(R.string.density_tile_density_high);
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityName = getResources().getString(R.string.density_tile_density_xhigh);
                    break;
                // DENSITY_XXHIGH and DENSITY_XXXHIGH share the xxhigh name.
                case DisplayMetrics.DENSITY_XXHIGH:
                case DisplayMetrics.DENSITY_XXXHIGH:
                    densityName = getResources().getString(R.string.density_tile_density_xxhigh);
                    break;
                default:
                    break;
            }
        }
        return densityName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // densityDpi is the density in use now; DENSITY_DEVICE_STABLE is the device's default,
        // unaffected by a changed display density.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        int defaultDensity = DisplayMetrics.DENSITY_DEVICE_STABLE;

        getPreferenceManager().findPreference(getResources().getString(R.string.key_density_tile_device_default_density))
                .setSummary(String.format(Locale.getDefault(), "%ddp", defaultDensity));

        Preference currentDensityPreference = getPreferenceManager().findPreference(getResources().getString(R.string.key_density_tile_device_current_density));
        currentDensityPreference.setSummary(getDensityName(densityDpi));
        currentDensityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDensityDialog();
                return false;
            }
        });

        Preference restorePreference = getPreferenceManager().findPreference(getResources().getString(R.string.key_density_tile_device_restore_default_density));
        // Restore is offered only when the densities differ; its listener captures the default
        // density read at view creation.
        if (densityDpi != defaultDensity ) {
            restorePreference.setEnabled(true);
            restorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Passes the captured default to TilesSuIntentService; returning false leaves
                    // the click unconsumed.
                    TilesSuIntentService.startDensityChange(getContext(), defaultDensity);
                    return false;
                }
            });
        } else {
            restorePreference.setEnabled(false);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.density_tile_settings);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), DensityTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_density_tile));
    }

    @Override
    protected void refreshTileState() {
        // Only an enabled tile is asked to update its listening state.
        if (isTileEnabled())
            DensityTile.requestListeningState(getContext(), componentName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog if it is still showing when onPause() runs.
        if (densityDialog != null && densityDialog.isShowing()) {
            densityDialog.dismiss();
        }
    }
}
