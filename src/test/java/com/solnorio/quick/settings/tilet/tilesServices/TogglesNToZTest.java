/*
 * Runs one parameterized test pair per tile that toggles an integer in Settings.System or
 * Settings.Global. Global keys are gated by the WRITE_SECURE_SETTINGS permission and system keys
 * by the WRITE_SETTINGS app op; clickWith sets the matching grant before clicking. A denied click
 * must show OpenSettingsDialog and leave the value at 0. A granted click must write 1 and make the
 * tile active, and a second click must return both to 0 and inactive.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.app;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.click;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.os.Process;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.dialog.OpenSettingsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The toggling tiles from N to Z: without their grant a click opens the settings dialog; with it
 * the setting flips and the tile shows it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = TilesHarness.ShadowUnlockedTileService.class)
public class TogglesNToZTest {

    /**
     * Each row gives the tile class, whether its key is in Settings.Global rather than
     * Settings.System, and the key.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> tiles() {
        return Arrays.asList(new Object[][]{
                {TouchSoundsTile.class, false, Settings.System.SOUND_EFFECTS_ENABLED},
                {VibrateOnTapTile.class, false, Settings.System.HAPTIC_FEEDBACK_ENABLED},
                {VibrateForCallsTile.class, false, Settings.System.VIBRATE_WHEN_RINGING},
                {UsbDebuggingTile.class, true, Settings.Global.ADB_ENABLED}});
    }

    private final Class<? extends BaseTileService> tileClass;
    private final boolean global;
    private final String name;

    public TogglesNToZTest(Class<? extends BaseTileService> pTileClass, boolean pGlobal, String pName) {
        tileClass = pTileClass;
        global = pGlobal;
        name = pName;
    }

    /**
     * The default of 0 means a key that was never written counts as off, which is the starting
     * point both tests assume.
     */
    private int value() {
        return global ? Settings.Global.getInt(app().getContentResolver(), name, 0) :
                Settings.System.getInt(app().getContentResolver(), name, 0);
    }

    /** Global settings need WRITE_SECURE_SETTINGS, system settings the WRITE_SETTINGS app op. */
    private BaseTileService clickWith(boolean pGranted) {
        // Global rows are gated by the runtime permission, system rows by the app op; only the
        // gate that matches the row is changed.
        if (global && pGranted) {
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        } else if (global) {
            shadowOf(app()).denyPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        } else {
            shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                    Process.myUid(), app().getPackageName(), pGranted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        }
        // click returns the tile it clicked, so the caller can read its state and click it again.
        return click(tileClass);
    }

    @Test
    public void withoutGrantOpensSettingsDialog() {
        // Denied: the dialog must appear and the key must still read 0.
        clickWith(false);
        assertTrue(dialog() instanceof OpenSettingsDialog);
        assertEquals(0, value());
    }

    @Test
    public void withGrantFlipsSettingAndState() {
        // Starting from an unset key (0), the first granted click writes 1 and the second writes
        // 0, with the tile state following each time.
        BaseTileService tile = clickWith(true);
        assertEquals(1, value());
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        tile.onClick();
        assertEquals(0, value());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
    }
}
