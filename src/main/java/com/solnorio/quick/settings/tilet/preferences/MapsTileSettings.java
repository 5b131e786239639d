/*
 * Settings screen for the maps tile, built on BaseLocationPermissionTileFragment. It loads its XML
 * layout and fills inherited fields with the tile constant, the MapsTile ComponentName, the enable
 * switch and the switch tied to the maps tile's location permission key.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.MapsTile;

public class MapsTileSettings extends BaseLocationPermissionTileFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.maps_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_maps_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), MapsTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_maps_tile));
    }

    @Override
    protected void initPermissionPreference() {
        // Unlike the secure-settings tiles, this permission switch uses a location permission key;
        // a missing key stores null.
        permissionPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_maps_tile_location_permission));
    }

    @Override
    protected void refreshTileState() {
        // Only an enabled tile is refreshed, using the componentName from initComponentName.
        if (isTileEnabled()) {
            MapsTile.requestListeningState(getContext(), this.componentName);
        }
    }

}
