/*
 * Builds the dice tile's settings screen from its XML preferences. It also fills the fields
 * inherited from BaseTileSettingsFragment: the tile's constant string, its ComponentName and the
 * switch that enables it.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.DiceTile;

public class DiceTileSettings extends BaseTileSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.dice_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_dice_tile);
    }

    @Override
    protected void initComponentName() {
        // The ComponentName pairs this app's package, taken from getContext(), with the DiceTile
        // class, so the fragment must be attached when this runs.
        componentName = new ComponentName(getContext(), DiceTile.class);
    }

    @Override
    protected void initComponentPreference() {
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_dice_tile));
    }

    @Override
    protected void refreshTileState() {
        // Only an enabled tile is refreshed, through the static requestListeningState with the
        // name set in initComponentName; a disabled tile is left alone.
        if (isTileEnabled()) {
            DiceTile.requestListeningState(getContext(), this.componentName);
        }
    }

}
