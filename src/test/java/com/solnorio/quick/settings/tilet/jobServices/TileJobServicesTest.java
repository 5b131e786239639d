/*
 * Checks, once per row of the parameter table, that the job class's static scheduleJob leaves its
 * service as the first pending job with a content trigger covering the row's setting. It then
 * checks that running the job asks for an update of the matching tile and leaves a pending job
 * with the same id, and that the static cancelJob empties the scheduler. The job classes are
 * reached only through reflection, so a row needs nothing but a class with those two static
 * methods taking a Context. ShadowTileRequests collects the requested tile components in a static
 * list that outlives a single run, which is why the list is cleared before the job fires.
 */
package com.solnorio.quick.settings.tilet.jobServices;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.solnorio.quick.settings.tilet.tilesServices.BrightnessTile;
import com.solnorio.quick.settings.tilet.tilesServices.InvertColorsTile;
import com.solnorio.quick.settings.tilet.tilesServices.LiftToCheckTile;
import com.solnorio.quick.settings.tilet.tilesServices.LocationTile;
import com.solnorio.quick.settings.tilet.tilesServices.MediaVolumeTile;
import com.solnorio.quick.settings.tilet.tilesServices.OrientationLockTile;
import com.solnorio.quick.settings.tilet.utils.ShadowTileRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Each tile's job: scheduled on its setting, fired, refreshes its tile and schedules itself again. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowTileRequests.class)
public class TileJobServicesTest {

    /**
     * Each row is job class, tile class and setting URI, and the name pattern labels every run
     * with the job class.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> data() {
        return Arrays.asList(new Object[][]{
                {BrightnessTileJobService.class, BrightnessTile.class, "content://settings/system/screen_brightness"},
                {InvertColorsTileJobService.class, InvertColorsTile.class, "content://settings/secure/accessibility_display_inversion_enabled"},
                {LiftToCheckTileJobService.class, LiftToCheckTile.class, "content://settings/secure/doze_pulse_on_pick_up"},
                {LocationTileJobService.class, LocationTile.class, "content://settings/secure/location_mode"},
                {MediaVolumeTileJobService.class, MediaVolumeTile.class, "content://settings/system/volume_music_speaker"},
                {OrientationLockTileJobService.class, OrientationLockTile.class, "content://settings/system/accelerometer_rotation"},
        });
    }

    private final Class<? extends BaseTileJobService> jobClass;
    private final Class<?> tileClass;
    private final String setting;

    public TileJobServicesTest(Class<? extends BaseTileJobService> jobClass, Class<?> tileClass, String setting) {
        this.jobClass = jobClass;
        this.tileClass = tileClass;
        this.setting = setting;
    }

    @Test
    public void schedulesFiresAndRefreshesItsTile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // A null receiver works only because scheduleJob is static; without such a method the
        // reflection call throws and the run fails here.
        jobClass.getMethod("scheduleJob", Context.class).invoke(null, app);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(jobClass.getName(), jobs.get(0).getService().getClassName());
        boolean observed = false;
        // A trigger whose URI is a prefix of the setting counts, so observing the setting itself
        // or any parent path of it passes.
        for (JobInfo.TriggerContentUri trigger : jobs.get(0).getTriggerContentUris()) {
            observed |= setting.startsWith(trigger.getUri().toString());
        }
        assertTrue(observed);

        // Emptying the scheduler first makes the last check prove that the job scheduled itself
        // again, rather than finding the entry made by scheduleJob.
        scheduler.cancelAll();
        ShadowTileRequests.REQUESTED.clear();
        // The service goes through its creation lifecycle and starts with no parameters; false
        // means it reports no work still running, so everything must happen inside onStartJob.
        assertFalse(Robolectric.setupService(jobClass).onStartJob(null));
        assertEquals(singletonList(new ComponentName(app, tileClass)), ShadowTileRequests.REQUESTED);
        // The rescheduled job keeps the id that scheduleJob used.
        assertEquals(jobs.get(0).getId(), scheduler.getAllPendingJobs().get(0).getId());

        jobClass.getMethod("cancelJob", Context.class).invoke(null, app);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }
}
