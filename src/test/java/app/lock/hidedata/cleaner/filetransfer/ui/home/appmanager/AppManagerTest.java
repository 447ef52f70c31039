package app.lock.hidedata.cleaner.filetransfer.ui.home.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.MainActivity;
import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppManagerTest.DeviceWithTwoApps.class)
public class AppManagerTest {

    /** The device holds two launchable apps of 3000 bytes when the app starts for the first time. */
    public static class DeviceWithTwoApps extends TestApp {
        @Override
        public void onCreate() {
            install("com.example.notes", "Notes");
            install("com.example.maps", "Maps");
            super.onCreate();
        }

        private void install(String packageName, String label) {
            File apk = new File(getCacheDir(), packageName + ".apk");
            try {
                Files.write(apk.toPath(), new byte[3000]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = packageName;
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = packageName;
            packageInfo.applicationInfo.nonLocalizedLabel = label;
            packageInfo.applicationInfo.sourceDir = apk.getPath();
            ShadowPackageManager packageManager = shadowOf(getPackageManager());
            packageManager.installPackage(packageInfo);
            ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
            packageManager.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(launcher, filter);
        }
    }

    @Test
    public void listsAppsAndRowMenuOpensShowsDetailsAndUninstalls() throws Exception {
        Activity main = openFromHome(R.id.cardView_appManager);
        RecyclerView list = main.findViewById(R.id.recyclerView_appManager);
        View notes = waitForRow(list, R.id.textView_manager_itemTitle, "Notes");
        assertEquals(Formatter.formatFileSize(main, 3000),
                ((TextView) notes.findViewById(R.id.textView_manager_itemDesc)).getText().toString());
        assertNotNull(((ImageView) notes.findViewById(R.id.imageView_manager_itemIcon)).getDrawable());

        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
                choose(main, notes, R.id.manager_open).getComponent());
        Intent properties = choose(main, notes, R.id.manager_properties);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, properties.getAction());
        assertEquals("package:com.example.notes", properties.getDataString());
        Intent uninstall = choose(main, notes, R.id.manager_uninstall);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
    }

    /** Picks an item of the row's options menu; returns the activity it started. */
    private static Intent choose(Activity main, View row, int itemId) {
        row.findViewById(R.id.textView_manager_options).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts MainActivity on a device with RAM and storage figures and taps a home card. */
    public static Activity openFromHome(int cardId) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 40);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(cardId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Room delivers the list from a background thread: waits, running the main looper. */
    public static View waitForRow(RecyclerView list, int titleId, String title) throws InterruptedException {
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
