/*
 * Runs the app lock end to end under Robolectric. A stored PIN, overlay permission and two
 * database rows (the bank row built with true, the notes row with false) set the scene.
 * MainActivity is expected to start ServiceForBroadcastReceiver, whose loop reads simulated
 * foreground events from UsageStatsManager and starts PinLockScreenService for the bank app and
 * for this app itself, but not for notes. Once that service is destroyed and its thread has ended,
 * the overlay service and then LockScreenActivity are run directly, and PIN taps are checked
 * against the window manager's view list, toasts and started activities.
 */
package app.lock.hidedata.cleaner.filetransfer;

import static app.lock.hidedata.cleaner.filetransfer.TestApp.setDevice;
import static app.lock.hidedata.cleaner.filetransfer.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledAppDatabase;
import app.lock.hidedata.cleaner.filetransfer.services.PinLockScreenService;
import app.lock.hidedata.cleaner.filetransfer.services.ServiceForBroadcastReceiver;
import app.lock.hidedata.cleaner.filetransfer.utilities.SharedPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private final SharedPreferenceManager preferences = new SharedPreferenceManager(app);

    @Test
    public void lockedAppsAndThisAppGetThePinOverlayAndOnlyTheRightPinRemovesIt() throws Exception {
        // 2468 is the only PIN the pads below must accept; 1234 serves as the wrong one.
        preferences.setUserPassword("2468");
        ShadowSettings.setCanDrawOverlays(true);
        // The fourth constructor argument is the only difference between the two rows, and it
        // decides which package the loop must lock.
        InstalledAppDatabase.getInstance(app).installedAppDao()
                .insert(new InstalledApp("com.example.bank", "Bank", "1 MB", true, false));
        InstalledAppDatabase.getInstance(app).installedAppDao()
                .insert(new InstalledApp("com.example.notes", "Notes", "1 MB", false, false));

        // One GiB free of four, so MainActivity's home figures have memory data to read.
        setDevice(1);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Pops the service start queued by MainActivity's setup; the same intent is then used to
        // run the service's create and start-command steps, with flags 0 and start id 1.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceForBroadcastReceiver.class.getName(), serviceIntent.getComponent().getClassName());
        ServiceController<ServiceForBroadcastReceiver> lockService =
                Robolectric.buildService(ServiceForBroadcastReceiver.class, serviceIntent).create().startCommand(0, 1);
        // Destroying in finally ends the service and its loop even when an assertion fails, so its
        // thread does not outlive the test.
        try {
            moveToForeground("com.example.bank");
            Intent lockIntent = nextPinLockStart();
            assertEquals("com.example.bank", lockIntent.getStringExtra("PACKAGE_NAME"));

            // An unlocked app gets no overlay; this app itself does.
            moveToForeground("com.example.notes");
            // Notes must start nothing, so the test waits until the loop has recorded notes as its
            // last package; only then does the next overlay start come from the app's own package.
            waitFor(() -> "com.example.notes".equals(lastPackage(lockService.get())));
            moveToForeground(app.getPackageName());
            assertEquals(app.getPackageName(), nextPinLockStart().getStringExtra("PACKAGE_NAME"));
        } finally {
            lockService.destroy();
        }
        // The private loop thread must finish within two seconds of destroy.
        Thread loop = (Thread) field(lockService.get(), "lockThread");
        loop.join(2000);
        assertFalse(loop.isAlive());

        // Counts the windows already present, so the new overlay is at this index and later sizes
        // are compared relative to it.
        int windows = overlays().size();
        PinLockScreenService pinService =
                Robolectric.buildService(PinLockScreenService.class, lockIntent()).create().startCommand(0, 1).get();
        assertEquals(windows + 1, overlays().size());
        View overlay = overlays().get(windows);

        // 1234 is wrong: a toast appears, the overlay stays, and the first dot shows the white-dot
        // drawable again.
        press(overlay, R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four);
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertEquals(windows + 1, overlays().size());
        assertEquals(R.drawable.ic_lockscreen_activity_white_dot,
                shadowOf(((android.widget.ImageView) overlay.findViewById(R.id.imageView_password_dot_1)).getDrawable())
                        .getCreatedFromResId());

        // The right PIN removes the overlay, and the service stops itself.
        press(overlay, R.id.button_two, R.id.button_four, R.id.button_six, R.id.button_eight);
        assertEquals(windows, overlays().size());
        assertTrue(shadowOf(pinService).isStoppedBySelf());

        // The activity form of the pad: a wrong PIN shakes the dots, the right one opens the app.
        TestApp.installLaunchable(app, "com.example.bank", "Bank", new byte[16]);
        LockScreenActivity lockActivity = Robolectric.buildActivity(LockScreenActivity.class,
                new Intent().putExtra("PACKAGE_NAME", "com.example.bank")).setup().get();
        // The service's overlay was removed, so the activity's pad view takes the same index.
        View activityOverlay = overlays().get(windows);
        // The earlier toast had the same text; resetting makes the next assertion see only this
        // run's toast.
        ShadowToast.reset();
        press(activityOverlay, R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four);
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        press(activityOverlay, R.id.button_two, R.id.button_four, R.id.button_six, R.id.button_eight);
        assertFalse(overlays().contains(activityOverlay));
        assertEquals("com.example.bank", shadowOf(lockActivity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(lockActivity.isFinishing());
    }

    /**
     * The event is stamped one millisecond before now, so a query that ends at the current time
     * includes it.
     */
    private void moveToForeground(String packageName) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStatsManager).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName)
                .setTimeStamp(System.currentTimeMillis() - 1)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND)
                .build());
    }

    /** The loop runs on its own thread and starts the overlay service from there. */
    private Intent nextPinLockStart() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(PinLockScreenService.class.getName(), started[0].getComponent().getClassName());
        // Exactly one start: no second intent is queued behind it.
        assertNull(shadowOf(app).peekNextStartedService());
        return started[0];
    }

    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private Intent lockIntent() {
        return new Intent(app, PinLockScreenService.class).putExtra("PACKAGE_NAME", "com.example.bank");
    }

    /**
     * Clicks the buttons in order, then runs the main looper so that posted work such as toasts
     * and view removal is done before the caller asserts.
     */
    private static void press(View overlay, int... buttons) {
        for (int button : buttons) {
            overlay.findViewById(button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastPackage(ServiceForBroadcastReceiver service) {
        return (String) field(service, "lastPackage");
    }

    /**
     * getDeclaredField looks only at the runtime class, so inherited fields are not found; any
     * reflective failure becomes an IllegalStateException.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
