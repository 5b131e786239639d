/*
 * Checks the tiles that show a read-only value or open another screen. Covered are the alarm
 * tile's label from the next alarm clock, the battery, applications and VPN shortcuts, the web
 * search tiles, the Bluetooth toggle and the clipboard tile. Each test sets up or clicks a tile
 * through the TilesHarness helpers, then checks the tile's label and state and the dialog() or
 * activity() the click left behind. ShadowTileRequests records the tile refresh requests that a
 * broadcast causes. The unlocked-tile shadow is applied to every test in the class.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.activity;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.app;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.click;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.dialog;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.install;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.listen;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.str;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.text.format.DateUtils;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.ResolveActivityDialog;
import com.solnorio.quick.settings.tilet.dialog.TileAlertDialog;
import com.solnorio.quick.settings.tilet.utils.ShadowTileRequests;
import com.solnorio.quick.settings.tilet.utils.TilesBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Arrays;

/** The tiles without a settings screen that show a value or open a screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TilesHarness.ShadowUnlockedTileService.class, ShadowTileRequests.class})
public class TilesWithoutScreenTest {

    @Test
    public void alarmShowsTheNextAlarmOnTheReceiversBroadcastAndOpensTheAlarms() throws Exception {
        // listen hands back a tile that is already listening; with no alarm clock set yet, it must
        // show the no-alarm label and be inactive.
        AlarmTile alarm = listen(AlarmTile.class);
        assertEquals(str(R.string.alarm_tile_no_alarm_label), alarm.getQsTile().getLabel());
        assertEquals(Tile.STATE_INACTIVE, alarm.getQsTile().getState());

        // One day ahead keeps the alarm in the future, so the expected label carries a weekday as
        // well as the time.
        long time = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
        app().getSystemService(AlarmManager.class).setAlarmClock(new AlarmManager.AlarmClockInfo(time, null),
                PendingIntent.getBroadcast(app(), 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
        // The list is static and already holds requests from the tile's setup, so it is cleared to
        // leave only the request the broadcast causes.
        ShadowTileRequests.REQUESTED.clear();
        // The receiver only asks the system to refresh the AlarmTile component; the label changes
        // only on the explicit onStartListening call below.
        new TilesBroadcastReceiver().onReceive(app(), new Intent(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED));
        assertEquals(singletonList(new ComponentName(app(), AlarmTile.class)), ShadowTileRequests.REQUESTED);
        alarm.onStartListening();
        // The expected label is built with the same flags as the tile: time plus abbreviated
        // weekday, formatted for the app's locale.
        assertEquals(DateUtils.formatDateTime(app(), time, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_ABBREV_WEEKDAY), alarm.getQsTile().getLabel());
        assertEquals(Tile.STATE_ACTIVE, alarm.getQsTile().getState());

        // No app handles ACTION_SHOW_ALARMS yet, so the click shows ResolveActivityDialog instead
        // of starting an activity.
        alarm.onClick();
        assertTrue(dialog() instanceof ResolveActivityDialog);
        // Once a handler is installed for the intent, the same click starts it and activity()
        // returns that intent.
        install(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
        alarm.onClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, activity().getAction());
        // A clock app lets only holders of SET_ALARM start its alarm and timer screens.
        assertTrue(Arrays.asList(app().getPackageManager().getPackageInfo(app().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.SET_ALARM));
    }

    @Test
    public void settingsTilesOpenTheirScreenAndBatteryShowsItsLevel() {
        // With capacity set to 42, clicking the battery tile both relabels it "Battery 42%" and
        // starts the power usage screen, so a single click is enough to check both.
        shadowOf(app().getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        assertEquals("Battery 42%", click(BatteryDetailsTile.class).getQsTile().getLabel());
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, activity().getAction());
        // These shortcut tiles only start their settings screen, so only the action of the started
        // intent is checked.
        click(ApplicationsTile.class);
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, activity().getAction());
        click(VpnTile.class);
        assertEquals(Settings.ACTION_VPN_SETTINGS, activity().getAction());
    }

    @Test
    public void searchTilesSearchTheWebOnceAnAppDoes() {
        // Without an app for ACTION_WEB_SEARCH the weather tile falls back to
        // ResolveActivityDialog.
        click(WeatherTile.class);
        assertTrue(dialog() instanceof ResolveActivityDialog);
        install(new Intent(Intent.ACTION_WEB_SEARCH));
        click(WeatherTile.class);
        Intent search = activity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        // The weather tile sends its fixed query string as the SearchManager.QUERY extra; the web
        // search tile below is checked only by its action.
        assertEquals(str(R.string.weather_tile_query), search.getStringExtra(SearchManager.QUERY));
        click(WebSearchTile.class);
        assertEquals(Intent.ACTION_WEB_SEARCH, activity().getAction());
    }

    @Test
    public void bluetoothTogglesTheAdapterWithTheNearbyDevicesPermission() {
        // Without BLUETOOTH_CONNECT the click shows TileAlertDialog and leaves the adapter as it
        // is.
        click(BluetoothTile.class);
        assertTrue(dialog() instanceof TileAlertDialog);
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // After the grant, one click turns the adapter on and the tile reports it as active.
        assertEquals(Tile.STATE_ACTIVE, click(BluetoothTile.class).getQsTile().getState());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // When Bluetooth is reported unsupported, the click ends in ResolveActivityDialog.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        click(BluetoothTile.class);
        assertTrue(dialog() instanceof ResolveActivityDialog);
    }

    @Test
    public void clipboardShowsTheStartOfItsTextAndClearsIt() {
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        // The clip has 28 characters; the label keeps only the first 20, which gives "A text
        // longer than t".
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "A text longer than the label"));
        ClipboardTile service = listen(ClipboardTile.class);
        assertEquals("A text longer than t", service.getQsTile().getLabel().toString());
        assertEquals(Tile.STATE_ACTIVE, service.getQsTile().getState());
        // Clicking clears the primary clip and returns the tile to its default label and the
        // inactive state.
        service.onClick();
        assertFalse(clipboard.hasPrimaryClip());
        assertEquals(str(R.string.clipboard_tile_label), service.getQsTile().getLabel());
        assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
    }
}
