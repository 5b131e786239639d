/*
 * Checks TilesBroadcastReceiver and the restarting of added tiles. Alarm, ringer and sync
 * broadcasts must refresh only their own added tile. Boot and locale changes must restart the
 * tiles still added. The scheduled job must follow the interval preference. setUp listens for the
 * restarter's local started and done broadcasts. awaitRestartDone polls until done arrives,
 * sampling the progress notification on each pass. Tiles are added with addTiles, which clears the
 * requests their creation made, so the assertions see only the requests the tested action caused.
 */
package com.solnorio.quick.settings.tilet.utils;

import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.jobServices.ScheduledRestartActiveTilesJobService;
import com.solnorio.quick.settings.tilet.tilesServices.AlarmTile;
import com.solnorio.quick.settings.tilet.tilesServices.BaseTileService;
import com.solnorio.quick.settings.tilet.tilesServices.RingerModeTile;
import com.solnorio.quick.settings.tilet.tilesServices.SyncTile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The receiver's broadcasts, the restarter and its scheduled job. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTileRequests.class)
public class TilesBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Local broadcast actions in the order they arrived, checked and cleared after each restart.
     */
    private final List<String> localActions = new ArrayList<>();
    /**
     * A linked set keeps only distinct notification samples, in first-seen order, since polling
     * reads the same notification many times.
     */
    private final Set<String> shownTiles = new LinkedHashSet<>();

    @Before
    public void setUp() {
        // The request list is static, so requests from an earlier test are cleared here.
        ShadowTileRequests.REQUESTED.clear();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localActions.add(intent.getAction());
            }
        };
        // Only the started and done actions are registered; awaitRestartDone expects exactly those
        // two, in that order.
        IntentFilter filter = new IntentFilter(app.getString(R.string.intent_restart_active_tiles_action_started));
        filter.addAction(app.getString(R.string.intent_restart_active_tiles_action_done));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    /** Adds the tiles to Quick Settings as the system does, then forgets the requests their creation made. */
    @SafeVarargs
    private List<BaseTileService> addTiles(Class<? extends BaseTileService>... tileClasses) {
        // Each tile goes through onTileAdded as the host would call it; the restart and refresh
        // code then treats the tile as added.
        List<BaseTileService> tiles = new ArrayList<>();
        for (Class<? extends BaseTileService> tileClass : tileClasses) {
            BaseTileService tile = Robolectric.setupService(tileClass);
            tile.onTileAdded();
            tiles.add(tile);
        }
        ShadowTileRequests.REQUESTED.clear();
        return tiles;
    }

    /** Waits for the restarter's thread, noting the tiles and the progress its notification shows. */
    private void awaitRestartDone() throws InterruptedException {
        String done = app.getString(R.string.intent_restart_active_tiles_action_done);
        int id = app.getResources().getInteger(R.integer.notification_id_restart_active_tiles);
        // Polls at most 400 times at 50 ms, about 20 seconds, stopping as soon as done arrives.
        // Idling the main looper on each pass lets local broadcasts and posted work run.
        for (int i = 0; i < 400 && !localActions.contains(done); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
            if (notification != null) {
                // A sample reads "sub text progress/max"; for example, "AlarmTile 1/2" means the
                // first of two tiles.
                shownTiles.add(notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT) + " "
                        + notification.extras.getInt(Notification.EXTRA_PROGRESS) + "/"
                        + notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            }
        }
        // Exactly one started and one done must arrive; clearing the list makes the next call wait
        // for a new done.
        assertEquals(asList(app.getString(R.string.intent_restart_active_tiles_action_started), done), localActions);
        localActions.clear();
    }

    private ComponentName tile(Class<?> tileClass) {
        return new ComponentName(app, tileClass);
    }

    /**
     * commit writes synchronously, so schedule reads the new interval right away.
     */
    private void setInterval(String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_restart_tiles_scheduled_job_service), value).commit();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledJobRestartsOnlyAddedTilesAndReports() throws Exception {
        addTiles(AlarmTile.class, SyncTile.class);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // An interval of "15" must give a periodic job of 15 minutes in milliseconds.
        setInterval("15");
        ScheduledRestartActiveTilesJobService.schedule(app);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertTrue(job.isPeriodic());
        assertEquals(TimeUnit.MINUTES.toMillis(15), job.getIntervalMillis());

        // Starting the job with null parameters runs a restart; only the two added tiles are
        // requested, in the order they were added.
        Robolectric.setupService(ScheduledRestartActiveTilesJobService.class).onStartJob(null);
        awaitRestartDone();
        assertEquals(asList(tile(AlarmTile.class), tile(SyncTile.class)), ShadowTileRequests.REQUESTED);
        // One notification sample per tile, counting 1/2 then 2/2; the notification must be gone
        // once the restart is done.
        assertEquals(new LinkedHashSet<>(asList("AlarmTile 1/2", "SyncTile 2/2")), shownTiles);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(
                app.getResources().getInteger(R.integer.notification_id_restart_active_tiles)));

        // The disabled value must leave no job pending after scheduling.
        setInterval(app.getString(R.string.key_restart_tiles_scheduled_job_service_disabled));
        ScheduledRestartActiveTilesJobService.schedule(app);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void bootAndLocaleRestartTheTilesLeftAddedOrBootSchedulesTheJob() throws Exception {
        // SyncTile stays added while AlarmTile is removed, so each of the two broadcasts restarts
        // only SyncTile. That gives two requests but a single "SyncTile 1/1" sample.
        addTiles(SyncTile.class, AlarmTile.class).get(1).onTileRemoved();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        awaitRestartDone();
        broadcast(Intent.ACTION_LOCALE_CHANGED);
        awaitRestartDone();
        assertEquals(asList(tile(SyncTile.class), tile(SyncTile.class)), ShadowTileRequests.REQUESTED);
        assertEquals(singleton("SyncTile 1/1"), shownTiles);

        // With a 30-minute interval stored, the boot broadcast must leave a job with that
        // interval.
        setInterval("30");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(TimeUnit.MINUTES.toMillis(30), job.getIntervalMillis());
    }

    @Test
    public void alarmRingerAndSyncBroadcastsRefreshTheirTileWhileAdded() {
        BaseTileService alarm = addTiles(AlarmTile.class, SyncTile.class).get(0);
        // Each broadcast refreshes only the tile it concerns, and only if that tile is added. With
        // RingerModeTile not yet added, the ringer broadcast adds no request.
        broadcast(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
        broadcast(AudioManager.RINGER_MODE_CHANGED_ACTION);
        broadcast("com.android.sync.SYNC_CONN_STATUS_CHANGED");
        assertEquals(asList(tile(AlarmTile.class), tile(SyncTile.class)), ShadowTileRequests.REQUESTED);

        // After the alarm tile is removed and the ringer tile added, only the ringer broadcast
        // produces a request.
        alarm.onTileRemoved();
        addTiles(RingerModeTile.class);
        broadcast(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
        broadcast(AudioManager.RINGER_MODE_CHANGED_ACTION);
        assertEquals(singletonList(tile(RingerModeTile.class)), ShadowTileRequests.REQUESTED);
    }
}
