/*
 * Keeps LocationTile in step with the secure location mode setting through the base class's
 * content-trigger job under job id 4. The static methods start and end the chain, and each run
 * refreshes the tile and schedules itself again.
 */
package com.solnorio.quick.settings.tilet.jobServices;

import android.content.Context;
import android.provider.Settings;
import android.service.quicksettings.TileService;

import com.solnorio.quick.settings.tilet.tilesServices.LocationTile;

/**
 * <p>
 * Refreshes {@link LocationTile} when the location mode changes.
 * </p>
 */
public class LocationTileJobService extends BaseTileJobService {

    /**
     * The job id.
     */
    private static final int JOB_ID = 4;

    /**
     * Schedules the job.
     *
     * @param context the context.
     */
    public static void scheduleJob(Context context) {
        // Only LOCATION_MODE is watched, so any change in location mode, whatever its value,
        // refreshes the tile.
        scheduleJob(context, LocationTileJobService.class, JOB_ID,
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_MODE));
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
        return LocationTile.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void scheduleAgain() {
        // Scheduling again under id 4 keeps the chain going after this one-shot trigger has fired.
        scheduleJob(this);
    }

}
