/*
 * Binds the brightness tile's screen to BaseTileSettingsFragment and
 * ModifySystemSettingsTileFragment. It inflates brightness_tile_settings, names BrightnessTile as
 * the component, and looks up the component and permission switches by their string keys. It asks
 * BrightnessTile to re-listen only while that component is enabled.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.BrightnessTile;

/**
 * Settings for the brightness tile: its action, its three levels and the modify system settings
 * permission it shares with the adaptive brightness tile.
 */
public class BrightnessTileFragment extends ModifySystemSettingsTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.brightness_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getString(R.string.constant_brightness_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), BrightnessTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // The key must match a SwitchPreference in the inflated XML. A missing key gives null, and
        // the base class then skips the component switch.
        componentPreference = (SwitchPreference) findPreference(getString(R.string.key_component_brightness_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The permission switch is shared with the adaptive brightness screen.
        permissionPreference = (SwitchPreference) findPreference(getString(R.string.key_brightness_tile_modify_system_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        // A disabled component gets no listening request.
        if (isTileEnabled())
            BrightnessTile.requestListeningState(getContext(), componentName);
    }
}
