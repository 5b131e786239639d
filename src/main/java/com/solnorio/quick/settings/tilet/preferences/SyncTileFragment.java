/*
 * Settings screen for the sync tile, made only of base-fragment hooks. It loads sync_tile_settings
 * and supplies the tile constant string, a component name built from SyncTile, and the component
 * switch. It asks SyncTile to refresh its listening state only while the tile is enabled.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.SyncTile;

public class SyncTileFragment extends BaseTileSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        this.addPreferencesFromResource(R.xml.sync_tile_settings);

    }

    @Override
    protected void initTileConstant() {
        this.tileConstant = this.getResources().getString(R.string.constant_sync_tile);
    }

    @Override
    protected void initComponentName() {
        this.componentName = new ComponentName(this.getContext(), SyncTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // The cast assumes the entry under this key is a SwitchPreference in the loaded XML.
        this.componentPreference = (SwitchPreference) this.getPreferenceManager()
                .findPreference(this.getResources()
                        .getString(R.string.key_component_sync_tile));
    }

    @Override
    protected void refreshTileState() {

        if (this.isTileEnabled()) {
            // Skipped entirely when the tile is disabled.
            SyncTile.requestListeningState(this.getContext(), this.componentName);
        }

    }
}
