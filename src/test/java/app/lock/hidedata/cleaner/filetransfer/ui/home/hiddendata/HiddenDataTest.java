/*
 * Exercises the Hidden Data screen through MainActivity with real files in Robolectric's external
 * storage. Files are picked by checking rows of the files list and hidden with the hide button,
 * which moves them into a .hidden folder; a second activity then has to show the stored hidden
 * list, and unhide moves one file back. The last part replaces the AsyncTask executor with a list,
 * so each background job runs only when the test pulls it, letting a job finish while the activity
 * is stopped or after it has been recreated. Rows are read from the RecyclerView's children, so
 * only rows that are laid out are seen.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.hiddendata;

import static app.lock.hidedata.cleaner.filetransfer.TestApp.setDevice;
import static app.lock.hidedata.cleaner.filetransfer.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.MainActivity;
import app.lock.hidedata.cleaner.filetransfer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Hides two files from the Hidden Data screen, checks they stay hidden across a restart, and
 * unhides one of them; then hides while the screen is in the background and unhides while it turns.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenDataTest {

    @Test
    public void hideTwoFilesThenUnhideOne() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File hiddenFolder = new File(storage, ".hidden");
        File a = write(new File(storage, "a.txt"), "first file");
        File b = write(new File(storage, "b.txt"), "second file");
        // c.txt is listed from the start but is only used in the last part of the test.
        write(new File(storage, "c.txt"), "third file");

        ActivityController<MainActivity> first = open();
        MainActivity activity = first.get();
        // containsAll, because other entries of the storage folder may be listed too.
        assertTrue(names(activity, R.id.recyclerView_hiddenData_files).containsAll(List.of("a.txt", "b.txt")));
        choose(activity, R.id.recyclerView_hiddenData_files, "a.txt");
        choose(activity, R.id.recyclerView_hiddenData_files, "b.txt");
        activity.findViewById(R.id.button_hiddenData_hide).performClick();
        // The hide finishes asynchronously, so the test waits for the hidden list to reach two
        // rows instead of idling once.
        waitFor(() -> names(activity, R.id.recyclerView_hiddenData_hidden).size() == 2);

        assertFalse(a.exists());
        assertFalse(b.exists());
        // Hiding keeps the file name and contents; only the folder changes.
        assertEquals("first file", read(new File(hiddenFolder, "a.txt")));
        assertEquals("second file", read(new File(hiddenFolder, "b.txt")));
        assertFalse(names(activity, R.id.recyclerView_hiddenData_files).contains("a.txt"));
        // Taking the activity all the way to destroyed makes the next open() build a fresh
        // activity and view model.
        first.pause().stop().destroy();

        // A new activity, so a new view model that reads the stored list.
        ActivityController<MainActivity> second = open();
        MainActivity restarted = second.get();
        // Exact order matters here: the restored list must keep a.txt before b.txt.
        assertEquals(List.of("a.txt", "b.txt"), names(restarted, R.id.recyclerView_hiddenData_hidden));
        choose(restarted, R.id.recyclerView_hiddenData_hidden, "a.txt");
        restarted.findViewById(R.id.button_hiddenData_unhide).performClick();
        waitFor(() -> names(restarted, R.id.recyclerView_hiddenData_hidden).size() == 1);

        // Unhide puts the file back at its original path with its contents.
        assertEquals("first file", read(a));
        assertFalse(new File(hiddenFolder, "a.txt").exists());
        assertTrue(new File(hiddenFolder, "b.txt").exists());
        assertEquals(List.of("b.txt"), names(restarted, R.id.recyclerView_hiddenData_hidden));
        assertTrue(names(restarted, R.id.recyclerView_hiddenData_files).contains("a.txt"));

        // A hide that ends while the screen is in the background, then an unhide that ends after it turned.
        List<Runnable> tasks = new ArrayList<>();
        // From here each AsyncTask's background work is appended to tasks instead of running;
        // running an entry executes it on the test thread, and its result is then posted to the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        choose(restarted, R.id.recyclerView_hiddenData_files, "c.txt");
        restarted.findViewById(R.id.button_hiddenData_hide).performClick();
        // The idle lets the click start the task, which at this point only queues it.
        idle();
        second.pause().stop();
        // The hide job runs and its result is delivered while the activity is stopped; the list
        // after resume must still show it.
        tasks.remove(0).run();
        idle();
        second.start().resume();
        idle();
        assertEquals(List.of("b.txt", "c.txt"), names(restarted, R.id.recyclerView_hiddenData_hidden));
        choose(restarted, R.id.recyclerView_hiddenData_hidden, "c.txt");
        restarted.findViewById(R.id.button_hiddenData_unhide).performClick();
        // The unhide is queued before the activity is recreated, so its result arrives after the
        // old screen has gone.
        idle();
        second.recreate().visible();
        // A loop rather than one run, since the recreated screen may queue jobs of its own behind
        // the unhide.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
        idle();
        // After recreate() the controller hands out the new activity; restarted still points to
        // the old one.
        assertEquals(List.of("b.txt"), names(second.get(), R.id.recyclerView_hiddenData_hidden));
        assertEquals("third file", read(new File(storage, "c.txt")));
        Fragment screen = second.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // No fragment tagged unhide may remain on the recreated screen once the job has finished.
        assertNull(screen.getChildFragmentManager().findFragmentByTag("unhide"));
    }

    /** Starts MainActivity (whose home screen reads RAM and storage figures) and taps the card. */
    private static ActivityController<MainActivity> open() {
        setDevice(1);
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        controller.get().findViewById(R.id.cardView_hiddenData).performClick();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each child is cast to CheckBox, so a row that is not itself a CheckBox throws
     * ClassCastException.
     */
    private static List<String> names(MainActivity activity, int recyclerId) {
        RecyclerView recyclerView = activity.findViewById(recyclerId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            names.add(((CheckBox) recyclerView.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the first row whose text matches; a missing row fails with an AssertionError naming
     * it instead of passing silently.
     */
    private static void choose(MainActivity activity, int recyclerId, String name) {
        RecyclerView recyclerView = activity.findViewById(recyclerId);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) recyclerView.getChildAt(i);
            if (checkBox.getText().toString().equals(name)) {
                checkBox.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static File write(File file, String text) throws IOException {
        // FileOutputStream replaces any existing contents of the file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
