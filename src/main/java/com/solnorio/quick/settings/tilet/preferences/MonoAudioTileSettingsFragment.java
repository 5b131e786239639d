/*
 * Builds the mono audio tile's settings screen from its XML resource and fills the inherited tile
 * constant, component name and component switch. Unlike the permission-gated fragments, it sets no
 * permission switch. refreshTileState requests a listening state for MonoAudioTile only while
 * isTileEnabled() is true.
 */
package com.solnorio.quick.settings.tilet.preferences;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.MonoAudioTile;

/**
 * Manage Mono Audio Tile Preferences.
 *
 */
public class MonoAudioTileSettingsFragment extends BaseTileSettingsFragment {
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        addPreferencesFromResource(R.xml.mono_audio_tile_settings);
    }

    @Override
    protected void initTileConstant() {
        tileConstant = getResources().getString(R.string.constant_mono_audio_tile);
    }

    @Override
    protected void initComponentName() {
        componentName = new ComponentName(getContext(), MonoAudioTile.class);
    }

    @Override
    protected void initComponentPreference() {
        // findPreference can only see this key after onCreatePreferences has added the XML. A
        // missing key leaves the field null.
        componentPreference = (SwitchPreference) getPreferenceManager().findPreference(getResources().getString(R.string.key_component_mono_audio_tile));
    }

    @Override
    protected void refreshTileState() {
        if (isTileEnabled()) {
            // The request targets the componentName built in initComponentName, so that hook has
            // to have run first.
            MonoAudioTile.requestListeningState(getContext(), componentName);
        }
    }
}
