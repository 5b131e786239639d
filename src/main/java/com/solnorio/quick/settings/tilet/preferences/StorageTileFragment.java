/*
 * Settings screen for the storage tile. It loads storage_tile_settings and gives the base class
 * the tile constant, component name and component switch. It asks StorageTile to refresh its
 * listening state only when the tile is enabled. Before the base view is built, it checks storage
 * availability and may drop the action list preference.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.ListPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.StorageTile;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

public class StorageTileFragment extends BaseTileSettingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This lookup finds the list from storage_tile_settings because onCreatePreferences has
        // already run before onCreateView. The cast requires that key to be a ListPreference.
        final ListPreference preference = (ListPreference) this.getPreferenceManager().findPreference(this.getResources()
                .getString(R.string.key_storage_tile_action));
        // Only an unavailable result passes the action preference to the screen's removePreference call.
        // Otherwise the list stays as loaded from XML.
        if (!TileUtils.isStorageAvailable(this.getContext())) {
            this.getPreferenceScreen().removePreference(preference);
        }

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        this.addPreferencesFromResource(R.xml.storage_tile_settings);

    }

    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_storage_tile);
    }

    @Override
    protected void initComponentName() {
        this.componentName = new ComponentName(this.getContext(), StorageTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // The cast requires the XML entry under this key to be a SwitchPreference, otherwise a
        // ClassCastException is thrown.
        this.componentPreference = (SwitchPreference) this.getPreferenceManager()
                .findPreference(this.getResources()
                        .getString(R.string.key_component_storage_tile));
    }

    @Override
    protected void refreshTileState() {

        if (this.isTileEnabled()) {
            // A disabled tile gets no refresh request.
            StorageTile.requestListeningState(this.getContext(), this.componentName);
        }

    }

}
