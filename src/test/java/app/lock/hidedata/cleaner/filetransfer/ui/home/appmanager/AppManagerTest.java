/*
 * Checks the app manager list against packages put into the shadow package manager before the app
 * starts. Rows for the two 3000-byte apps show a label, a formatted size and an icon, and the
 * options menu of each row starts the launcher activity, the app details settings or an uninstall
 * request. A package added later with no launcher activity, and inserted straight into the
 * database, must start nothing when opened. waitForRow is shared with BatteryTest.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.appmanager;

import static app.lock.hidedata.cleaner.filetransfer.TestApp.installLaunchable;
import static app.lock.hidedata.cleaner.filetransfer.TestApp.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.TestApp;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledAppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;


/**
 * Robolectric builds DeviceWithTwoApps as the application, so both packages exist before any test
 * code runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppManagerTest.DeviceWithTwoApps.class)
public class AppManagerTest {

    /** The device holds two launchable apps of 3000 bytes when the app starts for the first time. */
    public static class DeviceWithTwoApps extends TestApp {
        @Override
        public void onCreate() {
            // Installing before super.onCreate puts the packages in place before TestApp drops the
            // old database instance and App's own start-up runs.
            installLaunchable(this, "com.example.notes", "Notes", new byte[3000]);
            installLaunchable(this, "com.example.maps", "Maps", new byte[3000]);
            super.onCreate();
        }
    }

    @Test
    public void listsAppsAndRowMenuOpensShowsDetailsAndUninstalls() throws Exception {
        Activity main = openFromHome(R.id.cardView_appManager);
        RecyclerView list = main.findViewById(R.id.recyclerView_appManager);
        View notes = waitForRow(list, R.id.textView_manager_itemTitle, "Notes");
        // The size is the APK file's 3000 bytes, formatted by the platform Formatter, so the check
        // follows its units and locale.
        assertEquals(Formatter.formatFileSize(main, 3000),
                ((TextView) notes.findViewById(R.id.textView_manager_itemDesc)).getText().toString());
        assertNotNull(((ImageView) notes.findViewById(R.id.imageView_manager_itemIcon)).getDrawable());

        // installLaunchable registers packageName + ".Main" as the launcher activity, and Open
        // must start exactly that component.
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
                choose(main, notes, R.id.manager_open).getComponent());
        Intent properties = choose(main, notes, R.id.manager_properties);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, properties.getAction());
        assertEquals("package:com.example.notes", properties.getDataString());
        Intent uninstall = choose(main, notes, R.id.manager_uninstall);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        // An app with no launcher activity, added later: open starts nothing.
        PackageInfo sync = new PackageInfo();
        sync.packageName = "com.example.sync";
        // This package has no application info and no launcher activity.
        shadowOf(main.getPackageManager()).installPackage(sync);
        // The row is written to the database directly, not found by the app, so the list only has
        // to show what Room delivers.
        InstalledAppDatabase.getInstance(main).installedAppDao().insert(new InstalledApp("com.example.sync", "Sync", "1 MB", false, false));
        assertNull(choose(main, waitForRow(list, R.id.textView_manager_itemTitle, "Sync"), R.id.manager_open));
    }

    /** Picks an item of the row's options menu; returns the activity it started. */
    private static Intent choose(Activity main, View row, int itemId) {
        // Assumes that the options tap has shown a PopupMenu; choose returns null when the item
        // starts no activity.
        row.findViewById(R.id.textView_manager_options).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Room delivers the list from a background thread: waits, running the main looper. */
    public static View waitForRow(RecyclerView list, int titleId, String title) throws InterruptedException {
        // Up to 500 rounds of 10 ms, which is about five seconds. Only attached children are
        // searched, and each one must contain titleId.
        for (int i = 0; i < 500; i++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                if (((TextView) row.findViewById(titleId)).getText().toString().equals(title)) {
                    return row;
                }
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError(title + " is not listed");
    }
}
