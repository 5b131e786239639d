/*
 * Covers the tiles that depend on a permission, an app op, a system feature, a device
 * administrator, the accessibility service or the su service, or that show a dialog. Most tests
 * follow the same pattern. They click once without the requirement and assert the dialog shown,
 * then grant the requirement and assert the resulting setting, activity or service intent. Tile
 * behaviour is chosen through preference values set with pref. The harness helpers report the
 * latest dialog, activity and service intent after each click. Two further tests cover job
 * scheduling while a tile is added and the restart tile's refresh requests, which the
 * ShadowTileRequests shadow records.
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
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.view.Surface;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.AwarenessDialog;
import com.solnorio.quick.settings.tilet.dialog.BrightnessDialog;
import com.solnorio.quick.settings.tilet.dialog.LocationModeDialog;
import com.solnorio.quick.settings.tilet.dialog.OpenSettingsDialog;
import com.solnorio.quick.settings.tilet.dialog.OrientationLockDialog;
import com.solnorio.quick.settings.tilet.dialog.PowerDialog;
import com.solnorio.quick.settings.tilet.dialog.ReminderDialog;
import com.solnorio.quick.settings.tilet.dialog.ResolveActivityDialog;
import com.solnorio.quick.settings.tilet.utils.ShadowTileRequests;
import com.solnorio.quick.settings.tilet.utils.TilesAccessibilityService;
import com.solnorio.quick.settings.tilet.utils.TilesDeviceAdminReceiver;
import com.solnorio.quick.settings.tilet.utils.TilesSuIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The tiles that need a grant, an administrator, the accessibility service or root, or show a
 * dialog, and the tiles' jobs and restart, each job driven as the system drives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TilesHarness.ShadowUnlockedTileService.class, ShadowTileRequests.class,
        TilesHarness.ShadowInactiveAdminPolicyManager.class})
public class GrantAndDialogTilesTest {

    // JUnit builds a new instance for each test, so each test gets its own resolver from the
    // application.
    private final ContentResolver resolver = app().getContentResolver();

    // The failure message shows the dialog actually found.
    private static void assertDialog(Class<?> type) {
        assertTrue(String.valueOf(dialog()), type.isInstance(dialog()));
    }

    /** Settings.System.canWrite follows the app op of modifying system settings. */
    private static void writeSettings(boolean allowed) {
        // MODE_ERRORED refuses the op for this uid and package, while MODE_ALLOWED grants it.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void feature(String name) {
        shadowOf(app().getPackageManager()).setSystemFeature(name, true);
    }

    @Test
    public void brightnessAsksForWriteSettingsThenShowsItsDialogOrCyclesTheLevels() {
        writeSettings(false);
        click(BrightnessTile.class);
        assertDialog(OpenSettingsDialog.class);
        writeSettings(true);
        click(BrightnessTile.class);
        assertDialog(BrightnessDialog.class);

        // In cycle mode, the next level is picked from the three stored values. The brightness
        // starts at 10, which is the low level, so one click should move it to medium, 100.
        pref(R.string.key_brightness_tile_action, R.string.key_brightness_tile_action_cycle_levels);
        prefs().edit().putInt(str(R.string.key_brightness_tile_low_value), 10)
                .putInt(str(R.string.key_brightness_tile_medium_value), 100)
                .putInt(str(R.string.key_brightness_tile_high_value), 200).apply();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 10);
        BrightnessTile brightness = click(BrightnessTile.class);
        assertEquals(100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        // The tile's state is refreshed only when it starts listening, and that is when it should
        // turn active.
        brightness.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, brightness.getQsTile().getState());
    }

    @Test
    public void appTilesShowTheResolveDialogUntilTheirAppIsThere() {
        click(CalculatorTile.class);
        assertDialog(ResolveActivityDialog.class);
        ComponentName calculator = new ComponentName("com.google.android.calculator", "Calculator");
        // Registering the activity with a launcher filter lets the calculator intent resolve, so
        // the next click starts that component.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(calculator);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(calculator, launcher);
        click(CalculatorTile.class);
        assertEquals(calculator, activity().getComponent());

        click(CalendarTile.class);
        assertDialog(ResolveActivityDialog.class);
        // Once the calendar time URI resolves, the default action inserts an event rather than
        // viewing.
        install(new Intent(Intent.ACTION_VIEW, CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build()));
        click(CalendarTile.class);
        Intent insert = activity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        // The view action changes both the tile label and the opened URI.
        pref(R.string.key_calendar_tile_action, R.string.key_calendar_tile_action_view);
        assertEquals(str(R.string.settings_calendar_tile_action_view), click(CalendarTile.class).getQsTile().getLabel());
        assertEquals(Uri.parse("content://com.android.calendar/time/"), activity().getData());

        click(CameraTile.class);
        assertDialog(ResolveActivityDialog.class);
        // Until any camera feature is present, the camera tile falls back to the resolve dialog.
        feature(PackageManager.FEATURE_CAMERA_ANY);
        click(CameraTile.class);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, activity().getAction());
        // Video mode switches the action to the video camera intent.
        pref(R.string.key_camera_tile_mode, R.string.key_camera_tile_mode_video);
        click(CameraTile.class);
        assertEquals(MediaStore.INTENT_ACTION_VIDEO_CAMERA, activity().getAction());

        click(KeepTile.class);
        assertEquals("com.google.android.keep.activities.ShareReceiverActivity", activity().getComponent().getClassName());
    }

    @Test
    public void callOpensTheDialerOrCallsTheChosenContactWithThePhonePermission() {
        // Telephony is cleared first so the first click takes the no-dialer path.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        click(CallTile.class);
        assertDialog(ResolveActivityDialog.class);
        feature(PackageManager.FEATURE_TELEPHONY);
        click(CallTile.class);
        assertEquals(Intent.ACTION_DIAL, activity().getAction());

        // Calling a contact checks, in order, for a stored contact and then the CALL_PHONE
        // permission, each with its own alert. Only when both are present does it call, and the
        // label uses the stored name.
        pref(R.string.key_call_tile_action, R.string.key_call_tile_action_call_contact);
        click(CallTile.class);
        assertEquals(str(R.string.call_tile_empty_contact_alert_dialog_message), shadowOf((AlertDialog) dialog()).getMessage());
        prefs().edit().putString(str(R.string.key_call_tile_phone_number), "123")
                .putString(str(R.string.key_call_tile_display_name), "Ann").apply();
        click(CallTile.class);
        assertEquals(str(R.string.call_tile_phone_permission_alert_dialog_message), shadowOf((AlertDialog) dialog()).getMessage());
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("Call Ann", click(CallTile.class).getQsTile().getLabel());
        Intent call = activity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:123", call.getDataString());
    }

    @Test
    public void deviceAdminTilesNeedTheFeatureAndAnActiveAdminToLockTheScreenOrTheCamera() {
        // Without the device admin feature the lock tile offers the resolve dialog. With the
        // feature but no active admin, it offers the settings dialog.
        click(LockTile.class);
        assertDialog(ResolveActivityDialog.class);
        feature(PackageManager.FEATURE_DEVICE_ADMIN);
        click(LockTile.class);
        assertDialog(OpenSettingsDialog.class);
        // Clearing the shown dialogs makes the next assertDialog see the camera lock's dialog, not
        // the lock tile's.
        ShadowDialog.reset();
        // Before the app is made an admin, the camera lock shows off and sends the user to its settings.
        CameraLockTile cameraLock = click(CameraLockTile.class);
        assertEquals(Tile.STATE_INACTIVE, cameraLock.getQsTile().getState());
        assertDialog(OpenSettingsDialog.class);
        DevicePolicyManager policy = app().getSystemService(DevicePolicyManager.class);
        shadowOf(policy).setActiveAdmin(new ComponentName(app(), TilesDeviceAdminReceiver.class));
        // The second click goes to the same instance, now with the app as an active admin.
        cameraLock.onClick();
        // A null admin asks whether any admin has disabled the camera.
        assertTrue(policy.getCameraDisabled(null));
        assertEquals(Tile.STATE_ACTIVE, cameraLock.getQsTile().getState());
        click(LockTile.class);
        assertTrue(app().getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void secureTogglesAskForWriteSecureSettingsThenToggle() {
        // Each row pairs a tile class with the secure setting it flips.
        for (Object[] toggle : new Object[][]{{InvertColorsTile.class, "accessibility_display_inversion_enabled"},
                {LiftToCheckTile.class, "doze_pulse_on_pick_up"}}) {
            Class<? extends BaseTileService> tileClass = (Class<? extends BaseTileService>) toggle[0];
            // The setting starts at 0 so the toggle should give 1. The permission is denied again
            // on every pass because the previous pass granted it.
            Settings.Secure.putInt(resolver, (String) toggle[1], 0);
            shadowOf(app()).denyPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
            click(tileClass);
            assertDialog(OpenSettingsDialog.class);
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
            click(tileClass);
            assertEquals(1, Settings.Secure.getInt(resolver, (String) toggle[1], 0));
        }
    }

    @Test
    public void locationAsksForWriteSecureSettingsThenShowsItsDialogOrSetsTheMode() {
        click(LocationTile.class);
        assertDialog(OpenSettingsDialog.class);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        click(LocationTile.class);
        assertDialog(LocationModeDialog.class);
        int off = Settings.Secure.LOCATION_MODE_OFF, high = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        int saving = Settings.Secure.LOCATION_MODE_BATTERY_SAVING, sensors = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
        // Each row holds the action value, the starting mode and the expected mode. For example,
        // high accuracy goes from off to high and from high back to off, and change location mode
        // goes from high to battery saving. The failure message names the action of the failing
        // row.
        for (int[] step : new int[][]{{R.string.key_location_tile_action_high_accuracy, off, high},
                {R.string.key_location_tile_action_high_accuracy, high, off},
                {R.string.key_location_tile_action_battery_saving, high, saving},
                {R.string.key_location_tile_action_sensors_only, sensors, off},
                {R.string.key_location_tile_action_change_location_mode, high, saving}}) {
            pref(R.string.key_location_tile_action, step[0]);
            Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, step[1]);
            click(LocationTile.class);
            assertEquals(str(step[0]), step[2], Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE, -1));
        }
    }

    @Test
    public void mediaVolumeMutesAndRestoresTheMusicStream() {
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Volume 5 is muted to 0 by the first click. The second click on the same instance
        // restores 5, the level before muting.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        MediaVolumeTile mediaVolume = click(MediaVolumeTile.class);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        mediaVolume.onClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void orientationLockAsksForWriteSettingsThenShowsItsDialogOrLocksTheRotation() {
        writeSettings(false);
        click(OrientationLockTile.class);
        assertDialog(OpenSettingsDialog.class);
        writeSettings(true);
        click(OrientationLockTile.class);
        assertDialog(OrientationLockDialog.class);
        // Rotation starts on auto at 0, so the 90 action must both set user rotation and turn
        // auto-rotate off.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(resolver, Settings.System.USER_ROTATION, Surface.ROTATION_0);
        pref(R.string.key_orientation_lock_tile_action, R.string.key_orientation_lock_tile_action_rotation_90);
        // onStartListening is called on the returned tile right after its click.
        click(OrientationLockTile.class).onStartListening();
        assertEquals(Surface.ROTATION_90, Settings.System.getInt(resolver, Settings.System.USER_ROTATION, -1));
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        pref(R.string.key_orientation_lock_tile_action, R.string.key_orientation_lock_tile_action_rotation_auto_rotate);
        click(OrientationLockTile.class);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    @Test
    public void powerShowsItsDialogOrHandsEachCommandToTheSuService() {
        click(PowerTile.class);
        assertDialog(PowerDialog.class);
        // Each row pairs a power action value with the parameter the su service intent must carry.
        for (Object[] action : new Object[][]{{R.string.key_power_tile_action_reboot, "reboot"},
                {R.string.key_power_tile_action_reboot_recovery, "reboot recovery"},
                {R.string.key_power_tile_action_reboot_bootloader, "reboot bootloader"},
                {R.string.key_power_tile_action_restart_user_space_system, "am restart"},
                {R.string.key_power_tile_action_power_off, "reboot -p"}}) {
            // The cast is needed because the table holds Objects.
            pref(R.string.key_power_tile_action, (Integer) action[0]);
            click(PowerTile.class);
            Intent su = service();
            assertEquals(TilesSuIntentService.class.getName(), su.getComponent().getClassName());
            assertEquals(action[1], su.getStringExtra("action_power_parameter"));
        }
    }

    @Test
    public void accessibilityTilesAskForTheServiceThenSendItTheirAction() {
        // The system power dialog action makes the power tile go through the accessibility service
        // later in this test.
        pref(R.string.key_power_tile_action, R.string.key_power_tile_action_system_power_dialog);
        String prefix = "com.solnorio.quick.settings.tilet.accessibility.service.action.perform.global.action.";
        click(RecentsScreenTile.class);
        assertDialog(OpenSettingsDialog.class);
        // Listing the app's accessibility component among the enabled services is what makes the
        // tiles stop asking for it.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app(), TilesAccessibilityService.class).flattenToString());
        click(RecentsScreenTile.class);
        assertEquals(prefix + "recents", service().getAction());
        click(PowerTile.class);
        Intent power = service();
        assertEquals(TilesAccessibilityService.class.getName(), power.getComponent().getClassName());
        assertEquals(prefix + "power.dialog", power.getAction());
    }

    @Test
    public void dialogTilesShowTheirDialogAndInputMethodOpensItsSettings() {
        click(MapsTile.class);
        assertDialog(AwarenessDialog.class);
        click(ReminderTile.class);
        assertDialog(ReminderDialog.class);
        // With this action, the input method tile opens its settings screen instead of showing a
        // dialog.
        pref(R.string.key_input_method_tile_action, R.string.key_input_method_tile_action_open_input_method_settings);
        click(InputMethodTile.class);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, activity().getAction());
    }

    @Test
    public void settingTilesScheduleTheirJobWhileAdded() {
        JobScheduler scheduler = app().getSystemService(JobScheduler.class);
        for (Class<? extends BaseTileService> tileClass : Arrays.asList(BrightnessTile.class,
                InvertColorsTile.class, LiftToCheckTile.class, LocationTile.class, MediaVolumeTile.class,
                OrientationLockTile.class)) {
            // Setting up the service schedules exactly one job, and onTileRemoved cancels it. The
            // count is back to 0 before the next class, so each check covers one tile.
            BaseTileService service = Robolectric.setupService(tileClass);
            assertEquals(tileClass.getName(), 1, scheduler.getAllPendingJobs().size());
            service.onTileRemoved();
            assertEquals(0, scheduler.getAllPendingJobs().size());
        }
    }

    @Test
    public void restartActiveTilesAsksEachAddedTileToRefresh() throws Exception {
        // MapsTile is the only tile added, so it is the one refresh request expected.
        listen(MapsTile.class);
        RestartActiveTilesTile restart = Robolectric.setupService(RestartActiveTilesTile.class);
        // The shadow's static list keeps earlier requests, so it is cleared before the click.
        ShadowTileRequests.REQUESTED.clear();
        restart.onClick();
        // The request arrives off the test thread, so the loop polls up to 50 times, 100 ms apart,
        // for about 5 seconds in all. It stops as soon as anything is recorded.
        for (int i = 0; i < 50 && ShadowTileRequests.REQUESTED.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Exactly one request, for MapsTile, must have been made.
        assertEquals(singletonList(new ComponentName(app(), MapsTile.class)), ShadowTileRequests.REQUESTED);
    }
}
