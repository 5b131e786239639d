/*
 * Base for the Quick Settings tile services: it shows four kinds of dialog (resolve-activity,
 * awareness, open-settings and tile-alert), starts activities with startActivityAndCollapse, and
 * ties the tile lifecycle to the subclass's refreshTile. Each dialog is kept in its own field,
 * built lazily from a DialogFactory with a Bundle of resource ids, and set back to null by its
 * dismiss listener or by a failed show, so the next request builds a new one. When the device is
 * locked or secure, dialogs and activity starts go through unlockAndRun; otherwise they run at
 * once. onStartListening and onTileAdded both call refreshTile, and onTileAdded and onTileRemoved
 * record in TileUtils whether this component is added.
 */
package com.solnorio.quick.settings.tilet.tilesServices;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.dialog.AwarenessDialog;
import com.solnorio.quick.settings.tilet.dialog.DialogFactory;
import com.solnorio.quick.settings.tilet.dialog.OpenSettingsDialog;
import com.solnorio.quick.settings.tilet.dialog.ResolveActivityDialog;
import com.solnorio.quick.settings.tilet.dialog.TileAlertDialog;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

/**
 * Subclasses supply refreshTile and call the package-private show and start helpers from their
 * click handling.
 */
public abstract class BaseTileService extends TileService {

    /**
     * The dialog for open settings
     */
    private OpenSettingsDialog openSettingsDialog;

    /**
     * The dialog for resolving the {@link Intent}
     */
    private ResolveActivityDialog resolveActivityDialog;

    /**
     * The dialog for tile alerts
     */
    private TileAlertDialog tileAlertDialog;

    /**
     * The {@link AwarenessDialog} for awareness related tiles
     */
    private AwarenessDialog awarenessDialog;

