/*
 * Opens volume controls when tapped. It chooses between the system volume panel and the sound
 * settings from a preference read at each click. refreshTile draws a fixed label and icon, always
 * active, since the tile has no state of its own. The click is passed to the base class after
 * either action.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile that shows the system volume dialog, or opens the sound settings.
 */
public class VolumesTile extends BaseTileService {

    /**
     * A missing preference counts as the show dialog action.
     */
    private boolean isShowDialogAction() {
        // Any stored value other than the show dialog key, an unknown one included, opens the
        // sound settings.
        return TextUtils.equals(PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.key_volumes_tile_action), getString(R.string.key_volumes_tile_action_show_dialog)),
                getString(R.string.key_volumes_tile_action_show_dialog));
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setLabel(getString(R.string.volumes_tile_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.ic_volumes_white_24dp));
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        if (isShowDialogAction()) {
            // Adjusting by nothing only brings up the system dialog for the current stream.
            getSystemService(AudioManager.class).adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        } else {
            // Opens the sound settings screen through the inherited startIntentSafely.
            startIntentSafely(new Intent(Settings.ACTION_SOUND_SETTINGS));
        }
        super.onClick();
    }
}
