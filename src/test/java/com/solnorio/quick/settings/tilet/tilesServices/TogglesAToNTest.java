/*
 * Runs one parameterized test per toggling tile whose setting lives in Settings.System, Global or
 * Secure. For each row it reads and writes the key by reflection on the row's table class. It
 * starts from the off value with the WRITE_SETTINGS app op denied. Rows that need grants must
 * first answer a click with OpenSettingsDialog and leave the value unchanged. Every row must then
 * flip the value to on and back to off with two clicks, and the tile state must follow the value.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.os.Process;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.dialog.OpenSettingsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collection;

/**
 * The toggling tiles from A to N: without their grant a click opens their settings screen; with
 * it each click flips the setting and the tile shows it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = TilesHarness.ShadowUnlockedTileService.class)
public class TogglesAToNTest {

    /**
     * Shared grant list for the rows that need only WRITE_SECURE_SETTINGS.
     */
    private static final String[] SECURE = {Manifest.permission.WRITE_SECURE_SETTINGS};

    /**
     * Each row gives the tile class, the Settings table class, the key, the on and off values and
     * the permissions to grant. The "{0}" name makes each run carry the tile class.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> data() {
        // ImmersiveModeTile's off value is null, so put(null) writes null and get() expects null
        // back. Mono audio and notification light have no grants, so they must toggle even while
        // the WRITE_SETTINGS op stays denied.
        return Arrays.asList(new Object[][]{
                {AdaptiveBrightnessTile.class, Settings.System.class, Settings.System.SCREEN_BRIGHTNESS_MODE, "1", "0", new String[]{Manifest.permission.WRITE_SETTINGS}},
                {DataRoamingTile.class, Settings.Global.class, Settings.Global.DATA_ROAMING, "1", "0", SECURE},
                {DemoModeTile.class, Settings.Global.class, "sysui_tuner_demo_on", "1", "0", new String[]{Manifest.permission.WRITE_SECURE_SETTINGS, Manifest.permission.DUMP}},
                {DoubleTapToCheckTile.class, Settings.Secure.class, "doze_pulse_on_double_tap", "1", "0", SECURE},
                {HeadsUpNotificationsTile.class, Settings.Global.class, "heads_up_notifications_enabled", "1", "0", SECURE},
                {ImmersiveModeTile.class, Settings.Global.class, "policy_control", "immersive.full=*", null, SECURE},
                {MonochromacyTile.class, Settings.Secure.class, "accessibility_display_daltonizer_enabled", "1", "0", SECURE},
                {MonoAudioTile.class, Settings.System.class, "master_mono", "1", "0", new String[0]},
                {NotificationLightTile.class, Settings.System.class, "notification_light_pulse", "1", "0", new String[0]},
        });
    }

    private final Class<? extends BaseTileService> tileClass;
    private final Class<?> table;
    private final String name;
    private final String on;
    private final String off;
    private final String[] grants;
    private final Application app = RuntimeEnvironment.getApplication();

    public TogglesAToNTest(Class<? extends BaseTileService> tileClass, Class<?> table, String name, String on,
                                 String off, String[] grants) {
        this.tileClass = tileClass;
        this.table = table;
        this.name = name;
        this.on = on;
        this.off = off;
        this.grants = grants;
    }

    /**
     * Settings.System, Global and Secure share static getString and putString signatures but no
     * common type. Reflection on the row's class therefore lets one test body serve every table.
     */
    private String get() throws Exception {
        return (String) table.getMethod("getString", ContentResolver.class, String.class)
                .invoke(null, app.getContentResolver(), name);
    }

    private void put(String value) throws Exception {
        table.getMethod("putString", ContentResolver.class, String.class, String.class)
                .invoke(null, app.getContentResolver(), name, value);
    }

    /**
     * Settings.System.canWrite follows the app op of modifying system settings.
     */
    private void setCanWrite(boolean canWrite) {
        // MODE_ERRORED makes the op denied and MODE_ALLOWED allowed. The op is keyed on this
        // process's uid and the app's package name.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), canWrite ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Checks the stored value and the tile's state together, so a tile whose state changes without
     * the setting, or the other way round, fails.
     */
    private void assertShows(String value, int state, BaseTileService tile) throws Exception {
        assertEquals(value, get());
        assertEquals(state, tile.getQsTile().getState());
    }

    @Test
    public void clickFlipsTheSettingOnlyWhereGranted() throws Exception {
        // Writing the off value and denying the op first makes the starting point the same for
        // every row, whatever the setting held before.
        put(off);
        setCanWrite(false);
        // setupService, onTileAdded, then onStartListening is the order a tile host uses, so the
        // tile has read the setting before the first assertion.
        BaseTileService tile = Robolectric.setupService(tileClass);
        tile.onTileAdded();
        tile.onStartListening();
        assertShows(off, Tile.STATE_INACTIVE, tile);
        // Rows with no grants skip the denied click and go straight to toggling.
        if (grants.length > 0) {
            tile.onClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof OpenSettingsDialog);
            assertShows(off, Tile.STATE_INACTIVE, tile);
            // Every row that lists grants gets both the runtime permissions and the allowed op.
            // The brightness row depends on WRITE_SETTINGS, which canWrite reads through the op.
            shadowOf(app).grantPermissions(grants);
            setCanWrite(true);
        }
        // Two clicks check both directions: off to on with an active tile, then back to off with
        // an inactive tile.
        tile.onClick();
        assertShows(on, Tile.STATE_ACTIVE, tile);
        tile.onClick();
        assertShows(off, Tile.STATE_INACTIVE, tile);
    }
}
