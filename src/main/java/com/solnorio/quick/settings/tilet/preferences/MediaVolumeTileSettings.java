/*
 * Settings screen for the media volume tile. It loads its XML layout and fills the fields
 * inherited from BaseTileSettingsFragment with the tile constant, the MediaVolumeTile
 * ComponentName and the enable switch.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.MediaVolumeTile;

public class MediaVolumeTileSettings extends BaseTileSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.media_volume_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_media_volume_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), MediaVolumeTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // A preference of another type at this key throws ClassCastException; an absent key stores
        // null.
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_media_volume_tile));
    }

    @Override
    protected void refreshTileState() {
        // A disabled tile is skipped, and an enabled one is asked to refresh via the static
        // requestListeningState.
        if (isTileEnabled()) {
            MediaVolumeTile.requestListeningState(getContext(), this.componentName);
        }
    }

}
