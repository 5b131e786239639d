/*
 * Checks each dialog the way a user meets it. A test creates a tile service, clicks it, takes the
 * latest shown dialog, then picks a list row or presses a button. It then asserts on what the
 * shadow application recorded as started, or on the values written to Settings and preferences.
 * The dialogs without a tile are built and shown directly. The helpers share the application
 * field, and each getNext call consumes one recorded intent, so assertions must follow the order
 * in which things were started.
 */
package com.solnorio.quick.settings.tilet.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.TileService;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.solnorio.quick.settings.tilet.MainActivity;
import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.tilesServices.BrightnessTile;
import com.solnorio.quick.settings.tilet.tilesServices.TilesHarness;
import com.solnorio.quick.settings.tilet.tilesServices.LocationTile;
import com.solnorio.quick.settings.tilet.tilesServices.MapsTile;
import com.solnorio.quick.settings.tilet.tilesServices.OrientationLockTile;
import com.solnorio.quick.settings.tilet.tilesServices.PowerTile;
import com.solnorio.quick.settings.tilet.tilesServices.ReminderTile;
import com.solnorio.quick.settings.tilet.tilesServices.StreetViewTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The dialogs, opened as the tiles and screens open them, and what their choices write or start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TilesHarness.ShadowUnlockedTileService.class)
public class DialogsTest {

