/*
 * Settings screen for the Street View tile, filling in the hooks of a location-permission base
 * fragment. It provides the XML resource, tile constant, component name, component switch and the
 * location permission switch. It asks StreetViewTile to refresh its listening state only when the
 * tile is enabled.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.StreetViewTile;

public class StreetViewTileFragment extends BaseLocationPermissionTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        this.addPreferencesFromResource(R.xml.streetview_tile_settings);

    }

    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_streetview_tile);
    }

    @Override
    protected void initComponentName() {
        this.componentName = new ComponentName(this.getContext(), StreetViewTile.class);
    }

    @Override
    protected void initComponentPreference() {
        this.componentPreference = (SwitchPreference) this.getPreferenceManager()
                .findPreference(this.getResources()
                        .getString(R.string.key_component_streetview_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // The key must exist in streetview_tile_settings, because findPreference returns null for
        // an unknown key.
        this.permissionPreference = (SwitchPreference) this.getPreferenceManager()
                .findPreference(this.getResources()
                        .getString(R.string.key_streetview_tile_location_permission));
    }

    @Override
    protected void refreshTileState() {

        if (this.isTileEnabled()) {
            // Nothing is requested when isTileEnabled is false.
            StreetViewTile.requestListeningState(this.getContext(), this.componentName);
        }

    }
}
