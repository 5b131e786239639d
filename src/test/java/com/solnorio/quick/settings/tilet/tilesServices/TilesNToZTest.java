/*
 * Tests the tiles from N to Z through TilesHarness: pref stores action choices, click and listen
 * run the tile lifecycle, and clickAgain reuses a listening tile. Reusing the tile keeps state
 * held in the service, such as the ringer cycle or a running stopwatch. Results are read from the
 * next started activity or service, the latest dialog, the Settings tables and the shadowed
 * managers. Because activity() and service() consume the queue, each check reads the intent its
 * own click just produced.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.activity;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.app;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.click;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.dialog;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.install;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.listen;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.pref;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.prefs;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.service;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.str;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.text.format.DateUtils;
import android.text.format.Formatter;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.AwarenessDialog;
import com.solnorio.quick.settings.tilet.dialog.OpenSettingsDialog;
import com.solnorio.quick.settings.tilet.dialog.ResolveActivityDialog;
import com.solnorio.quick.settings.tilet.utils.TilesSuIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * Each job of the tiles from N to Z through the tile service as the system drives it, on values set
 * as its screen sets them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TilesHarness.ShadowUnlockedTileService.class)
public class TilesNToZTest {

    /** Clicks a tile already listening and gives what it shows then. */
    private static Tile clickAgain(BaseTileService pTile) {
        // The same service instance is clicked, so any state it keeps carries over from earlier
        // clicks.
        pTile.onClick();
        return tile(pTile);
    }

    @Test
    public void openingTilesStartTheirScreens() {
        // The settings shortcut starts the main settings screen; the volume tile needs the
        // sound-settings action stored first.
        click(SettingsShortcutTile.class);
        assertEquals(Settings.ACTION_SETTINGS, activity().getAction());
        pref(R.string.key_volumes_tile_action, R.string.key_volumes_tile_action_open_sound_settings);
        click(VolumesTile.class);
        assertEquals(Settings.ACTION_SOUND_SETTINGS, activity().getAction());
        // Manage storage falls back to the storage settings where the system lacks it.
        pref(R.string.key_storage_tile_action, R.string.key_storage_tile_action_manage_storage);
        click(StorageTile.class);
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS, activity().getAction());
    }

    @Test
    public void missingActivitiesShowResolveDialog() {
        // None of these four tiles' intents resolves in a bare package manager; resetting
        // ShadowDialog first ensures the dialog checked came from this tile.
        for (Class<? extends BaseTileService> tileClass : List.of(NotificationLogTile.class, TextTile.class,
                VoiceTile.class, TimerTile.class)) {
            ShadowDialog.reset();
            click(tileClass);
            assertTrue(tileClass.getSimpleName(), dialog() instanceof ResolveActivityDialog);
        }
    }

    @Test
    public void timerSetsStoredDurationAndNotificationLogOpens() {
        pref(R.string.key_timer_tile_action, R.string.key_timer_tile_action_set_timer);
        // A 90-second duration and skip-UI are stored, and both must reach the SET_TIMER intent's
        // extras.
        prefs().edit().putInt(str(R.string.key_timer_tile_timer_default_duration), 90)
                .putBoolean(str(R.string.key_timer_tile_skip_ui), true).apply();
        // Makes SET_TIMER resolvable, so the tile starts it instead of showing
        // ResolveActivityDialog.
        install(new Intent(AlarmClock.ACTION_SET_TIMER));
        click(TimerTile.class);
        Intent timer = activity();
        assertEquals(AlarmClock.ACTION_SET_TIMER, timer.getAction());
        assertEquals(90, timer.getIntExtra(AlarmClock.EXTRA_LENGTH, 0));
        assertTrue(timer.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false));

        // Once this settings component exists, the notification log tile starts it directly.
        ComponentName log = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationStationActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(log);
        click(NotificationLogTile.class);
        assertEquals(log, activity().getComponent());
    }

    @Test
    public void ringerModeCyclesWithDndAccessOnly() {
        // The sequence: without policy access, the click only asks for settings and the mode stays
        // normal. With access, the next clicks go to vibrate, then to inactive with the alarms
        // filter, then back to "Sound" with every interruption allowed.
        pref(R.string.key_ringer_mode_tile_action, R.string.key_ringer_mode_tile_action_change_ringer_mode);
        pref(R.string.key_ringer_mode_tile_dnd_filter, R.string.key_ringer_mode_tile_dnd_filter_alarms);
        AudioManager audioManager = app().getSystemService(AudioManager.class);
        NotificationManager notificationManager = app().getSystemService(NotificationManager.class);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        RingerModeTile tile = click(RingerModeTile.class);
        assertTrue(dialog() instanceof OpenSettingsDialog);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());

        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        assertEquals("Vibrate", clickAgain(tile).getLabel());
        assertEquals(Tile.STATE_INACTIVE, clickAgain(tile).getState());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, notificationManager.getCurrentInterruptionFilter());
        assertEquals("Sound", clickAgain(tile).getLabel());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notificationManager.getCurrentInterruptionFilter());
    }

    @Test
    public void rootTilesHandTheirActionToSuService() {
        // Screenshot needs write storage: when it is denied the tile asks for settings, and when
        // granted it hands "action_screen_cap" to a service.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenshotTile screenshot = click(ScreenshotTile.class);
        assertTrue(dialog() instanceof OpenSettingsDialog);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screenshot.onClick();
        assertEquals("action_screen_cap", service().getAction());

        // Sleep sends the power key-event command to TilesSuIntentService as an extra rather than
        // acting itself.
        click(SleepTile.class);
        Intent power = service();
        assertEquals(new ComponentName(app(), TilesSuIntentService.class), power.getComponent());
        assertEquals("input keyevent 26", power.getStringExtra("action_power_parameter"));
    }

    @Test
    public void sleepTimeoutStepsAndWraps() {
        // Allowing the write-settings app-op lets the tile change SCREEN_OFF_TIMEOUT.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // 30000 ms reads "30 sec" and a click steps to "1 min"; after the value is set to 30
        // minutes from outside, the next click shows "15 sec", so the tile reads the current value
        // on each click and wraps.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        SleepTimeoutTile tile = listen(SleepTimeoutTile.class);
        assertEquals("30 sec", tile(tile).getLabel());
        assertEquals("1 min", clickAgain(tile).getLabel());
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1800000);
        assertEquals("15 sec", clickAgain(tile).getLabel());
    }

    @Test
    public void stopwatchShowsElapsedTimeWithMillis() {
        // With milliseconds shown, the first click starts the stopwatch; 61234 ms later the second
        // click stops it and shows "01:01.234".
        prefs().edit().putBoolean(str(R.string.key_stopwatch_tile_show_millis), true).apply();
        StopwatchTile tile = listen(StopwatchTile.class);
        assertEquals(str(R.string.stopwatch_tile_label), tile(tile).getLabel());
        assertEquals(Tile.STATE_ACTIVE, clickAgain(tile).getState());
        ShadowSystemClock.advanceBy(Duration.ofMillis(61234));
        Tile stopped = clickAgain(tile);
        assertEquals("01:01.234", stopped.getLabel());
        assertEquals(Tile.STATE_INACTIVE, stopped.getState());
    }

    @Test
    public void labelsShowLiveValues() {
        // The data directory gets 100 blocks in total, 50 free and 25 available, and the label is
        // built from the available 25 blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 25);
        assertEquals(app().getString(R.string.storage_tile_formatted_label, Formatter.formatShortFileSize(app(),
                25L * ShadowStatFs.BLOCK_SIZE)), tile(listen(StorageTile.class)).getLabel());
        // Advancing the clock moves elapsedRealtime; the uptime label formats it in seconds after
        // "Up ".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3700));
        assertEquals("Up " + DateUtils.formatElapsedTime(SystemClock.elapsedRealtime() / 1000),
                tile(listen(UpTimeTile.class)).getLabel());
    }

    @Test
    public void syncTogglesMasterSyncAndStreetViewAsksAwareness() {
        // With master sync off, one click turns it on and shows the tile active; StreetViewTile
        // answers its click with AwarenessDialog.
        ContentResolver.setMasterSyncAutomatically(false);
        assertEquals(Tile.STATE_ACTIVE, tile(click(SyncTile.class)).getState());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        click(StreetViewTile.class);
        assertTrue(dialog() instanceof AwarenessDialog);
    }
}
