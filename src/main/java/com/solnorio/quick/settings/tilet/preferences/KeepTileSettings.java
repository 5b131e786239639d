/*
 * Settings screen for the keep tile. It loads its XML layout and fills the fields inherited from
 * BaseTileSettingsFragment with the tile constant, the KeepTile ComponentName and the enable
 * switch.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.KeepTile;

public class KeepTileSettings extends BaseTileSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.keep_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_keep_tile);
    }

    @Override
    protected void initComponentName() {
        // Built from getContext(), so the fragment must be attached when this runs.
        componentName = new ComponentName(getContext(), KeepTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_keep_tile));
    }

    @Override
    protected void refreshTileState() {
        // Only an enabled tile is asked to refresh; a disabled one is left alone.
        if (isTileEnabled()) {
            KeepTile.requestListeningState(getContext(), this.componentName);
        }
    }

}
