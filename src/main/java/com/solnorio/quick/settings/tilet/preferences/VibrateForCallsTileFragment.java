/*
 * Settings screen for the vibrate-for-calls tile, built on a modify-system-settings base fragment.
 * It loads vibrate_for_calls_tile_settings and supplies the tile constant, component name,
 * component switch and the modify-system-settings permission switch. It asks VibrateForCallsTile
 * to refresh its listening state only when the tile is enabled.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.VibrateForCallsTile;

public class VibrateForCallsTileFragment extends ModifySystemSettingsTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        this.addPreferencesFromResource(R.xml.vibrate_for_calls_tile_settings);

    }

    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_vibrate_for_calls_tile);
    }

    @Override
    protected void initComponentName() {
        this.componentName = new ComponentName(this.getContext(), VibrateForCallsTile.class);
    }

    @Override
    protected void initComponentPreference() {
        this.componentPreference = (SwitchPreference) this.getPreferenceManager()
                .findPreference(this.getResources()
                        .getString(R.string.key_component_vibrate_for_calls_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The cast requires the preference under this key to be a SwitchPreference. A missing key
        // leaves the field null.
        this.permissionPreference = (SwitchPreference) this.getPreferenceManager()
                .findPreference(this.getResources()
                        .getString(R.string.key_vibrate_for_calls_tile_modify_system_settings_permission));
    }

    @Override
    protected void refreshTileState() {

        if (this.isTileEnabled()) {
            // When isTileEnabled is false, nothing is requested.
            VibrateForCallsTile.requestListeningState(this.getContext(), this.componentName);
        }

    }
}
