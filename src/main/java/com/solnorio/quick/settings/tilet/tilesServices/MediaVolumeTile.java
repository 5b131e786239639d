package com.solnorio.quick.settings.tilet.tilesServices;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.jobServices.MediaVolumeTileJobService;

/**
 * Quick settings tile that mutes and restores the media volume.
 */
public class MediaVolumeTile extends BaseTileService {

    /**
     * Assigned in onCreate; every other method reads it, so they depend on onCreate having run.
     */
    private AudioManager audioManager;

    /**
     * Gets the saved music stream volume or half of the maximum music stream volume.
     *
     * @return saved music stream last volume or half of the maximum music stream volume.
     */
    private int getSavedVolume() {
        // If nothing has been saved, it restores half the maximum, using integer division: a
        // maximum of 15 gives 7.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(getResources().getString(R.string.key_media_volume_tile_music_stream_last_step), audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2);
    }

    /**
     * Saves the current music stream volume.
     */
    private void saveVolume() {
        // Stores the current step. apply() writes asynchronously.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(getResources().getString(R.string.key_media_volume_tile_music_stream_last_step), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)).apply();
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            // Muted means a step of exactly 0. Any other step shows the tile as active.
            boolean isItMuted = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
            int currentStep = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maximumStep = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            Tile mediaVolumeTile = getQsTile();
            //Label shows the current music stream volume as a percentage of the maximum.
            mediaVolumeTile.setLabel(String.format(getString(R.string.media_volume_tile_formatted_label), (currentStep * 100) / maximumStep));
            mediaVolumeTile.setIcon(isItMuted ? Icon.createWithResource(getApplicationContext(), R.drawable.ic_media_volume_off_white_24dp) : Icon.createWithResource(getApplicationContext(), R.drawable.ic_media_volume_white_24dp));
            mediaVolumeTile.setState(isItMuted ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE);
            mediaVolumeTile.updateTile();
        }
    }

    @Override
    public void onClick() {
        boolean isItMuted = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        if (isItMuted) {
            // Flag 0 changes the volume without showing volume UI or playing a sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getSavedVolume(), 0);
        } else {
            // Must run before muting. Saving after it would store 0, and unmuting would then
            // restore 0.
            saveVolume();
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }
        super.onClick();
    }

    @Override
    public void onCreate() {
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        MediaVolumeTileJobService.scheduleJob(this);
        super.onCreate();
    }

    @Override
    public void onTileRemoved() {
        MediaVolumeTileJobService.cancelJob(this);
        super.onTileRemoved();
    }
}
