/*
 * Keeps LiftToCheckTile in step with the doze_pulse_on_pick_up secure setting through the base
 * class's content-trigger job under job id 3. The static methods start and end the chain, and each
 * run refreshes the tile and schedules itself again.
 */
package com.solnorio.quick.settings.tilet.jobServices;

import android.content.Context;
import android.provider.Settings;
import android.service.quicksettings.TileService;

import com.solnorio.quick.settings.tilet.tilesServices.LiftToCheckTile;

/**
 * <p>
 * Refreshes {@link LiftToCheckTile} when lift to check changes.
 * </p>
 */
public class LiftToCheckTileJobService extends BaseTileJobService {

    /**
     * The job id.
     */
    private static final int JOB_ID = 3;

    /**
     * Schedules the job.
     *
     * @param context the context.
     */
    public static void scheduleJob(Context context) {
        // The secure setting is given by its name as a literal string, so only that one entry and
        // its descendants are watched.
        scheduleJob(context, LiftToCheckTileJobService.class, JOB_ID,
                Settings.Secure.getUriFor("doze_pulse_on_pick_up"));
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
        return LiftToCheckTile.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void scheduleAgain() {
        // Scheduling again under id 3 replaces the finished one-shot job with a fresh one.
        scheduleJob(this);
    }

}
