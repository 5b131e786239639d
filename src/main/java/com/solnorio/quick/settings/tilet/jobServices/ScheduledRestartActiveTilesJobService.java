/*
 * Runs a periodic job, under job id 7, that restarts the active tiles through
 * NotificationRestarter. The interval is read as a string from the default shared preferences.
 * schedule registers the job, or replaces an earlier registration, when that string parses as a
 * number of minutes; otherwise it cancels the job. Each run hands the restart to
 * NotificationRestarter and finishes at once.
 */
package com.solnorio.quick.settings.tilet.jobServices;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.NotificationRestarter;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * A periodic job that restarts the active tiles, at the interval stored under
 * key_restart_tiles_scheduled_job_service: a number of minutes, or the disabled value.
 * </p>
 */
public class ScheduledRestartActiveTilesJobService extends JobService {

    /**
     * The job id.
     */
    private static final int JOB_ID = 7;

    /**
     * Schedules the job at the stored interval, or cancels it where the setting is disabled.
     *
     * @param context the context.
     */
    public static void schedule(Context context) {
        // The preference is stored as a string, and an absent setting reads as the disabled value.
        String interval = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.key_restart_tiles_scheduled_job_service),
                context.getString(R.string.key_restart_tiles_scheduled_job_service_disabled));
        try {
            // Example: a stored "15" gives TimeUnit.MINUTES.toMillis(15) = 900000 ms between runs.
            // Because the id is fixed, scheduling again replaces the earlier period.
            JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, ScheduledRestartActiveTilesJobService.class))
                    .setPeriodic(TimeUnit.MINUTES.toMillis(Long.parseLong(interval)))
                    .build();
            context.getSystemService(JobScheduler.class).schedule(jobInfo);
        } catch (NumberFormatException ex) {
            // The disabled value, or no interval.
            cancel(context);
        }
    }

    /**
     * Cancels the job.
     *
     * @param context the context.
     */
    public static void cancel(Context context) {
        context.getSystemService(JobScheduler.class).cancel(JOB_ID);
    }

    /**
     * Restarts the active tiles.
     *
     * @param params the job parameters.
     * @return false, the restart runs on its own thread.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        new NotificationRestarter(getApplicationContext()).restartActiveTiles();
        // Nothing keeps the job open past this return.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the scheduler not to retry a stopped run; the periodic registration itself
        // stays in place.
        return false;
    }

}
