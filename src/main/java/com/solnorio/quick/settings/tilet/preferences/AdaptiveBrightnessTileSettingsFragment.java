/*
 * Builds the adaptive brightness tile's settings screen from its XML resource and fills the
 * inherited fields from string resources: the tile constant, the AdaptiveBrightnessTile component,
 * the component switch and the modify-system-settings permission switch. refreshTileState asks
 * that tile to update only while isTileEnabled() is true.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.AdaptiveBrightnessTile;

/**
 * Manage Adaptive Brightness Tile Preferences.
 *
 */
public class AdaptiveBrightnessTileSettingsFragment extends ModifySystemSettingsTileFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.adaptive_brightness_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_adaptive_brightness_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), AdaptiveBrightnessTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // The cast assumes the XML declares this key as a SwitchPreference. If the key is missing
        // from the inflated screen, findPreference returns null and so does the field.
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_adaptive_brightness_tile));
    }

    @Override
    protected void initPermissionPreference() {
        permissionPreference =
                (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_brightness_tile_modify_system_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        // While the tile is not enabled, nothing is requested from AdaptiveBrightnessTile.
        if (isTileEnabled())
            AdaptiveBrightnessTile.requestListeningState(getContext(), componentName);
    }
}
