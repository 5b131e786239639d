/*
 * Tile that opens the camera in still-photo or video mode, chosen by a saved preference that
 * defaults to still. The same isStillMode check picks the label, the icon and the intent action,
 * so the tile shows what a click will open. Error dialogs use the camera label in both modes.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

public class CameraTile extends BaseTileService {

    private boolean isStillMode() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.key_camera_tile_mode),
                        getString(R.string.key_camera_tile_mode_still))
                .equals(getString(R.string.key_camera_tile_mode_still));
    }

    @Override
    protected void refreshTile() {
        // Refresh Tile
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            tile.setState(Tile.STATE_ACTIVE);
            tile.setLabel(getString(isStillMode() ? R.string.camera_tile_camera_label : R.string.camera_tile_video_label));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), isStillMode() ? R.drawable.ic_photo_camera_white_24dp : R.drawable.ic_videocam_white_24dp));
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // When tile is clicked
        if (TileUtils.isCameraAvailable(this)) {
            try {
                // Each MediaStore action opens a camera app in the matching mode; an
                // ActivityNotFoundException shows the resolve dialog.
                startIntentSafely(isStillMode() ? new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA):new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA));
            } catch (ActivityNotFoundException e) {
                showResolveActivityDialog(R.string.camera_tile_camera_label);
            }
        } else {
            showResolveActivityDialog(R.string.camera_tile_camera_label);
        }
        super.onClick();
    }
}