    /**
     * This is the Robolectric application behind every tile and dialog here. Its shadow records
     * the started activities and services the helpers read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs posted main-looper work, so shows, dismiss callbacks and click results happen
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a new tile and gives the dialog it shows. */
    private static TilesDialog click(Class<? extends TileService> tileClass) {
        // Each call creates a fresh service, so no tile state carries over between clicks within a
        // test.
        Robolectric.setupService(tileClass).onClick();
        idle();
        // Gives null when the click showed no dialog, and a cast failure when the latest dialog is
        // no TilesDialog; either way the test fails.
        return (TilesDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(TilesDialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.dialog_list);
        // No view is passed, and the position doubles as the row id.
        list.performItemClick(null, position, position);
        idle();
        // Every list choice must close its dialog.
        assertFalse(dialog.isShowing());
    }

    private static void press(TilesDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private Intent nextService(String action) {
        // Removes and returns the oldest unread started service. When none was started, the action
        // check fails on null.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(action, intent.getAction());
        return intent;
    }

    private void assertOpensScreen(int constantRes) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(app.getString(constantRes), intent.getStringExtra(app.getString(R.string.constant_tile)));
        // Masking checks that both flags are set, while any other flags on the intent are ignored.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void factoryBuildsTheNamedKindAndTellsEachDismiss() {
        // kinds and classes are parallel arrays: the i-th dialog-kind resource must build the i-th
        // class.
        int[] kinds = {R.string.tiles_dialog_fragment_bundle_dialog_resolve_activity,
                R.string.tiles_dialog_fragment_bundle_dialog_awareness, R.string.tiles_dialog_fragment_bundle_dialog_open_settings,
                R.string.tiles_dialog_fragment_bundle_dialog_tile_alert, R.string.tiles_dialog_fragment_bundle_dialog_brightness,
                R.string.tiles_dialog_fragment_bundle_dialog_location_mode, R.string.tiles_dialog_fragment_bundle_dialog_power_dialog,
                R.string.tiles_dialog_fragment_bundle_dialog_reminder, R.string.tiles_dialog_fragment_bundle_dialog_orientation_lock};
        Class<?>[] classes = {ResolveActivityDialog.class, AwarenessDialog.class, OpenSettingsDialog.class,
                TileAlertDialog.class, BrightnessDialog.class, LocationModeDialog.class, PowerDialog.class,
                ReminderDialog.class, OrientationLockDialog.class};
        AtomicInteger dismissed = new AtomicInteger();
        // One factory builds every kind, and its dismiss listener only counts calls.
        DialogFactory factory = new DialogFactory.Builder(app).setDismissListener(dismissed::incrementAndGet).build();
        for (int i = 0; i < kinds.length; i++) {
            Bundle bundle = new Bundle();
            // The kind is stored as the resource id itself under the dialog key. Every kind also
            // gets the same header and message resources.
            bundle.putInt(app.getString(R.string.tiles_dialog_fragment_bundle_dialog), kinds[i]);
            bundle.putInt(app.getString(R.string.tiles_dialog_fragment_bundle_dialog_header_text_view_resources), R.string.maps_tile_label);
            bundle.putInt(app.getString(R.string.tiles_dialog_fragment_bundle_dialog_message_resources), R.string.something_went_wrong);
            TilesDialog dialog = factory.createDialog(bundle);
            assertEquals(classes[i], dialog.getClass());
            dialog.show();
            dialog.dismiss();
            idle();
            // After idling, the count must be i + 1, so each dismiss reached the listener exactly
            // once before the next dialog opens.
            assertEquals(i + 1, dismissed.get());
        }
        // Index 3 is the fourth shown dialog, the TileAlertDialog. Its android message view must
        // show the bundle's message resource.
        TextView message = ShadowDialog.getShownDialogs().get(3).findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.something_went_wrong), message.getText().toString());
    }

    @Test
    public void openSettingsOpensTheTileScreen() {
        // Without WRITE_SECURE_SETTINGS, the location tile offers to open its screen.
        // locationModeDialogWritesTheMode grants the permission and gets the mode list instead.
        TilesDialog dialog = click(LocationTile.class);
        assertTrue(dialog instanceof OpenSettingsDialog);
        press(dialog, OpenSettingsDialog.BUTTON_POSITIVE);
        assertOpensScreen(R.string.constant_location_tile);
    }

    @Test
    public void awarenessOffersTheScreenWithoutGrantElseOpensTheLocation() {
        // No location permission is granted yet, so the positive button opens the maps tile's
        // screen.
        press(click(MapsTile.class), AwarenessDialog.BUTTON_POSITIVE);
        assertOpensScreen(R.string.constant_maps_tile);

        // Fine location permission, an enabled GPS provider and a last known fix make the next
        // clicks open the location itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(1.5);
        location.setLongitude(-2.25);
        location.setTime(1);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        press(click(MapsTile.class), AwarenessDialog.BUTTON_POSITIVE);
        Intent maps = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // Coordinates are written with six decimals, so 1.5 and -2.25 become 1.500000 and
        // -2.250000. The same pair is used as both the geo point and the query.
        assertEquals("geo:1.500000,-2.250000?q=1.500000,-2.250000", maps.getDataString());
        press(click(StreetViewTile.class), AwarenessDialog.BUTTON_POSITIVE);
        // Street View gets the same fix, in the form cbll=latitude,longitude.
        assertEquals("google.streetview:cbll=1.500000,-2.250000", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void brightnessDialogWritesLevelAndMode() {
        TilesDialog dialog = click(BrightnessTile.class);
        ((SeekBar) dialog.findViewById(R.id.dialog_brightness_level)).setProgress(100);
        // The default -1 shows a missing write; the progress itself is the raw brightness value.
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        ((Switch) dialog.findViewById(R.id.dialog_brightness_automatic)).setChecked(true);
        // Checking the switch must switch the brightness mode to automatic.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void locationModeDialogWritesTheMode() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // Row 3 must write sensors-only as the location mode.
        pick(click(LocationTile.class), 3);
        assertEquals(Settings.Secure.LOCATION_MODE_SENSORS_ONLY,
                Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, -1));
    }

    @Test
    public void orientationDialogLocksOrRotates() {
        // Row 2 stores ROTATION_90 as the user rotation and turns accelerometer rotation off,
        // which fixes the orientation.
        pick(click(OrientationLockTile.class), 2);
        assertEquals(Surface.ROTATION_90, Settings.System.getInt(app.getContentResolver(), Settings.System.USER_ROTATION, -1));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        // Row 0 turns accelerometer rotation back on. The user rotation is not checked.
        pick(click(OrientationLockTile.class), 0);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    @Test
    public void powerDialogRunsTheCommandAsRoot() {
        // Row 4 does not run the command in the dialog. It starts an action_power service that
        // carries reboot -p as its parameter.
        pick(click(PowerTile.class), 4);
        assertEquals("reboot -p", nextService("action_power").getStringExtra("action_power_parameter"));
    }

    @Test
    public void reminderDialogPostsTheText() {
        TilesDialog dialog = click(ReminderTile.class);
        ((EditText) dialog.findViewById(R.id.dialog_reminder_text)).setText("Buy milk");
        press(dialog, ReminderDialog.BUTTON_POSITIVE);
        // The typed text must reach the notification service's intent unchanged.
        assertEquals("Buy milk", nextService("action_text_notification").getStringExtra("extra_parameter_text"));
    }

    @Test
    public void timerDialogStoresTheDurationInSeconds() {
        // This dialog is built directly with a null last argument, and it must be shown before its
        // views can be found.
        TimerDialog dialog = new TimerDialog(app, null);
        dialog.show();
        ((NumberPicker) dialog.findViewById(R.id.dialog_timer_hours)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.dialog_timer_minutes)).setValue(2);
        ((NumberPicker) dialog.findViewById(R.id.dialog_timer_seconds)).setValue(3);
        press(dialog, TimerDialog.BUTTON_POSITIVE);
        // 1 hour, 2 minutes and 3 seconds are stored as 1*3600 + 2*60 + 3 = 3723 seconds under the
        // default duration key.
        assertEquals(3723, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.key_timer_tile_timer_default_duration), -1));
    }

    @Test
    public void densityDialogHandsTheBucketToTheSuService() {
        DensityDialog dialog = new DensityDialog(app, null);
        dialog.show();
        pick(dialog, 2);
        // Row 2 must yield DENSITY_MEDIUM, sent as an int extra to the action_density service.
        assertEquals(DisplayMetrics.DENSITY_MEDIUM, nextService("action_density").getIntExtra("action_density_parameter", -1));
    }

    @Test
    public void demoModeDialogShowsTheAdbGrant() {
        DemoModeDialog dialog = new DemoModeDialog(app, R.string.demo_mode_tile_label, R.drawable.ic_demo_mode_white_24dp, null);
        dialog.show();
        TextView message = dialog.findViewById(android.R.id.message);
        // Only the adb grant of DUMP for this package is checked; the rest of the message may
        // vary.
        assertTrue(message.getText().toString().contains(
                "adb shell pm grant com.solnorio.quick.settings.tilet android.permission.DUMP"));
    }

    @Test
    public void pickerHandsThePickedActivityAndDismisses() {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = "Direct dial";
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.contacts";
        info.activityInfo.name = "org.example.contacts.DirectDial";
        // Registers one fake activity answering ACTION_CREATE_SHORTCUT, so the picker lists
        // exactly one row.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CREATE_SHORTCUT), info);
        AtomicReference<ResolveInfo> picked = new AtomicReference<>();
        AtomicInteger dismissed = new AtomicInteger();
        // The picker takes a dismiss callback and a pick callback. The atomics capture what each
        // one receives.
        ActivityPickerDialog dialog = new ActivityPickerDialog(app, R.string.shortcut_a_tile_label,
                dismissed::incrementAndGet, picked::set);
        dialog.show();
        pick(dialog, 0);
        // Row 0 must hand back the registered activity, and the dismiss callback must fire exactly
        // once.
        assertEquals(info.activityInfo.name, picked.get().activityInfo.name);
        assertEquals(1, dismissed.get());
    }
}
