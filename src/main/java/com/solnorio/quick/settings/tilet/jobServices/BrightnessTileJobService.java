/*
 * Keeps BrightnessTile in step with the screen brightness through the base class's content-trigger
 * job. The job watches two system settings: the brightness level and the brightness mode. The
 * static scheduleJob starts the chain and cancelJob ends it, both under job id 1. Each run
 * refreshes the tile and schedules the same URIs again.
 */
package com.solnorio.quick.settings.tilet.jobServices;

import android.content.Context;
import android.provider.Settings;
import android.service.quicksettings.TileService;

import com.solnorio.quick.settings.tilet.tilesServices.BrightnessTile;

/**
 * <p>
 * Refreshes {@link BrightnessTile} when the screen brightness or its mode changes.
 * </p>
 */
public class BrightnessTileJobService extends BaseTileJobService {

    /**
     * The job id.
     */
    private static final int JOB_ID = 1;

    /**
     * Schedules the job.
     *
     * @param context the context.
     */
    public static void scheduleJob(Context context) {
        // Either URI firing runs the job, so switching between manual and automatic brightness
        // refreshes the tile as well as a change of level.
        scheduleJob(context, BrightnessTileJobService.class, JOB_ID,
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE));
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
        return BrightnessTile.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void scheduleAgain() {
        // This service serves as the context for the static scheduleJob, and the same id 1
        // replaces the job that just ran.
        scheduleJob(this);
    }

}
