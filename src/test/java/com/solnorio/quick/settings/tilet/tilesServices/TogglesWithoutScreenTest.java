/*
 * Checks, one row at a time, the tiles that write Secure or Global settings directly and have no
 * settings screen of their own. Without WRITE_SECURE_SETTINGS a click must show TileAlertDialog
 * and write nothing. After the permission is granted, a fresh click must write the expected value
 * to every key in the row and leave the tile in the row's expected state.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.app;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.click;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.dialog.TileAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.Arrays;
import java.util.Collection;

/** The setting tiles without a settings screen: without WRITE_SECURE_SETTINGS the tile alert, with it the setting toggled. */
@Config(shadows = TilesHarness.ShadowUnlockedTileService.class)
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TogglesWithoutScreenTest {

    /**
     * Each row gives the tile class, whether its keys are in Settings.Global rather than
     * Settings.Secure, the keys written, the float each key must hold after the granted click, and
     * the tile state expected then.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> data() {
        // Rows differ in the value written: AwakeWhilePluggedInTile must write 7,
        // AmbientDisplayTile 0 with an inactive tile, and AnimationsTile 0 to all three animation
        // scales.
        return Arrays.asList(new Object[][]{
                {AlwaysOnTile.class, false, new String[]{"doze_always_on"}, 1f, Tile.STATE_ACTIVE},
                {AmbientDisplayTile.class, false, new String[]{"doze_enabled"}, 0f, Tile.STATE_INACTIVE},
                {AwakeWhilePluggedInTile.class, true, new String[]{Settings.Global.STAY_ON_WHILE_PLUGGED_IN}, 7f, Tile.STATE_ACTIVE},
                // The state follows PowerManager, which the setting does not reach here.
                {BatterySaverTile.class, true, new String[]{"low_power"}, 1f, Tile.STATE_INACTIVE},
                {AnimationsTile.class, true, new String[]{Settings.Global.WINDOW_ANIMATION_SCALE,
                        Settings.Global.TRANSITION_ANIMATION_SCALE, Settings.Global.ANIMATOR_DURATION_SCALE}, 0f, Tile.STATE_INACTIVE},
        });
    }

    private final Class<? extends BaseTileService> tileClass;
    private final boolean global;
    private final String[] names;
    private final float written;
    private final int state;

    public TogglesWithoutScreenTest(Class<? extends BaseTileService> tileClass, boolean global, String[] names,
                                       float written, int state) {
        this.tileClass = tileClass;
        this.global = global;
        this.names = names;
        this.written = written;
        this.state = state;
    }

    /**
     * The default of -1 can't be confused with a written 0, so the denied check can prove that no
     * value was stored.
     */
    private float read(String name) {
        return global ? Settings.Global.getFloat(app().getContentResolver(), name, -1f)
                : Settings.Secure.getFloat(app().getContentResolver(), name, -1f);
    }

    @Test
    public void asksForWriteSecureSettingsThenToggles() {
        // Denied: the alert appears and the first key still reads the -1 default.
        click(tileClass);
        assertTrue(dialog() instanceof TileAlertDialog);
        assertEquals(-1f, read(names[0]), 0f);

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // A new click after the grant must write every key of the row in one go.
        BaseTileService service = click(tileClass);
        for (String name : names) {
            // The key name is the failure message, so a mismatch among the three animation scales
            // points at the key that failed.
            assertEquals(name, written, read(name), 0f);
        }
        assertEquals(state, service.getQsTile().getState());
    }
}
