/*
 * Checks the app's intent services and its accessibility service without worker threads. handle
 * creates a service and calls its protected onHandleIntent by reflection, and
 * runNextStartedService takes the next intent the app started and checks which service it targets.
 * The tests follow the chain of services: the screenshot notification's action deletes its file
 * and cancels the notification, and the root service without root posts a notification and leaves
 * its command's marker file absent. The accessibility service must map each action suffix to the
 * matching global action.
 */
package com.solnorio.quick.settings.tilet.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.solnorio.quick.settings.tilet.R;
import com.solnorio.quick.settings.tilet.notifications.TilesNotificationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/** The intent services, the notifications they post and the accessibility service. */
@RunWith(RobolectricTestRunner.class)
public class UtilsServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

    /** Runs the intent on a new instance of the intent service, as its worker thread would. */
    private static void handle(Class<? extends IntentService> serviceClass, Intent intent) {
        // onHandleIntent is protected, so it is invoked by reflection, and it runs synchronously
        // on the test thread.
        IntentService service = Robolectric.buildService(serviceClass, intent).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
    }

    /** Runs the next service intent that the app started, which must be for the given service. */
    private void runNextStartedService(Class<? extends IntentService> serviceClass) {
        Intent intent = shadowOf(app).getNextStartedService();
        // The class check catches a service that was started in an unexpected order.
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        handle(serviceClass, intent);
    }

    @Test
    public void screenshotNotificationDeletesItsScreenshot() throws Exception {
        // The file is created first, so its later absence proves the delete action removed it.
        File screenshot = File.createTempFile("Screenshot_", ".png", app.getCacheDir());
        TilesNotificationIntentService.showScreenshotNotification(app, 7, screenshot.getPath());
        runNextStartedService(TilesNotificationIntentService.class);

        Notification notification = shadowOf(notificationManager).getNotification(7);
        assertEquals(1, notification.actions.length);
        // The notification's only action carries a pending intent; its saved intent is handled
        // directly by the delete service.
        Intent delete = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        handle(DeleteScreenshotIntentService.class, delete);
        assertFalse(screenshot.exists());
        assertNull(shadowOf(notificationManager).getNotification(7));
    }

    @Test
    public void suServiceWithoutRootNotifiesAndRunsNothing() {
        // The command would create this file if it ran, so the file must not exist at the end.
        File marker = new File(app.getCacheDir(), "ran");
        TilesSuIntentService.startPowerAction(app, "touch " + marker);
        runNextStartedService(TilesSuIntentService.class);
        // Idling runs what the root service posted to the main thread; only then has it started
        // the notification service.
        shadowOf(Looper.getMainLooper()).idle();
        runNextStartedService(TilesNotificationIntentService.class);

        assertFalse(marker.exists());
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        // The expected text is the root-required string formatted with the power tile's label.
        assertEquals(app.getString(R.string.utils_root_access_required, app.getString(R.string.power_tile_label)),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void accessibilityServicePerformsTheTilesGlobalActions() {
        TilesAccessibilityService service = Robolectric.setupService(TilesAccessibilityService.class);
        // Each action is the shared prefix plus a suffix; onStartCommand must turn the three in
        // order into the power dialog, recents and split screen global actions.
        String prefix = "com.solnorio.quick.settings.tilet.accessibility.service.action.perform.global.action.";
        for (String action : new String[]{"power.dialog", "recents", "toggle.split.screen"}) {
            service.onStartCommand(new Intent(prefix + action), 0, 1);
        }
        assertEquals(asList(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN), shadowOf(service).getGlobalActionsPerformed());
    }
}
