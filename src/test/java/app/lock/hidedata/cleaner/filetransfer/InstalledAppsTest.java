/*
 * Robolectric test of the app-lock list across a whole flow. It covers apps seeded into the
 * database at first start, toggling a lock by tapping a row, a fresh screen reading the stored
 * status, and package install, update and removal broadcasts. It checks both the on-screen rows
 * and the InstalledAppDao. The row helper finds a visible holder by title, and badge reads which
 * drawable resource its status icon came from.
 */
package app.lock.hidedata.cleaner.filetransfer;

import static app.lock.hidedata.cleaner.filetransfer.TestApp.installLaunchable;
import static app.lock.hidedata.cleaner.filetransfer.TestApp.openFromHome;
import static app.lock.hidedata.cleaner.filetransfer.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledAppDao;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledAppDatabase;
import app.lock.hidedata.cleaner.filetransfer.services.ServiceForBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledAppsTest.DeviceWithNotesApp.class)
public class InstalledAppsTest {

    /** The device already holds a launchable "Notes" app when the app starts for the first time. */
    public static class DeviceWithNotesApp extends TestApp {
        @Override
        public void onCreate() {
            // Installed before super.onCreate, so Notes is already present when the application's
            // own onCreate runs.
            installLaunchable(this, "com.example.notes", "Notes", new byte[2048]);
            super.onCreate();
        }
    }

    private final Context context = ApplicationProvider.getApplicationContext();
    private final InstalledAppDao dao = InstalledAppDatabase.getInstance(context).installedAppDao();

    @Test
    public void seededAppsAreListedLockedByTapAndKeptInStepWithInstalls() throws Exception {
        // Two stored apps, Notes among them, once first-start seeding finishes.
        waitFor(() -> dao.getAllInstalledAppsWithoutLive().size() == 2);

        Activity main = openFromHome(R.id.cardView_appLock);
        RecyclerView list = main.findViewById(R.id.recyclerview_lock_apps);
        waitFor(() -> list.getChildCount() == 2);
        RecyclerView.ViewHolder notes = row(list, "Notes");
        assertNotNull(((ImageView) notes.itemView.findViewById(R.id.app_item_image)).getDrawable());
        // A seeded app starts unlocked.
        assertEquals(R.drawable.ic_applock_unlocked_icon, badge(notes));

        // A tap toggles the lock; the test waits for both the stored flag and the row's badge to
        // change.
        notes.itemView.performClick();
        waitFor(() -> dao.isAppLocked("com.example.notes"));
        waitFor(() -> badge(row(list, "Notes")) == R.drawable.ic_applock_lock_icon);

        // A new screen reads the stored status.
        Navigation.findNavController(main, R.id.nav_host_fragment).popBackStack();
        // Idled so the pop finishes before the home card is clicked again.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.cardView_appLock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView newList = main.findViewById(R.id.recyclerview_lock_apps);
        waitFor(() -> newList.getChildCount() == 2);
        assertEquals(R.drawable.ic_applock_lock_icon, badge(row(newList, "Notes")));

        // Created before any package broadcast is sent.
        Robolectric.buildService(ServiceForBroadcastReceiver.class).create();
        installLaunchable(context, "com.example.maps", "Maps", new byte[2048]);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        // The newly installed launchable app adds a third row.
        waitFor(() -> newList.getChildCount() == 3);
        // Rows laid out before the list changed flip the app they show now, and no other.
        row(newList, "Maps").itemView.performClick();
        waitFor(() -> dao.isAppLocked("com.example.maps"));
        // The tap on Maps left the flags of the other apps as they were.
        assertTrue(dao.isAppLocked("com.example.notes"));
        assertFalse(dao.isAppLocked(context.getPackageName()));
        // An update sends removed, then added, both replacing: the app stays locked.
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            context.sendBroadcast(new Intent(action, Uri.parse("package:com.example.maps")).putExtra(Intent.EXTRA_REPLACING, true));
        }
        // Delivers the broadcasts. The empty task then runs on AsyncTask.SERIAL_EXECUTOR only
        // after everything queued before it, so waiting on it lets earlier queued work finish
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> written = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(written);
        written.get();
        assertTrue(dao.isAppLocked("com.example.maps"));
        // A plain removal, without EXTRA_REPLACING, takes Notes out of both the list and the
        // database.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        waitFor(() -> newList.getChildCount() == 2);
        // A second tap on a locked app unlocks it.
        row(newList, "Maps").itemView.performClick();
        waitFor(() -> !dao.isAppLocked("com.example.maps"));
        assertFalse(dao.isAppLocked(context.getPackageName()));
        List<InstalledApp> apps = dao.getAllInstalledAppsWithoutLive();
        assertTrue(apps.stream().noneMatch(app -> app.getPackageName().equals("com.example.notes")));
    }

    /**
     * Looks only at attached child views, so it returns null for a title that is scrolled out of
     * view or not yet shown.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (((TextView) holder.itemView.findViewById(R.id.app_item_title)).getText().toString().equals(title)) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Robolectric records the resource id a drawable was loaded from, so the badge can be compared
     * with R.drawable ids.
     */
    private static int badge(RecyclerView.ViewHolder holder) {
        ImageView badge = holder.itemView.findViewById(R.id.app_item_status_imageView);
        return shadowOf(badge.getDrawable()).getCreatedFromResId();
    }
}
