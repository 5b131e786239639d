/*
 * Shows the app's notifications from a background IntentService. Callers use the static
 * showScreenshotNotification or showTextNotification, which pack an action, a notification id and
 * a file path or text into an intent and start the service. onHandleIntent dispatches on the
 * action to showScreenshot or showText. Both build on createBuilder's shared channel, icon colour
 * and auto-cancel, and both end in post, which notifies under the caller's id. Posting again under
 * an id replaces the earlier notification, and cancelNotification removes it by that same id.
 */
package com.solnorio.quick.settings.tilet.notifications;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.utils.DeleteScreenshotIntentService;
import com.solnorio.quick.settings.tilet.utils.TileUtils;

/**
 * <p>
 * An {@link IntentService} subclass to show the tiles' notifications: a taken screenshot, and
 * plain texts (a tile that lacks root access, a reminder).
 * </p>
 */
public class TilesNotificationIntentService extends IntentService {

    /**
     * Default constructor.
     */
    public TilesNotificationIntentService() {
        // The string names the service's worker thread.
        super("TilesNotificationIntentService");
    }

    /**
     * Triggers showing a screenshot notification with a delete action.
     *
     * @param context         the context.
     * @param notificationInt the notification id.
     * @param filePath        the path of the screenshot file.
     */
    public static void showScreenshotNotification(Context context, int notificationInt, String filePath) {
        // The action and extra keys must match the literal strings that onHandleIntent reads; a
        // mismatch makes the intent show nothing.
        Intent intentService = new Intent(context, TilesNotificationIntentService.class);
        intentService.setAction("action_screenshot_notification");
        intentService.putExtra("extra_parameter_notification_id", notificationInt);
        intentService.putExtra("extra_parameter_screenshot_filepath", filePath);
        // startService returns at once, and the notification is then built and posted on the
        // service's worker thread.
        context.startService(intentService);
    }

    /**
     * Triggers showing a text notification.
     *
     * @param context         the context.
     * @param notificationInt the notification id.
     * @param text            the text.
     */
    public static void showTextNotification(Context context, int notificationInt, String text) {
        Intent intentService = new Intent(context, TilesNotificationIntentService.class);
        intentService.setAction("action_text_notification");
        intentService.putExtra("extra_parameter_notification_id", notificationInt);
        intentService.putExtra("extra_parameter_text", text);
        // The text travels as an extra and is shown unchanged as both the short and the expanded
        // content.
        context.startService(intentService);
    }

    /**
     * Cancels a notification.
     *
     * @param context         the context.
     * @param notificationInt the notification id.
     */
    public static void cancelNotification(Context context, int notificationInt) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationInt);
    }

    /**
     * Returns a builder on the tiles' channel, creating the channel on API 26 and later.
     *
     * @param smallIcon the small icon.
     * @return the builder.
     */
    private NotificationCompat.Builder createBuilder(int smallIcon) {
        // Every notification uses the same channel id. On API 26 and later a notification on a
        // channel that does not exist is not shown, so the channel is created before each build.
        // Creating one that already exists is allowed.
        String channelId = getString(R.string.utils_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.utils_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(getString(R.string.utils_notification_channel_description));
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        // Auto-cancel removes the notification when the user taps it.
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(smallIcon)
                .setColor(TileUtils.getNotificationColor(this))
                .setAutoCancel(true);
    }

    /**
     * Shows the screenshot with an action deleting it.
     *
     * @param notificationInt the notification id.
     * @param filePath        the path of the screenshot file.
     */
    private void showScreenshot(int notificationInt, String filePath) {
        Intent deleteIntent = new Intent(this, DeleteScreenshotIntentService.class);
        deleteIntent.setAction("action_delete_screenshot");
        deleteIntent.putExtra("extra_parameter_screenshot_filepath", filePath);
        deleteIntent.putExtra("extra_parameter_notification_id", notificationInt);
        // The request code is the notification id, so screenshot notifications under different ids
        // keep separate pending intents. FLAG_UPDATE_CURRENT makes a later one under the same id
        // take the new file path and id extras.
        PendingIntent deletePendingIntent = PendingIntent.getService(this, notificationInt, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // decodeFile returns null when the file cannot be read or decoded. In that case the
        // notification still shows the path and the delete action, but no picture.
        Bitmap screenshot = BitmapFactory.decodeFile(filePath);
        NotificationCompat.Builder builder = createBuilder(R.drawable.ic_screenshot_white_24dp)
                .setContentTitle(getString(R.string.utils_screenshot_notification_title))
                .setContentText(filePath)
                .setLargeIcon(screenshot)
                .addAction(R.drawable.ic_delete_white_24dp, getString(R.string.utils_screenshot_notification_delete), deletePendingIntent);
        // The big picture style is added only with a decoded bitmap, since it has nothing to
        // expand without one.
        if (screenshot != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(screenshot));
        }
        post(notificationInt, builder);
    }

    /**
     * Shows a text.
     *
     * @param notificationInt the notification id.
     * @param text            the text.
     */
    private void showText(int notificationInt, String text) {
        post(notificationInt, createBuilder(R.drawable.ic_tiles_white_24dp)
                .setLargeIcon(TileUtils.getLargeIcon(this))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text)));
    }

    /**
     * Posts the notification.
     *
     * @param notificationInt the notification id.
     * @param builder         the notification builder.
     */
    private void post(int notificationInt, NotificationCompat.Builder builder) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationInt, builder.build());
    }

    /**
     * On handle intent.
     *
     * @param intent the intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without the id extra posts under id 0.
        int notificationInt = intent.getIntExtra("extra_parameter_notification_id", 0);
        // TextUtils.equals accepts a null action, so an intent with no action or an unknown one is
        // dropped and nothing is shown.
        if (TextUtils.equals("action_screenshot_notification", intent.getAction())) {
            showScreenshot(notificationInt, intent.getStringExtra("extra_parameter_screenshot_filepath"));
        } else if (TextUtils.equals("action_text_notification", intent.getAction())) {
            showText(notificationInt, intent.getStringExtra("extra_parameter_text"));
        }
    }

}
