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
    /**
     * Builds this screen from the mono audio tile XML; the overrides below fill the shared fields
     * for this one tile.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        e(R.xml.mono_audio_tile_settings);
    }

    @Override
    protected void loadConstantString() {
        constantString = q().getString(R.string.constant_mono_audio_tile);
    }

    @Override
    protected void createComponentName() {
        componentName = new ComponentName(p(), MonoAudioTile.class);
    }

    @Override
    protected void findComponentPreference() {
        componentPreference = (SwitchPreference) c().findPreference(q().getString(R.string.key_component_mono_audio_tile));
    }

    @Override
    protected void refreshListeningState() {
        // A listening-state request is sent only while the tile component is enabled; when it is
        // disabled nothing is sent.
        if (isComponentEnabled()) {
            MonoAudioTile.requestListeningState(p(), componentName);
        }
    }
}
