/*
 * Drives CaffeineTile the way the system would. A tile click yields a service intent, which the
 * test then hands to onStartCommand itself with its own start ids. Between the intents, the tests
 * read shared state: the latest wake lock from ShadowPowerManager, the tile's state, and the last
 * foreground notification and stop-self flag from the service shadow. A panel collapse is detected
 * through the app's broadcast history. The shadow in @Config is applied to every tile service in
 * these tests.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.app;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.click;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.listen;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.pref;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.prefs;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.service;
import static com.solnorio.quick.settings.tilet.tilesServices.TilesHarness.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.service.quicksettings.Tile;

import com.solnorio.quick.settings.tilet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowService;

/** Caffeine: started and stopped through its own service intents, it holds the screen on in the foreground. */
@Config(shadows = TilesHarness.ShadowUnlockedTileService.class)
@RunWith(RobolectricTestRunner.class)
public class CaffeineTileTest {

    /**
     * These actions are compared against the actions of the intents the tile and its receiver
     * send.
     */
    private static final String START = "ACTION_START_CAFFEINE_SERVICE";
    private static final String STOP = "ACTION_STOP_CAFFEINE_SERVICE";

    /**
     * The service shadow exposes the last startForeground notification and whether stopSelf was
     * called.
     */
    private static ShadowService shadowService(CaffeineTile caffeine) {
        return Shadow.extract(caffeine);
    }

    /**
     * This scans every broadcast the app has sent so far, not just the latest, for the
     * close-system-dialogs action that collapses the panel.
     */
    private static boolean collapsed() {
        return shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(broadcast -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(broadcast.getAction()));
    }

    @Test
    public void clickStartsItHoldingTheScreenOnWithItsNotificationUntilTheScreenGoesOff() {
        CaffeineTile caffeine = click(CaffeineTile.class);
        Intent start = service();
        assertEquals(START, start.getAction());
        assertEquals(CaffeineTile.class.getName(), start.getComponent().getClassName());
        // The intent is delivered by hand with start id 1; the later stop uses 2.
        caffeine.onStartCommand(start, 0, 1);

        // The latest wake lock is the one the start just acquired.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertEquals(Tile.STATE_ACTIVE, caffeine.getQsTile().getState());
        // With default settings, starting does not collapse the panel.
        assertFalse(collapsed());
        Notification notification = shadowService(caffeine).getLastForegroundNotification();
        assertEquals(str(R.string.caffeine_tile_service_notification_title),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The default notification carries two actions, stop first and settings second.
        assertEquals(2, notification.actions.length);
        assertEquals(str(R.string.stop), notification.actions[0].title.toString());
        // The stop action's PendingIntent wraps the STOP service intent, read back through its
        // shadow.
        assertEquals(STOP, shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals(str(R.string.settings), notification.actions[1].title.toString());

        // The screen-off receiver runs only once the main looper is idled, and its effect shows up
        // as a new STOP service intent.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = service();
        assertEquals(STOP, stop.getAction());
        caffeine.onStartCommand(stop, 0, 2);
        assertFalse(wakeLock.isHeld());
        assertTrue(shadowService(caffeine).isStoppedBySelf());
        assertEquals(Tile.STATE_INACTIVE, caffeine.getQsTile().getState());
    }

    @Test
    public void aSecondStartHoldsNothingMoreAndTheStopLeavesNoReceiverBehind() {
        // listen gives a tile that is listening but has not been clicked.
        CaffeineTile caffeine = listen(CaffeineTile.class);
        caffeine.onStartCommand(new Intent(START), 0, 1);
        caffeine.onStartCommand(new Intent(START), 0, 2);
        caffeine.onStartCommand(new Intent(STOP), 0, 3);
        // The stop releases the latest lock. If the second start had made another one, the first
        // would still be held and would show as a leak elsewhere.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(Tile.STATE_INACTIVE, caffeine.getQsTile().getState());

        // The tile service is still bound, so not destroyed: a later screen off starts nothing.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Null means no service intent was sent after the stop.
        assertNull(service());
    }

    @Test
    public void settingsCollapseThePanelAndDropTheSettingsActionAndAClickWhileOnStopsIt() {
        // This picks the start-and-collapse value for the tile action preference.
        pref(R.string.key_caffeine_tile_action, R.string.key_tile_action_start_service_and_collapse);
        // Turning this setting off drops the settings action and leaves only stop.
        prefs().edit().putBoolean(str(R.string.key_caffeine_tile_running_service_notification_action), false).apply();
        CaffeineTile caffeine = listen(CaffeineTile.class);
        caffeine.onStartCommand(new Intent(START), 0, 1);
        // The collapse broadcast is sent during the start itself, before any click.
        assertTrue(collapsed());
        assertEquals(1, shadowService(caffeine).getLastForegroundNotification().actions.length);

        // A click while the service is running sends STOP instead of START.
        caffeine.onClick();
        assertEquals(STOP, service().getAction());
    }
}
