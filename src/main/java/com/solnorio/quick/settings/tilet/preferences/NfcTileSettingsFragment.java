/*
 * Builds the NFC tile's settings screen and fills the inherited fields for the secure-tile parent.
 * These are the tile constant, the NfcTile component, the component switch, a
 * write-secure-settings permission switch, a label resource id and an animated icon resource id.
 * refreshTileState asks NfcTile to update only while isTileEnabled() is true.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.NfcTile;

/**
 * Manage Nfc Tile Preferences.
 *
 */
public class NfcTileSettingsFragment extends BaseSecureTileFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.nfc_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_nfc_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), NfcTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_nfc_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The fragment's getString reads the same resource table as getResources().getString,
        // which the other lookups use.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getString(R.string.key_nfc_tile_write_secure_settings_permission));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            // componentName was set in initComponentName to point at NfcTile, so the request goes
            // to that service.
            NfcTile.requestListeningState(getContext(), componentName);
        }
    }

    @Override
    protected void initLabel() {
        labelRes = R.string.nfc_tile_label;
    }

    @Override
    protected void initIcon() {
        // iconRes holds a drawable resource id, which is only recorded here.
        iconRes = R.drawable.animated_nfc_white_24dp;
    }
}
