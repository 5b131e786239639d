/*
 * Configures the data roaming tile's settings screen by filling in BaseSecureTileFragment's hooks:
 * the preferences XML, tile constant, component name, enable switch, write-secure-settings
 * permission switch, and label and icon resources.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.DataRoamingTile;

public class DataRoamingTileFragment extends BaseSecureTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.data_roaming_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_data_roaming_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), DataRoamingTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_data_roaming_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The permission switch is found by its own key in data_roaming_tile_settings.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_data_roaming_tile_write_secure_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        // Only an enabled tile is asked to update its listening state; a disabled one is left
        // alone.
        if (isTileEnabled())
            DataRoamingTile.requestListeningState(getContext(), componentName);
    }

    @Override
    protected void initLabel() {
        // The label and icon resource ids are handed to the base class through labelRes and
        // iconRes.
        labelRes = R.string.data_roaming_tile_label;
    }

    @Override
    protected void initIcon() {
        iconRes = R.drawable.animated_input_antenna_white_24dp;
    }
}
