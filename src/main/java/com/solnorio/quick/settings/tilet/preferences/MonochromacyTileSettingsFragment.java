/*
 * Builds the monochromacy tile's settings screen and fills the inherited fields from resources.
 * These are the tile constant, the MonochromacyTile component, the component switch and a switch
 * keyed to the write-secure-settings permission. The secure-tile parent also gets a label resource
 * id and an animated icon resource id for this tile. refreshTileState asks the tile to update only
 * while isTileEnabled() is true.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.MonochromacyTile;

/**
 * Manage Monochromacy Tile Preferences.
 *
 */
public class MonochromacyTileSettingsFragment extends BaseSecureTileFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.monochromacy_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_monochromacy_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), MonochromacyTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_monochromacy_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The key names the write-secure-settings permission switch for this tile, and the XML has
        // to declare it as a SwitchPreference.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_monochromacy_tile_write_secure_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            MonochromacyTile.requestListeningState(getContext(), componentName);
        }
    }

    @Override
    protected void initLabel() {
        // labelRes and iconRes hold resource ids, not resolved text or drawables. This fragment
        // only stores them.
        labelRes = R.string.monochromacy_tile_label;
    }

    @Override
    protected void initIcon() {
        iconRes = R.drawable.animated_tonality_white_24dp;
    }
}
