/*
 * Keeps InvertColorsTile in step with colour inversion through the base class's content-trigger
 * job. The job watches a single secure setting under job id 2. The static methods start and end
 * the chain, and each run refreshes the tile and schedules itself again.
 */
package com.solnorio.quick.settings.tilet.jobServices;

import android.content.Context;
import android.provider.Settings;
import android.service.quicksettings.TileService;

import com.solnorio.quick.settings.tilet.tilesServices.InvertColorsTile;

/**
 * <p>
 * Refreshes {@link InvertColorsTile} when colour inversion changes.
 * </p>
 */
public class InvertColorsTileJobService extends BaseTileJobService {

    /**
     * The job id.
     */
    private static final int JOB_ID = 2;

    /**
     * Schedules the job.
     *
     * @param context the context.
     */
    public static void scheduleJob(Context context) {
        // The secure setting is given by its name as a literal string; changes below that URI also
        // fire the job.
        scheduleJob(context, InvertColorsTileJobService.class, JOB_ID,
                Settings.Secure.getUriFor("accessibility_display_inversion_enabled"));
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
        return InvertColorsTile.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void scheduleAgain() {
        // Scheduling again under id 2 keeps the tile following later changes of the setting.
        scheduleJob(this);
    }

}
