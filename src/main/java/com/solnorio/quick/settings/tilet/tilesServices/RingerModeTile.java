/*
 * Reads the ringer mode from AudioManager on every refresh and maps normal, vibrate and any other
 * mode to a label and an icon; only silent shows inactive. onClick picks one of three behaviours
 * from the stored action: the volume panel or sound settings, the ring-stream volume dialog, or a
 * ringer-mode cycle. The cycle also changes the Do Not Disturb interruption filter, so it runs
 * only with notification policy access and otherwise opens the settings dialog. The play-sound
 * preference adds its flag to both the dialog and the cycle.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;

/**
 * Tile whose label and icon show the ringer mode. By its action it shows the system volume dialog
 * for the ring stream, opens the volume panel, or steps through normal, vibrate and silent.
 */
public class RingerModeTile extends BaseTileService {

    /**
     * The default preferences, where the tile's settings screen stores its values.
     */
    private SharedPreferences getPreferences() {
        // Read again on every call, so no preference value is cached between clicks.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Compares the stored action with the given key. A missing action counts as show dialog.
     */
    private boolean isAction(int pActionKeyRes) {
        // TextUtils.equals accepts null on either side. Trace: with no stored action the default
        // is show dialog, so both isAction tests in onClick fail and the volume-dialog branch
        // runs.
        return TextUtils.equals(getPreferences().getString(getString(R.string.key_ringer_mode_tile_action),
                getString(R.string.key_ringer_mode_tile_action_show_dialog)), getString(pActionKeyRes));
    }

    /**
     * The Do Not Disturb filter chosen for silent mode, priority only when none is stored.
     */
    private int getDndFilter() {
        // A stored value that matches none of the three keys also falls through to priority.
        String filter = getPreferences().getString(getString(R.string.key_ringer_mode_tile_dnd_filter),
                getString(R.string.key_ringer_mode_tile_dnd_filter_priority));
        if (TextUtils.equals(filter, getString(R.string.key_ringer_mode_tile_dnd_filter_alarms))) {
            return NotificationManager.INTERRUPTION_FILTER_ALARMS;
        } else if (TextUtils.equals(filter, getString(R.string.key_ringer_mode_tile_dnd_filter_none))) {
            return NotificationManager.INTERRUPTION_FILTER_NONE;
        }
        return NotificationManager.INTERRUPTION_FILTER_PRIORITY;
    }

    /**
     * The flag that plays the ring sound with the volume change, when play sound is on.
     */
    private int getSoundFlag() {
        return getPreferences().getBoolean(getString(R.string.key_ringer_mode_tile_play_sound), false) ?
                AudioManager.FLAG_PLAY_SOUND : 0;
    }

    /**
     * Steps normal, vibrate, silent and back to normal. Silent turns Do Not Disturb on with the
     * chosen filter, and normal turns it off.
     */
    private void cycleRingerMode(AudioManager pAudioManager, NotificationManager pNotificationManager) {
        // Trace: normal goes to vibrate, vibrate goes to silent and applies the chosen filter, and
        // silent goes back to normal after the filter returns to all.
        switch (pAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                pAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                pAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                // The filter is applied after the switch to silent, and leaving silent clears it
                // before normal is set, so the two steps run in mirrored order.
                pNotificationManager.setInterruptionFilter(getDndFilter());
                break;
            // Default covers silent and any other value the audio manager reports, so an unknown
            // mode always leads to normal.
            default:
                pNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                pAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
        }
        // ADJUST_SAME leaves the volume unchanged, so the call only applies the sound flag; with
        // play sound off the flags are 0.
        pAudioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_SAME, getSoundFlag());
    }

    @Override
    protected void refreshTile() {
        if (getQsTile() != null) {
            Tile tile = getQsTile();
            // Read once and used for the label, the icon and the state, so all three agree.
            int ringerMode = getSystemService(AudioManager.class).getRingerMode();
            tile.setLabel(getString(ringerMode == AudioManager.RINGER_MODE_NORMAL ? R.string.ringer_mode_tile_label_normal :
                    ringerMode == AudioManager.RINGER_MODE_VIBRATE ? R.string.ringer_mode_tile_label_vibrate :
                            R.string.ringer_mode_tile_label_silent));
            tile.setIcon(Icon.createWithResource(getApplicationContext(), ringerMode == AudioManager.RINGER_MODE_NORMAL ?
                    R.drawable.ic_ringer_mode_white_24dp : ringerMode == AudioManager.RINGER_MODE_VIBRATE ?
                    R.drawable.ic_ringer_mode_vibrate_white_24dp : R.drawable.ic_ringer_mode_off_white_24dp));
            // Vibrate counts as active, so only silent, and any mode outside normal and vibrate,
            // shows inactive.
            tile.setState(ringerMode == AudioManager.RINGER_MODE_SILENT ? Tile.STATE_INACTIVE : Tile.STATE_ACTIVE);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        AudioManager audioManager = getSystemService(AudioManager.class);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // The volume-panel action is tested first; the ring-stream dialog catches both show dialog
        // and any unknown action.
        if (isAction(R.string.key_ringer_mode_tile_action_open_volume_panel)) {
            // The volume panel exists from Android 10; older systems get the sound settings.
            startIntentSafely(new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                    Settings.Panel.ACTION_VOLUME : Settings.ACTION_SOUND_SETTINGS));
        } else if (!isAction(R.string.key_ringer_mode_tile_action_change_ringer_mode)) {
            // FLAG_SHOW_UI makes the system show its volume dialog, and ADJUST_SAME keeps the ring
            // volume as it is.
            audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_SAME,
                    AudioManager.FLAG_SHOW_UI | getSoundFlag());
        } else if (notificationManager.isNotificationPolicyAccessGranted()) {
            // Leaving or entering silent mode changes Do Not Disturb, which needs its access.
            cycleRingerMode(audioManager, notificationManager);
            // The label and icon are rebuilt from the mode just set.
            refreshTile();
        } else {
            // Without policy access nothing changes, and the settings dialog is shown instead.
            showOpenSettingsDialog(R.string.ringer_mode_tile_label, R.drawable.animated_ringer_mode_white_24dp,
                    R.string.ringer_mode_tile_alert_dialog_message, R.string.constant_ringer_mode_tile);
        }
        super.onClick();
    }
}
