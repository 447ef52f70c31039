/*
 * Replays a first start as a launcher does it: the package manager's launch intent becomes an
 * activity through start, and next follows each activity the previous one started, since
 * Robolectric does not start them by itself. PIN 1234 is set and confirmed, the home figures are
 * checked against TestApp.setDevice, the device is switched to 2 GiB free before Optimise is
 * tapped, and each home card must reach its navigation destination. typePin and next are
 * package-visible, so PinTest uses them too.
 */
package app.lock.hidedata.cleaner.filetransfer;

import static app.lock.hidedata.cleaner.filetransfer.TestApp.setDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.test.core.app.ApplicationProvider;

import app.lock.hidedata.cleaner.filetransfer.settings.NewPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start of the app as a launcher does it. Also the README's start command: it prints what
 * each screen shows and saves target/launch.png and target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void firstLaunchSetsPinThenLauncherShowsHome() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        setDevice(1);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch activity itself starts another one on a fresh install; that second activity
        // is the PIN-setting screen.
        Activity screen = next(start(launch));
        show(screen, "launch.png");
        assertTrue(screen instanceof NewPasswordActivity);

        typePin(screen, "1234");
        screen = next(screen);
        typePin(screen, "1234");
        // After confirmation, two hops of started activities lead to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen = next(next(screen));
        assertTrue(screen instanceof MainActivity);

        // onResume shows the figures at once; the missing permissions open the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The memory figure is four GiB total with one free, so 3 of 4 are used, giving 75. The
        // storage figure is 100 blocks with 40 free, so 60 are used.
        assertEquals("75", text(screen, R.id.textView_memory_used));
        assertEquals("60", text(screen, R.id.textView_storage_used));
        // The permissions dialog is dismissed so that later clicks reach the home screen.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.switch_pr_1));
        ShadowDialog.getLatestDialog().dismiss();
        show(screen, "home.png");

        // With 2 of 4 GiB free after optimising, memory reads 50.
        setDevice(2);
        screen.findViewById(R.id.home_textView_optimise_click).performClick();
        // Three seconds of main-looper time let the optimise step finish before its label and
        // figure are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Optimised", text(screen, R.id.home_textView_optimise_click));
        assertEquals("50", text(screen, R.id.textView_memory_used));

        NavController navController = Navigation.findNavController(screen, R.id.nav_host_fragment);
        // Each pair is a home card's view id and the destination id it must navigate to.
        int[][] cards = {
                {R.id.cardView_appLock, R.id.lockAppsFragment},
                {R.id.cardView_junkCleaner, R.id.nav_junk_cleaner},
                {R.id.cardView_appManager, R.id.appManagerFragment},
                {R.id.cardView_BatteryManager, R.id.batteryManagerFragment},
                {R.id.cardView_hiddenData, R.id.hiddenDataFragment},
                {R.id.cardView_fileTransfer, R.id.fileShareHomeFragment}};
        for (int[] card : cards) {
            screen.findViewById(card[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(card[1], navController.getCurrentDestination().getId());
            // Popping back to home keeps the next card on screen to click.
            navController.popBackStack();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Loads the class named by the intent's component and takes the activity through setup; a
     * class that is not an Activity fails the cast with ClassCastException.
     */
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    static Activity next(Activity from) throws ClassNotFoundException {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * digit - '0' maps '0' to '9' onto indexes 0 to 9, so '7' clicks button_seven; any other
     * character gives an index outside the array. OK is pressed last, then the looper is idled.
     */
    static void typePin(Activity screen, String pin) {
        int[] digits = {R.id.button_zero, R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four,
                R.id.button_five, R.id.button_six, R.id.button_seven, R.id.button_eight, R.id.button_nine};
        for (char digit : pin.toCharArray()) {
            screen.findViewById(digits[digit - '0']).performClick();
        }
        screen.findViewById(R.id.button_okay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Prints the screen's texts and saves a picture of it under target/. */
    private static void show(Activity screen, String fileName) throws Exception {
        View decor = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("Screen " + screen.getClass().getSimpleName() + " shows:" + texts);
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", fileName))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first and appends visible, non-empty TextViews, including subclasses
     * such as buttons.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
