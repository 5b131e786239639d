/*
 * Settings screen for the invert colors tile, built on BaseSecureTileFragment. It loads its XML
 * layout and stores in inherited fields the tile constant, the InvertColorsTile ComponentName, the
 * enable switch, the write-secure-settings permission switch and the label and icon resource ids.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.InvertColorsTile;

public class InvertColorsTileSettings extends BaseSecureTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.invert_colors_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_invert_colors_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), InvertColorsTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // findPreference gives null for an unknown key, and the cast passes null through
        // unchanged.
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_invert_colors_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // Uses the invert colors tile's own permission key, not the component key.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_invert_colors_tile_write_secure_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        // Depends on componentName having been set by initComponentName; disabled tiles are
        // skipped.
        if (isTileEnabled()) {
            InvertColorsTile.requestListeningState(getContext(), this.componentName);
        }
    }

    @Override
    protected void initLabel() {
        // A resource id only; the string is not resolved here.
        labelRes = R.string.invert_colors_tile_label;
    }

    @Override
    protected void initIcon() {
        iconRes = R.drawable.animated_invert_colors_white_24dp;
    }

}
