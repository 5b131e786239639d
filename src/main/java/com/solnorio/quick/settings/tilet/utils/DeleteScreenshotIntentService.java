/*
 * Deletes a screenshot file on request and, when the deletion succeeds, cancels the notification
 * whose id came with the request; when it fails, it shows a toast instead. onHandleIntent runs on
 * the IntentService worker thread, checks the action and passes the path and id extras to
 * deleteScreenshot, which posts any error toast back to the main looper.
 */
package com.solnorio.quick.settings.tilet.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.notifications.TilesNotificationIntentService;

import java.io.File;

/**
 * <p>
 * An {@link IntentService} subclass to delete a screenshot.
 * </p>
 */
public class DeleteScreenshotIntentService extends IntentService {

    /**
     * Default constructor.
     */
    public DeleteScreenshotIntentService() {
        super("DeleteScreenshotIntentService");
    }

    /**
     * Shows an error toast.
     */
    private void showErrorToast() {
        // The toast is posted to the main looper because this method runs on the worker thread,
        // and a Toast needs a thread with a Looper.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Deletes the requested screenshot.
     *
     * @param filePath         the path of the screenshot file.
     * @param notificationInt  the notification int id.
     */
    private void deleteScreenshot(String filePath, int notificationInt) {
        // A null or empty path does nothing: no file is touched, no toast appears and the
        // notification stays.
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            // File.delete returns false both when the file is already gone and when deletion
            // fails, and both cases lead to the error toast.
            if (file.delete()) {
                TilesNotificationIntentService.cancelNotification(getApplicationContext(), notificationInt);
            } else {
                showErrorToast();
            }
        }
    }

    /**
     * On handle intent.
     *
     * @param intent the intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (TextUtils.equals("action_delete_screenshot", intent.getAction())) {
            // A missing path extra arrives as null, which deleteScreenshot ignores; a missing id
            // extra falls back to -42.
            deleteScreenshot(
                    intent.getStringExtra("extra_parameter_screenshot_filepath"),
                    intent.getIntExtra("extra_parameter_notification_id", -42)
            );
        }
    }

}
