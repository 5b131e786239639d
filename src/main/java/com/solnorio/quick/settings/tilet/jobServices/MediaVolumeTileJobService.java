/*
 * Keeps MediaVolumeTile in step with the volume through the base class's content-trigger job under
 * job id 5. The job watches the whole system settings table rather than any single entry. The
 * static methods start and end the chain, and each run refreshes the tile and schedules itself
 * again.
 */
package com.solnorio.quick.settings.tilet.jobServices;

import android.content.Context;
import android.provider.Settings;
import android.service.quicksettings.TileService;

import com.solnorio.quick.settings.tilet.tilesServices.MediaVolumeTile;

/**
 * <p>
 * Refreshes {@link MediaVolumeTile} when a system setting changes: the system stores the stream
 * volumes there under names per output device, so all of them are observed.
 * </p>
 */
public class MediaVolumeTileJobService extends BaseTileJobService {

    /**
     * The job id.
     */
    private static final int JOB_ID = 5;

    /**
     * Schedules the job.
     *
     * @param context the context.
     */
    public static void scheduleJob(Context context) {
        // The table's own URI with the descendants flag matches every system setting. Any system
        // setting change therefore refreshes the tile, not only a volume change.
        scheduleJob(context, MediaVolumeTileJobService.class, JOB_ID,
                Settings.System.CONTENT_URI);
    }

    /**
     * Cancels the job.
     *
     * @param context the context.
     */
    public static void cancelJob(Context context) {
        cancelJob(context, JOB_ID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<? extends TileService> getTileClass() {
        return MediaVolumeTile.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void scheduleAgain() {
        // Scheduling again under id 5 replaces the job that just fired.
        scheduleJob(this);
    }

}
