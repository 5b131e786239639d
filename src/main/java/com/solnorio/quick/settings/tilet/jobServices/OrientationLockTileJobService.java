/*
 * Keeps OrientationLockTile in step with screen rotation through the base class's content-trigger
 * job under job id 6. The job watches two system settings: the auto-rotate switch and the fixed
 * user rotation. The static methods start and end the chain, and each run refreshes the tile and
 * schedules itself again.
 */
package com.solnorio.quick.settings.tilet.jobServices;

import android.content.Context;
import android.provider.Settings;
import android.service.quicksettings.TileService;

import com.solnorio.quick.settings.tilet.tilesServices.OrientationLockTile;

/**
 * <p>
 * Refreshes {@link OrientationLockTile} when auto-rotate or the fixed rotation changes.
 * </p>
 */
public class OrientationLockTileJobService extends BaseTileJobService {

    /**
     * The job id.
     */
    private static final int JOB_ID = 6;

    /**
     * Schedules the job.
     *
     * @param context the context.
     */
    public static void scheduleJob(Context context) {
        // Watching USER_ROTATION as well as ACCELEROMETER_ROTATION lets the tile follow a change
        // of the locked rotation while auto-rotate stays off.
        scheduleJob(context, OrientationLockTileJobService.class, JOB_ID,
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                Settings.System.getUriFor(Settings.System.USER_ROTATION));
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
        return OrientationLockTile.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void scheduleAgain() {
        // Scheduling again under id 6 keeps both URIs watched for the next change.
        scheduleJob(this);
    }

}
