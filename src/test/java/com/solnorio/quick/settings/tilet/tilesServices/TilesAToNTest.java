/*
 * Tests single tiles from CounterTile to NetworkTrafficTile, each created with
 * Robolectric.setupService and put through onTileAdded and then onStartListening before any click.
 * State reaches the tiles through the default SharedPreferences, the Settings tables and shadows
 * of system services. Results are read back from the tile's label and state, the next started
 * activity or service, the latest dialog and the sent broadcasts. Where a tile needs a permission,
 * hardware or an accessibility service, the test clicks once without it to see the fallback
 * dialog, then provides it and clicks again. A nested shadow hides isDataEnabled from
 * TelephonyManager for one test.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.DensityDialog;
import com.solnorio.quick.settings.tilet.dialog.OpenSettingsDialog;
import com.solnorio.quick.settings.tilet.dialog.ResolveActivityDialog;
import com.solnorio.quick.settings.tilet.utils.TilesAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The tiles from A to N that act or show a value, each driven as the system drives it, on values stored as
 * its settings screen stores them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TilesHarness.ShadowUnlockedTileService.class)
public class TilesAToNTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the tiles read, so values written here are what their
     * settings screens would have stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Follows the same lifecycle as TilesHarness.listen; after onStartListening the shadowed Tile
     * already holds the label.
     */
    private <T extends BaseTileService> T listening(Class<T> tileClass) {
        T tile = Robolectric.setupService(tileClass);
        tile.onTileAdded();
        tile.onStartListening();
        return tile;
    }

    private String label(BaseTileService tile) {
        return tile.getQsTile().getLabel().toString();
    }

    private void storeAction(int key, int value) {
        // Both the key and the value are string resources, as the settings list stores the chosen
        // entry's value; commit() writes synchronously, so the next click sees the choice.
        prefs.edit().putString(app.getString(key), app.getString(value)).commit();
    }

    @Test
    public void counterAddsOneToTheStoredCount() {
        // The count is stored as a string: the click parses "41", adds one, writes "42" back and
        // relabels the tile.
        prefs.edit().putString(app.getString(R.string.key_counter_tile_counter_value), "41").commit();
        CounterTile tile = listening(CounterTile.class);
        assertEquals("Count 41", label(tile));
        tile.onClick();
        assertEquals("42", prefs.getString(app.getString(R.string.key_counter_tile_counter_value), null));
        assertEquals("Count 42", label(tile));
    }

    @Test
    public void diceRollsOneToSix() {
        DiceTile tile = listening(DiceTile.class);
        assertEquals("Dice", label(tile));
        // Thirty rolls, each label matched against "Rolled [1-6]", catch values out of range but
        // say nothing about how they are spread.
        for (int i = 0; i < 30; i++) {
            tile.onClick();
            assertTrue(label(tile), label(tile).matches("Rolled [1-6]"));
        }
    }

    @Test
    public void densityShowsTheDpiAndOpensItsDialog() {
        DensityTile tile = listening(DensityTile.class);
        // The label is the display metrics' densityDpi followed by " dpi".
        assertEquals(app.getResources().getDisplayMetrics().densityDpi + " dpi", label(tile));
        tile.onClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DensityDialog);
    }

    @Test
    public void memoryShowsAvailableOfTotal() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 1.5 GB available out of 4 GB; the expected label uses the same Formatter calls, so it
        // matches whatever units the locale gives.
        memoryInfo.availMem = 1_500_000_000L;
        memoryInfo.totalMem = 4_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        assertEquals(Formatter.formatShortFileSize(app, 1_500_000_000L) + " free of " + Formatter.formatShortFileSize(app, 4_000_000_000L),
                label(listening(MemoryTile.class)));
    }

    @Test
    public void fontSizeStepsThroughTheScalesAndWraps() {
        // Starting from 1.0, one click shows 115%, and two more land on 0.85, so exactly one scale
        // lies past 1.15 before the cycle wraps around.
        Settings.System.putFloat(app.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
        FontSizeTile tile = listening(FontSizeTile.class);
        assertEquals("Font size 100%", label(tile));
        tile.onClick();
        assertEquals("Font size 115%", label(tile));
        tile.onClick();
        tile.onClick();
        assertEquals(0.85f, Settings.System.getFloat(app.getContentResolver(), Settings.System.FONT_SCALE, 0f), 0.001f);
    }

    @Test
    public void emailOpensTheAppOrComposesToTheStoredContact() {
        EmailTile tile = listening(EmailTile.class);
        assertEquals("Email", label(tile));
        // The default action opens a mail app, and with none installed the tile shows
        // ResolveActivityDialog.
        tile.onClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResolveActivityDialog);

        storeAction(R.string.key_email_tile_action, R.string.key_email_tile_action_send_email);
        // The send-email action with no stored address asks for settings instead of composing.
        tile.onClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenSettingsDialog);

        prefs.edit().putString(app.getString(R.string.key_email_tile_email), "ada@example.org")
                .putString(app.getString(R.string.key_email_tile_display_name), "Ada").commit();
        // Registers a SENDTO activity for the mailto scheme, so the compose intent built from the
        // stored address resolves.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
        // Listening again makes the tile reread preferences, and the label becomes "Email " plus
        // the stored display name.
        tile.onStartListening();
        assertEquals("Email Ada", label(tile));
        tile.onClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        // The compose intent addresses the stored email through a mailto: URI.
        assertEquals("mailto:ada@example.org", started.getDataString());
    }

    @Test
    public void cellularDataOpensSettingsOrSwitchesDataByItsAction() {
        CellularDataTile tile = listening(CellularDataTile.class);
        // With no action stored, a click opens data roaming settings; each getNextStartedActivity
        // call takes one intent off the queue, so every check sees only its own click.
        tile.onClick();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        storeAction(R.string.key_cellular_data_tile_action, R.string.key_cellular_data_tile_action_open_data_usage);
        tile.onClick();
        assertEquals(Settings.ACTION_DATA_USAGE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        // With data off and the change-state action stored, a click switches data on through
        // TelephonyManager, marks the tile active and starts no activity.
        shadowOf(telephonyManager).setDataEnabled(false);
        storeAction(R.string.key_cellular_data_tile_action, R.string.key_cellular_data_tile_action_change_cellular_data_state);
        tile.onClick();
        assertTrue(telephonyManager.isDataEnabled());
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A TelephonyManager as on Android 7, which lacks isDataEnabled().
     */
    @Implements(TelephonyManager.class)
    public static class ShadowTelephonyManagerBeforeO {
        /**
         * Throws NoSuchMethodError, as calling a method the platform lacks would.
         */
        @Implementation
        protected boolean isDataEnabled() {
            throw new NoSuchMethodError("isDataEnabled");
        }
    }

    @Test
    @Config(shadows = ShadowTelephonyManagerBeforeO.class)
    public void cellularDataShowsOffWhereTheSystemLacksTheRead() {
        // The tile catches that error while listening and shows itself inactive instead of
        // failing.
        assertEquals(Tile.STATE_INACTIVE, listening(CellularDataTile.class).getQsTile().getState());
    }

    @Test
    public void nfcTogglesTheAdapterWithTheGrant() {
        // Without NFC hardware, a click offers ResolveActivityDialog.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        listening(NfcTile.class).onClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResolveActivityDialog);

        // With hardware, the feature and a disabled adapter, a click without WRITE_SECURE_SETTINGS
        // only shows OpenSettingsDialog; after the grant, the same tile instance enables the
        // adapter.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(false);
        NfcTile tile = listening(NfcTile.class);
        tile.onClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenSettingsDialog);
        assertFalse(adapter.isEnabled());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        tile.onClick();
        assertTrue(adapter.isEnabled());
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void multiWindowTogglesSplitScreenThroughTheAccessibilityService() {
        MultiWindowTile tile = listening(MultiWindowTile.class);
        tile.onClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenSettingsDialog);
        // Without its accessibility service enabled, the tile asks for settings and starts no
        // service.
        assertNull(shadowOf(app).getNextStartedService());
        ComponentName service = new ComponentName(app, TilesAccessibilityService.class);
        // The tile looks for its service's flattened component name in the enabled accessibility
        // services setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, service.flattenToString());
        tile.onClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service, started.getComponent());
        // The service must recognise this exact action string to toggle split screen.
        assertEquals("com.solnorio.quick.settings.tilet.accessibility.service.action.perform.global.action.toggle.split.screen",
                started.getAction());
    }

    @Test
    public void demoModeTellsTheSystemUi() {
        // Both permissions are granted up front; the first click sets sysui_demo_allowed to 1 and
        // broadcasts "enter", and the second broadcasts "exit", in that order.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS, Manifest.permission.DUMP);
        DemoModeTile tile = listening(DemoModeTile.class);
        tile.onClick();
        tile.onClick();
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "sysui_demo_allowed", 0));
        Intent enter = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.systemui.demo", enter.getAction());
        assertEquals("enter", enter.getStringExtra("command"));
        assertEquals("exit", shadowOf(app).getBroadcastIntents().get(1).getStringExtra("command"));
    }

    @Test
    public void networkTrafficShowsAndRemovesItsNotification() {
        // Only the mobile-received line is switched on; the received and transmitted lines appear
        // without any preference.
        prefs.edit().putBoolean(app.getString(R.string.key_network_traffic_tile_show_mobile_received), true).commit();
        NetworkTrafficTile tile = listening(NetworkTrafficTile.class);
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        tile.onClick();
        // The tile puts the computed text into the extras of a service it starts, rather than
        // posting the notification itself.
        Intent show = shadowOf(app).getNextStartedService();
        String text = show.getStringExtra("extra_parameter_text");
        assertTrue(text, text.startsWith("Received: ") && text.contains("\nTransmitted: ") && text.contains("\nMobile received: "));
        assertFalse(text, text.contains("Mobile transmitted"));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());

        // The notification ID comes from resources and travels in the same intent; the test posts
        // the notification itself because Robolectric only records the started service.
        int id = app.getResources().getInteger(R.integer.notification_id_network_traffic_tile);
        assertEquals(id, show.getIntExtra("extra_parameter_notification_id", 0));
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        notificationManager.notify(id, new Notification.Builder(app, "tiles").setSmallIcon(R.drawable.ic_network_traffic_white_24dp).build());
        // The second click must cancel the notification under that ID and turn the tile inactive.
        tile.onClick();
        assertEquals(0, notificationManager.getActiveNotifications().length);
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }
}
