/*
 * Keeps quick settings tiles in step with system settings by means of one-shot content-trigger
 * jobs. Each subclass's static scheduleJob passes its own class, a fixed job id and the URIs to
 * watch to the shared scheduleJob here. When one of those URIs changes, onStartJob asks the system
 * to bind the subclass's tile so it redraws, then calls scheduleAgain so the next change is caught
 * as well. cancelJob ends the chain by job id.
 */
package com.solnorio.quick.settings.tilet.jobServices;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.service.quicksettings.TileService;

/**
 * <p>
 * Shared base of the job services that refresh a tile when the setting it shows changes: the job
 * fires on a change of its content URIs, asks the tile to refresh and schedules itself again,
 * since a content trigger fires once.
 * </p>
 */
public abstract class BaseTileJobService extends JobService {

    /**
     * Schedules the job to run when one of the content URIs (or a descendant) changes.
     *
     * @param context      the context.
     * @param jobService   the job service class.
     * @param jobId        the job id.
     * @param contentUris  the observed content URIs.
     */
    static void scheduleJob(Context context, Class<? extends BaseTileJobService> jobService, int jobId, Uri... contentUris) {
        // The job id names the job to the scheduler, so scheduling with an id already in use
        // replaces the pending job instead of adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, jobService));
        for (Uri contentUri : contentUris) {
            // Because of the descendants flag, a change to any URI below one of these also fires
            // the job.
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(contentUri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        }
        context.getSystemService(JobScheduler.class).schedule(builder.build());
    }

    /**
     * Cancels the job.
     *
     * @param context the context.
     * @param jobId   the job id.
     */
    static void cancelJob(Context context, int jobId) {
        context.getSystemService(JobScheduler.class).cancel(jobId);
    }

    /**
     * Returns the tile that the job refreshes.
     *
     * @return the tile service class.
     */
    protected abstract Class<? extends TileService> getTileClass();

    /**
     * Schedules this job again.
     */
    protected abstract void scheduleAgain();

    /**
     * Asks the tile to refresh and schedules the next run.
     *
     * @param params the job parameters.
     * @return false, the work is done.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        // The request makes the system bind the tile so it starts listening and can read the
        // current setting, even while the tile is not being shown.
        TileService.requestListeningState(this, new ComponentName(this, getTileClass()));
        // Scheduling again comes before the return because a content trigger fires once. Without
        // it, the tile would follow only the first change.
        scheduleAgain();
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        // There is no held work to stop, and returning false asks the scheduler not to retry this
        // run.
        return false;
    }

}
