/*
 * Runs the junk cleaner from the home card against an sdcard folder next to the system root that
 * holds an APK, a .tmp file and an empty folder, plus 2048 bytes of app cache registered with the
 * storage stats service. After the scan the three groups and the total are checked, the group and
 * item check boxes move the total, and Clean deletes the files and moves to the success screen. A
 * second visit then finds nothing and reports the phone as already clean. Exceptions from worker
 * threads are collected in crashes and must be none at the end.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.junkcleaner;

import static app.lock.hidedata.cleaner.filetransfer.TestApp.setDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.MainActivity;
import app.lock.hidedata.cleaner.filetransfer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/**
 * Scans a filled sdcard folder from the home card, moves the total with the group and item check
 * boxes, cleans, and opens the cleaner again to find it already clean.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp", shadows = JunkCleanerTest.ShadowStatsForUid.class)
public class JunkCleanerTest {

    /**
     * Robolectric's storage stats shadow answers per package but leaves queryStatsForUid to a
     * stand-in service that returns null; this answers it from the stats of the uid's package.
     */
    @Implements(StorageStatsManager.class)
    public static class ShadowStatsForUid extends ShadowStorageStatsManager {
        /**
         * getNameForUid gives the package registered for the uid, and the inherited
         * queryStatsForPackage then returns whatever the test added with addStorageStats for that
         * package.
         */
        @Implementation
        protected StorageStats queryStatsForUid(UUID storageUuid, int uid) throws Exception {
            String packageName = RuntimeEnvironment.getApplication().getPackageManager().getNameForUid(uid);
            return queryStatsForPackage(storageUuid, packageName, UserHandle.getUserHandleForUid(uid));
        }
    }

    /** An uncaught exception in a worker thread ends the app on a device; here it is only printed. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * Captured when JUnit builds the test instance, before the test swaps the handler, and put
     * back in restoreHandler.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    @Test
    public void scanToggleCleanThenAlreadyClean() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        File sdcard = new File(Environment.getRootDirectory().getParentFile(), "sdcard");
        if (sdcard.exists()) {
            try (Stream<Path> paths = Files.walk(sdcard.toPath())) {
                // Reverse order puts each path's children before the path itself, so folders are
                // empty by the time they are deleted; the walk stream is closed by the try block.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        // Sizes 3000 and 1500 add up to the 4500 bytes shown for the Residual APK group below.
        File apk = write(new File(sdcard, "Download/old.apk"), 3000);
        File tmp = write(new File(sdcard, "data/cache.tmp"), 1500);
        File empty = new File(sdcard, "Empty");
        // mkdirs() returns false if the folder already exists, which the wipe above rules out.
        assertTrue(empty.mkdirs());

        setDevice(1);
        ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        StorageStats stats = new StorageStats();
        // These 2048 cache bytes are what the System Cache group is expected to show.
        stats.cacheBytes = 2048;
        ((ShadowStorageStatsManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(StorageStatsManager.class)))
                .addStorageStats(app.storageUuid, app.packageName, UserHandle.getUserHandleForUid(app.uid), stats);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        idle();
        activity.findViewById(R.id.cardView_junkCleaner).performClick();
        idle();
        View button = activity.findViewById(R.id.button_clear_all_junk);
        // The scan runs on another thread, so each round sleeps 10 ms of real time and then runs
        // 20 ms of looper time; after 1000 rounds, about ten seconds, the assertion below fails.
        for (int i = 0; i < 1000 && button.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Scanning Completed...", text(screen, R.id.text_view_scanning_cache));

        RecyclerView groups = activity.findViewById(R.id.recyclerview_junk_cleaner_parent);
        assertEquals(3, groups.getAdapter().getItemCount());
        View residual = row(groups, R.id.textView_junk_parent_title, "Residual APK");
        assertEquals(Formatter.formatFileSize(activity, 4500), text(residual, R.id.textView_junk_parent_size));
        // An empty folder's length depends on the file system, so the expected size is read from
        // it rather than written as a number.
        assertEquals(Formatter.formatFileSize(activity, empty.length()), text(row(groups, R.id.textView_junk_parent_title, "Empty Folders"), R.id.textView_junk_parent_size));
        View system = row(groups, R.id.textView_junk_parent_title, "System Cache");
        assertEquals(Formatter.formatFileSize(activity, 2048), text(system, R.id.textView_junk_parent_size));
        // With a folder length of 0 this is 2048 + 4500 = 6548 bytes.
        long total = 2048 + 4500 + empty.length();
        assertTotal(screen, total);

        // Unchecking the group takes its 4500 bytes off; checking puts them back.
        click(residual.findViewById(R.id.checkBox_junk_parent));
        assertTotal(screen, total - 4500);
        click(residual.findViewById(R.id.checkBox_junk_parent));
        assertTotal(screen, total);
        View apkRow = row(residual.findViewById(R.id.recyclerview_junk_cleaner_child), R.id.textView_junk_child_name, "old.apk");
        click(apkRow.findViewById(R.id.checkBox_junk_child));
        // Unchecking only old.apk leaves the group's other 1500 bytes counted.
        assertTotal(screen, total - 3000);
        // Unchecking the group after one of its items takes off only what was still counted.
        click(residual.findViewById(R.id.checkBox_junk_parent));
        // After old.apk was already off, unchecking the group removes only the 1500 still counted,
        // for a total of 4500 off, not 7500.
        assertTotal(screen, total - 4500);
        click(residual.findViewById(R.id.checkBox_junk_parent));
        // Checking the group again counts old.apk too, so the full total returns.
        assertTotal(screen, total);

        button.performClick();
        // Three seconds of looper time run the delayed steps of the clean; the loop below then
        // gives the deleting thread up to about ten seconds of real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 1000 && (apk.exists() || tmp.exists() || empty.exists()); i++) {
            Thread.sleep(10);
        }
        assertFalse(apk.exists() || tmp.exists() || empty.exists());
        idle();
        assertEquals(R.id.junkCleanerSuccessful, currentDestination(activity));
        assertEquals("Junk cleaned, your phone is clean now", text(screen, R.id.textView_junkCleaner_successful));

        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.cardView_junkCleaner).performClick();
        idle();
        // Right after the second open the total already reads 0 KB, before any delayed work has
        // run.
        assertEquals("0 KB", text(screen, R.id.junkCleaner_totalCache_textView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.id.junkCleanerSuccessful, currentDestination(activity));
        assertEquals("Your phone is already clean", text(screen, R.id.textView_junkCleaner_successful));
        // Any exception a worker thread threw during the run fails the test here.
        assertEquals(List.of(), crashes);
    }

    private static File write(File file, int size) throws Exception {
        // Creates the parent folders, then writes size zero bytes.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertTotal(View screen, long bytes) {
        // Formatting with the same Formatter the screen uses keeps units and locale in step with
        // the app.
        assertEquals(Formatter.formatFileSize(screen.getContext(), bytes), text(screen, R.id.junkCleaner_totalCache_textView));
    }

    /** The shown row of a list whose text view textId says text. */
    private static View row(RecyclerView list, int textId, String text) {
        // Only rows that are laid out are child views, which the tall screen in @Config makes room
        // for.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), textId))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private static int currentDestination(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }
}
