/*
 * Settings screen for the font size tile, built on ModifySystemSettingsTileFragment. It loads its
 * XML layout and fills inherited fields with the tile constant, the FontSizeTile ComponentName,
 * the enable switch and the switch tied to the modify-system-settings permission key.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.FontSizeTile;

public class FontSizeTileSettings extends ModifySystemSettingsTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.font_size_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_font_size_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), FontSizeTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_font_size_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // If the key is absent from the layout, null is stored as is, because casting null never
        // throws.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_font_size_tile_modify_system_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        // Only an enabled tile is asked to refresh, using the componentName set in
        // initComponentName.
        if (isTileEnabled()) {
            FontSizeTile.requestListeningState(getContext(), this.componentName);
        }
    }

}