    /**
     * Shows the resolve-activity dialog with the given header string resource. The header argument
     * only takes effect when the dialog is built: if an earlier dialog is still cached because it
     * has not been dismissed, that instance is reused with its old header.
     */
    void showResolveActivityDialog(final int pHeaderTextViewStringRes) {
        if ((this.resolveActivityDialog != null) && (this.resolveActivityDialog.isShowing())) {
            // The broadcast closes any open system dialogs. The field stays set, so the
            // !isShowing() checks below decide whether it is shown again; if it still reports
            // showing, this call shows nothing.
            closeSystemDialogs();
        }

        // Only a null field leads to a new dialog and a new Bundle. For example, a call with
        // header A builds the dialog, and a second call with header B before dismissal still shows
        // header A.
        if (this.resolveActivityDialog == null) {
            final DialogFactory dialogFactory = new DialogFactory.Builder(getApplicationContext()).setDismissListener(
                    new DialogFactory.DismissListener() {

                        @Override
                        public void onDismiss() {
                            // Clearing the field on dismiss is what lets the next call rebuild the
                            // dialog with its new arguments instead of reusing a closed one.
                            if (BaseTileService.this.resolveActivityDialog != null) {
                                BaseTileService.this.resolveActivityDialog = null;
                            }
                        }
                    }).build();

            final Bundle bundle = new Bundle();
            // Keys are string resources read with getString. The dialog-type value is itself a
            // resource id, and the cast below needs the factory to return a ResolveActivityDialog
            // for it, or a ClassCastException is thrown.
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog),
                    R.string.tiles_dialog_fragment_bundle_dialog_resolve_activity);
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog_header_text_view_resources),
                    pHeaderTextViewStringRes);
            this.resolveActivityDialog = (ResolveActivityDialog) dialogFactory.createDialog(bundle);
        }

        if (isLocked() || isSecure()) {
            // On a locked or secure device the show is deferred into unlockAndRun, so the field
            // may have been changed or cleared by the time the runnable runs.
            unlockAndRun(new Runnable() {

                @Override
                public void run() {
                    // The field is read again inside the runnable rather than captured, because a
                    // dismiss in between may have set it to null; the null check guards against
                    // that.
                    if ((BaseTileService.this.resolveActivityDialog != null) &&
                            !BaseTileService.this.resolveActivityDialog.isShowing()) {
                        try {
                            showDialog(BaseTileService.this.resolveActivityDialog);
                        } catch (final Exception pException) {
                            // getMessage() can be null, so the log falls back to toString() to
                            // always have text.
                            Log.w(getClass().getSimpleName(), pException.getMessage() != null ?
                                    pException.getMessage() : pException.toString());
                            // A dialog that failed to show is dropped, so the next request builds
                            // a fresh instance instead of retrying the same one.
                            if (BaseTileService.this.resolveActivityDialog != null) {
                                BaseTileService.this.resolveActivityDialog = null;
                            }
                        }
                    }
                }
            });
        } else if ((this.resolveActivityDialog != null) && (!this.resolveActivityDialog.isShowing())) {
            try {
                showDialog(this.resolveActivityDialog);
            } catch (final Exception pException) {
                Log.w(getClass().getSimpleName(), pException.getMessage() != null ?
                        pException.getMessage() : pException.toString());
                if (this.resolveActivityDialog != null) {
                    this.resolveActivityDialog = null;
                }
            }
        }
    }

    /**
     * Shows the {@link #awarenessDialog}
     *
     * @param pConstantStringRes The tile constant string from resources
     * @param pHeaderTextStringRes The header text string from resources
     * @param pDialogIconRes The header image view drawable from resources
     */
    void showAwarenessDialog(final int pConstantStringRes, final int pHeaderTextStringRes,
                             final int pDialogIconRes) {
        // Same flow as the resolve-activity dialog, but the Bundle also carries the header icon
        // and the tile constant. The arguments again only apply when the dialog is first built.
        if ((this.awarenessDialog != null) && (this.awarenessDialog.isShowing())) {
            closeSystemDialogs();
        }

        if (this.awarenessDialog == null) {
            final DialogFactory dialogFactory = new DialogFactory.Builder(getApplicationContext()).setDismissListener(
                    new DialogFactory.DismissListener() {

                        @Override
                        public void onDismiss() {
                            if (BaseTileService.this.awarenessDialog != null) {
                                BaseTileService.this.awarenessDialog = null;
                            }
                        }
                    }).build();

            final Bundle bundle = new Bundle();
            // The type value selects the awareness dialog; the cast to AwarenessDialog below
            // depends on it.
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog),
                    R.string.tiles_dialog_fragment_bundle_dialog_awareness);
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog_header_text_view_resources),
                    pHeaderTextStringRes);
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog_header_image_view_resources),
                    pDialogIconRes);
            // The tile constant string resource goes into the Bundle so the dialog knows which
            // tile it belongs to.
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog_tile_constant),
                    pConstantStringRes);
            this.awarenessDialog = (AwarenessDialog) dialogFactory.createDialog(bundle);
        }

        if (isLocked() || isSecure()) {
            unlockAndRun(new Runnable() {

                @Override
                public void run() {
                    if ((BaseTileService.this.awarenessDialog != null) &&
                            !BaseTileService.this.awarenessDialog.isShowing()) {
                        // Failures while showing are logged and the field cleared, as in the other
                        // dialogs, so no exception reaches the caller.
                        try {
                            showDialog(BaseTileService.this.awarenessDialog);
                        } catch (final Exception pException) {
                            Log.w(getClass().getSimpleName(), pException.getMessage() != null ?
                                    pException.getMessage() : pException.toString());
                            if (BaseTileService.this.awarenessDialog != null) {
                                BaseTileService.this.awarenessDialog = null;
                            }
                        }
                    }
                }
            });
        } else if ((this.awarenessDialog != null) && (!this.awarenessDialog.isShowing())) {
            try {
                showDialog(this.awarenessDialog);
            } catch (final Exception pException) {
                Log.w(getClass().getSimpleName(), pException.getMessage() != null ?
                    pException.getMessage() : pException.toString());
                if (this.awarenessDialog != null) {
                    this.awarenessDialog = null;
                }
            }
        }
    }

    /**
     * Shows the open-settings dialog with four resource ids: header text, header image, message
     * and tile constant. Subclasses call it when the tile has nothing configured or when starting
     * the configured target failed.
     */
    void showOpenSettingsDialog(final int pHeaderTextViewStringRes,
                                final int pHeaderImageViewRes,
                                final int pMessageTextViewStringRes,
                                final int pTileNameRes) {
        // An open-settings dialog still on screen causes the system dialogs to be closed first; it
        // is then shown again only if it no longer reports showing.
        if ((this.openSettingsDialog != null) && (this.openSettingsDialog.isShowing())) {
            closeSystemDialogs();
        }

        // A cached instance keeps the message of the call that built it, so a later call with a
        // different message shows the old one until the dialog is dismissed.
        if (this.openSettingsDialog == null) {
            final DialogFactory dialogFactory = new DialogFactory.Builder(getApplicationContext()).setDismissListener(
                    new DialogFactory.DismissListener() {

                        @Override
                        public void onDismiss() {
                            if (BaseTileService.this.openSettingsDialog != null) {
                                BaseTileService.this.openSettingsDialog = null;
                            }
                        }
                    }).build();

            final Bundle bundle = new Bundle();
            // The Bundle gets one more entry than the tile-alert dialog's: the tile constant.
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog),
                    R.string.tiles_dialog_fragment_bundle_dialog_open_settings);
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog_header_text_view_resources),
                    pHeaderTextViewStringRes);
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog_header_image_view_resources),
                    pHeaderImageViewRes);
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog_message_resources),
                    pMessageTextViewStringRes);
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog_tile_constant),
                    pTileNameRes);
            this.openSettingsDialog = (OpenSettingsDialog) dialogFactory.createDialog(bundle);
        }

        if (isLocked() || isSecure()) {
            unlockAndRun(new Runnable() {

                @Override
                public void run() {
                    if ((BaseTileService.this.openSettingsDialog != null) &&
                            !BaseTileService.this.openSettingsDialog.isShowing()) {
                        try {
                            // Inside the runnable the dialog is shown only if it still exists and
                            // is not already showing.
                            showDialog(BaseTileService.this.openSettingsDialog);
                        } catch (final Exception pException) {
                            Log.w(getClass().getSimpleName(), pException.getMessage() != null ?
                                    pException.getMessage() : pException.toString());
                            if (BaseTileService.this.openSettingsDialog != null) {
                                BaseTileService.this.openSettingsDialog = null;
                            }
                        }
                    }
                }
            });
        } else if ((this.openSettingsDialog != null) && (!this.openSettingsDialog.isShowing())) {
            try {
                showDialog(this.openSettingsDialog);
            } catch (final Exception pException) {
                Log.w(getClass().getSimpleName(), pException.getMessage() != null ?
                    pException.getMessage() : pException.toString());
                if (this.openSettingsDialog != null) {
                    this.openSettingsDialog = null;
                }
            }
        }
    }

    /**
     * Starts the activity by {@link TileService#startActivityAndCollapse(Intent)}, unlocking the
     * device first when it is locked or secure
     *
     * @param pIntent The {@link Intent} to start
     */
    void startIntentSafely(final Intent pIntent) {
        // Both branches catch every exception from startActivityAndCollapse and only log it, so a
        // failed start never throws to the caller. In the unlockAndRun branch the start runs
        // later, after this method has returned.
        if (isLocked() || isSecure()) {
            unlockAndRun(new Runnable() {

                @Override
                public void run() {
                    try {
                        // setFlags replaces any flags already on the intent, leaving
                        // FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK alone.
                        startActivityAndCollapse(pIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } catch (final Exception pException) {
                        Log.w(getClass().getSimpleName(), pException.getMessage() != null ?
                            pException.getMessage() : pException.toString());
                    }
                }
            });
        } else {
            try {
                // The same replaced flags are used here, so both branches start the activity with
                // an identical flag set.
                startActivityAndCollapse(pIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } catch (final Exception pException) {
                Log.w(getClass().getSimpleName(), pException.getMessage() != null ?
                    pException.getMessage() : pException.toString());
            }
        }
    }

    /**
     * Starts the intent by {@link #startIntentSafely(Intent)} when an activity resolves it, else
     * shows the resolve activity dialog
     *
     * @param pIntent The {@link Intent} to start
     * @param pHeaderTextViewStringRes The header text string from resources
     */
    void startIntentOrShowResolveActivityDialog(final Intent pIntent, final int pHeaderTextViewStringRes) {
        // resolveActivity returns null when no installed activity matches the intent; in that case
        // the resolve-activity dialog is shown instead. pIntent must not be null.
        if (pIntent.resolveActivity(getPackageManager()) != null) {
            startIntentSafely(pIntent);
        } else {
            showResolveActivityDialog(pHeaderTextViewStringRes);
        }
    }

    /**
     * Checks WRITE_SECURE_SETTINGS for the tiles without a settings screen, showing the tile alert
     * dialog with the given header, icon and message when it is missing
     *
     * @return true if WRITE_SECURE_SETTINGS is granted
     */
    boolean isWriteSecureSettingsGranted(final int pHeaderTextViewStringRes,
                                         final int pHeaderImageViewRes,
                                         final int pMessageTextViewStringRes) {
        // The check is made on each call, because this permission can be granted or revoked from
        // outside the app at any time.
        if (checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The alert is shown only on the not-granted path, and false tells the caller to stop its
        // work.
        showTileAlertDialog(pHeaderTextViewStringRes, pHeaderImageViewRes, pMessageTextViewStringRes);
        return false;
    }

    /**
     * Shows the tile-alert dialog, which has a header text, a header image and a message but,
     * unlike the open-settings dialog, no tile constant. It uses the same cache, close, build and
     * show steps as the other dialogs.
     */
    void showTileAlertDialog(final int pHeaderTextViewStringRes,
                             final int pHeaderImageViewRes,
                             final int pMessageTextViewStringRes) {
        if ((this.tileAlertDialog != null) && (this.tileAlertDialog.isShowing())) {
            closeSystemDialogs();
        }

        // Header, image and message apply only when the field is null; otherwise the existing
        // dialog is reused unchanged.
        if (this.tileAlertDialog == null) {
            final DialogFactory dialogFactory = new DialogFactory.Builder(getApplicationContext()).setDismissListener(
                    new DialogFactory.DismissListener() {

                        @Override
                        public void onDismiss() {
                            if (BaseTileService.this.tileAlertDialog != null) {
                                BaseTileService.this.tileAlertDialog = null;
                            }
                        }
                    }).build();

            final Bundle bundle = new Bundle();
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog),
                    R.string.tiles_dialog_fragment_bundle_dialog_tile_alert);
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog_header_text_view_resources),
                    pHeaderTextViewStringRes);
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog_header_image_view_resources),
                    pHeaderImageViewRes);
            bundle.putInt(getString(R.string.tiles_dialog_fragment_bundle_dialog_message_resources),
                    pMessageTextViewStringRes);
            // The cast needs the factory to return a TileAlertDialog for the tile-alert type
            // value.
            this.tileAlertDialog = (TileAlertDialog) dialogFactory.createDialog(bundle);
        }

        if (isLocked() || isSecure()) {
            unlockAndRun(new Runnable() {

                @Override
                public void run() {
                    // The runnable re-reads the field, since a dismiss before unlocking completes
                    // may have cleared it.
                    if ((BaseTileService.this.tileAlertDialog != null) && !BaseTileService.this.tileAlertDialog.isShowing()) {
                        try {
                            showDialog(BaseTileService.this.tileAlertDialog);
                        } catch (final Exception pException) {
                            Log.w(getClass().getSimpleName(), pException.getMessage() != null ?
                                    pException.getMessage() : pException.toString());
                            if (BaseTileService.this.tileAlertDialog != null) {
                                BaseTileService.this.tileAlertDialog = null;
                            }
                        }
                    }
                }
            });
        } else if ((this.tileAlertDialog != null) && (!this.tileAlertDialog.isShowing())) {
            try {
                showDialog(this.tileAlertDialog);
            } catch (final Exception pException) {
                Log.w(getClass().getSimpleName(), pException.getMessage() != null ?
                        pException.getMessage() : pException.toString());
                if (this.tileAlertDialog != null) {
                    this.tileAlertDialog = null;
                }
            }
        }
    }

    /**
     * Updates the Quick Settings tile state, label and icon
     */
    protected abstract void refreshTile();

    /**
     * Closes all system dialogs
     */
    public void closeSystemDialogs() {
        // Sending the broadcast can throw, for example when the system refuses it; such an error
        // is logged and ignored, so showing the dialog still goes on.
        try {
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (final Exception pException) {
            Log.w(getClass().getSimpleName(), pException.getMessage() != null ?
                pException.getMessage() : pException.toString());
        }
    }

    @Override
    public IBinder onBind(final Intent pIntent) {
        // A RuntimeException from the framework's onBind is logged and null is returned, so the
        // client binding to the service gets no binder.
        try {
            return super.onBind(pIntent);
        } catch (final RuntimeException pRuntimeException) {
            Log.w(getClass().getSimpleName(), pRuntimeException.getMessage() != null ?
                pRuntimeException.getMessage() : pRuntimeException.toString());
            return null;
        }
    }

    @Override
    public void onCreate() {
        // The ComponentName is built from the runtime class, so each concrete tile subclass asks
        // the system to start listening for its own component, which leads to onStartListening and
        // a refresh.
        requestListeningState(this, new ComponentName(this, getClass().getName()));
        super.onCreate();
    }

    @Override
    public void onStartListening() {
        // Each time the tile becomes visible its label, icon and state are rebuilt from current
        // data, so changes made elsewhere appear.
        refreshTile();
        super.onStartListening();
    }

    @Override
    public void onTileAdded() {
        // Recorded, so that the restart of the active tiles and the receiver refresh only added tiles.
        TileUtils.setTileAdded(this, new ComponentName(this, getClass().getName()), true);
        // Refreshing right after the tile is added gives it its label and icon at once, without
        // waiting for the next onStartListening.
        refreshTile();
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        // Removal clears the added flag for this same runtime component, undoing what onTileAdded
        // recorded.
        TileUtils.setTileAdded(this, new ComponentName(this, getClass().getName()), false);
        super.onTileRemoved();
    }
}
