/*
 * Runs root shell commands for tiles: taking a screenshot with screencap, changing the screen
 * density with wm density, and running power commands as given. The static start methods pack each
 * request into an intent with an action and an optional extra and start this service.
 * onHandleIntent then dispatches to the matching private method on the worker thread. Each method
 * first checks RootShell.hasRootAccess; without root, a text notification names the tile that
 * needed it, and other failures show a toast, both posted to the main looper.
 */
package com.solnorio.quick.settings.tilet.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.notifications.TilesNotificationIntentService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * An {@link IntentService} subclass to handle su parameterized commands.
 * </p>
 */
public class TilesSuIntentService extends IntentService {

    /**
     * Default constructor.
     */
    public TilesSuIntentService() {
        super("TilesSuIntentService");
    }

    /**
     * Takes a screenshot.
     */
    private void takeScreenshot() {
        if (RootShell.hasRootAccess()) {
            Date date = new Date();
            // The name has one-second resolution, so a capture at 9:30:05 ends in -093005.png, and
            // two captures within the same second get the same file name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
            String dateString = dateFormat.format(date);
            File directory = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                            File.separator + "Screenshots"
            );
            // If the folder neither exists nor can be created, only a toast appears and screencap
            // is not run.
            if (directory.exists() || directory.mkdirs()) {
                File screenshotFile = new File(
                        directory,
                        String.format("Screenshot_%1s.png", dateString)
                );
                try {
                    // The file path is appended to the command unquoted, and screencap writes the
                    // image to that path.
                    RootShell.runCommand("screencap " + screenshotFile);

                    // The millisecond clock is cast to int, which keeps only its low 32 bits, and
                    // the result serves as the new notification's id.
                    int notificationInt = (int) System.currentTimeMillis();

                    // Success is judged only by the file existing afterwards, since the command's
                    // result is not examined.
                    if (screenshotFile.exists()) {
                        TilesNotificationIntentService.showScreenshotNotification(getApplicationContext(), notificationInt, screenshotFile.getPath());
                    } else {
                        showErrorToast();
                    }
                } catch (Exception ex) {
                    // An exception from the shell or from the notification call is only logged; no
                    // toast appears.
                    Log.w(getClass().getSimpleName(), ex.getMessage() != null ? ex.getMessage() : ex.toString());
                }
            } else {
                showErrorToast();
            }
        } else {
            showErrorNotification(R.string.screenshot_tile_label);
        }
    }

    /**
     * Changes the device screen density.
     *
     * @param density the screen density (pixel per inch).
     */
    private void setDensity(int density) {
        if (RootShell.hasRootAccess()) {
            // The density is written straight into the command, so 420 runs "wm density 420".
            RootShell.runCommand("wm density " + density);
        } else {
            showErrorNotification(R.string.density_tile_label);
        }
    }

    /**
     * Triggers capturing the screen.
     *
     * @param context the context.
     */
    public static void startScreenCapture(Context context) {
        Intent intentService = new Intent(context, TilesSuIntentService.class);
        intentService.setAction("action_screen_cap");
        context.startService(intentService);
    }

    /**
     * Triggers changing device screen density.
     *
     * @param context the context.
     * @param density the screen density (pixel per inch).
     */
    public static void startDensityChange(Context context, int density) {
        Intent intentService = new Intent(context, TilesSuIntentService.class);
        intentService.setAction("action_density");
        intentService.putExtra("action_density_parameter", density);
        context.startService(intentService);
    }

    /**
     * Triggers performing power action.
     *
     * @param context the context.
     * @param command the command to execute.
     */
    public static void startPowerAction(Context context, String command) {
        Intent intentService = new Intent(context, TilesSuIntentService.class);
        intentService.setAction("action_power");
        intentService.putExtra("action_power_parameter", command);
        context.startService(intentService);
    }

    /**
     * Runs power action.
     *
     * @param command the command to execute.
     */
    private void runPowerAction(String command) {
        if (RootShell.hasRootAccess()) {
            // The command string is run exactly as the caller passed it.
            RootShell.runCommand(command);
        } else {
            showErrorNotification(R.string.power_tile_label);
        }
    }

    /**
     * Shows an error toast.
     */
    private void showErrorToast() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows an error notification.
     *
     * @param tileTitleRes the tile title string resource id.
     */
    private void showErrorNotification(final int tileTitleRes) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The error text is formatted with the tile's label, and a clock-based id is used
                // so each error notification appears separately.
                TilesNotificationIntentService.showTextNotification(getApplicationContext(), (int) System.currentTimeMillis(), getResources().getString(R.string.utils_root_access_required, getString(tileTitleRes)));
            }
        });
    }

    /**
     * On handle intent.
     *
     * @param intent the intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with any other action is ignored.
        if (TextUtils.equals("action_power", intent.getAction())) {
            runPowerAction(intent.getStringExtra("action_power_parameter"));
        } else if (TextUtils.equals("action_screen_cap", intent.getAction())) {
            takeScreenshot();
        } else if (TextUtils.equals("action_density", intent.getAction())) {
            // A missing density extra defaults to 0, which is passed on as "wm density 0".
            setDensity(intent.getIntExtra("action_density_parameter", 0));
        }
    }

}
