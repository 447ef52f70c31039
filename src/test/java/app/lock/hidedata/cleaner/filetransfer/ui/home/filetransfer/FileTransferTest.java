/*
 * Drives the file-transfer flow end to end with two activities of one application in a single
 * Robolectric process, one opened as receiver and one as sender, told apart by the model that
 * ShadowBuild reports when each is opened. connect() brings both to their connection dialogs and
 * stores the activities, the two dialogs and the sender's search fragment in fields, so each test
 * must call it first. The accept test then follows the sender to the file picker, selects apps by
 * tab and row, sends them and reads the copies in the receiver's folder. The decline test checks
 * that each side stays on its own screen. All waiting is done by running the main looper, where
 * ConnectionsClient posts every callback.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer;

import static app.lock.hidedata.cleaner.filetransfer.TestApp.installLaunchable;
import static app.lock.hidedata.cleaner.filetransfer.TestApp.openFromHome;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.TestApp;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.DataLibrary;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.SingleItem;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Two devices in one process: one waits to receive, the other finds it, connects and sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileTransferTest.DeviceWithApps.class)
public class FileTransferTest {

    /** Three launchable apps whose APKs are real files are installed before the app starts. */
    public static class DeviceWithApps extends TestApp {
        @Override
        public void onCreate() {
            // Each APK gets different contents, so the reads at the end of the accept test show
            // which file arrived under which name.
            installLaunchable(this, "com.example.alpha", "Alpha", "alpha content".getBytes(UTF_8));
            installLaunchable(this, "com.example.gamma", "Gamma", "gamma".getBytes(UTF_8));
            installLaunchable(this, "com.example.beta", "Beta", "beta bytes".getBytes(UTF_8));
            super.onCreate();
        }
    }

    /**
     * These fields are filled by connect() and read by the test that called it; nothing resets
     * them between the two steps.
     */
    private Activity receiver;
    private Activity sender;
    private Dialog senderDialog;
    private Dialog receiverDialog;
    /**
     * The sender's primary navigation fragment at the time of connect(), kept so its handler can
     * be inspected after it has been navigated away from.
     */
    private Fragment search;

    @Test
    public void chosenFilesReachTheReceiverAfterItAccepts() throws Exception {
        connect();
        receiverDialog.findViewById(R.id.dialogue_button_accept).performClick();
        idle();
        assertFalse(senderDialog.isShowing());
        // Accepting on the receiver is enough to move the sender on: its dialog closes and it
        // lands on the file picker.
        assertEquals(R.id.fileToSendFragment, destination(sender));
        // The search screen's pulse stops with its view.
        Field handler = search.getClass().getDeclaredField("handler");
        // The private fields are found by name, so renaming handler or runnableAnim breaks this
        // test with NoSuchFieldException rather than a failed assertion.
        Field pulse = search.getClass().getDeclaredField("runnableAnim");
        handler.setAccessible(true);
        pulse.setAccessible(true);
        assertFalse(((Handler) handler.get(search)).hasCallbacks((Runnable) pulse.get(search)));

        TabLayout tabs = sender.findViewById(R.id.tabLayout_fileToSend);
        tabs.getTabAt(1).select();
        // Plain idle runs only tasks due now; a second of looper time also runs delayed work
        // posted by the tab switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tab index 1 is expected to be the Apps tab, so a change in tab order shows up here.
        assertEquals("Apps", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        tap("Alpha.apk");
        assertEquals("1", text(sender.getWindow().getDecorView(), R.id.send_item_count_textView));
        // Select All adds the rest of the page once; tapping the others again drops them.
        sender.findViewById(R.id.selectAll_button).performClick();
        idle();
        assertEquals("" + DataLibrary.apps.size(), text(sender.getWindow().getDecorView(), R.id.send_item_count_textView));
        for (SingleItem item : DataLibrary.apps) {
            if (!List.of("Alpha.apk", "Gamma.apk", "Beta.apk").contains(item.getItemTitle())) {
                tap(item.getItemTitle());
            }
        }
        assertEquals("3", text(sender.getWindow().getDecorView(), R.id.send_item_count_textView));

        // Gamma's APK is gone when it is sent: it is skipped, and the files around it still go.
        new File(sender.getFilesDir(), "com.example.gamma.apk").delete();
        sender.findViewById(R.id.send_button).performClick();
        idle();
        assertEquals(R.id.sentItemsFragment, destination(sender));
        // The skipped file counts in neither side of the figure, so three chosen files with one
        // missing give 2/2.
        assertEquals("2/2 files", text(sender.getWindow().getDecorView(), R.id.transferred_filesCount_textView));
        // Received files land in the receiver's app-specific external folder under Received, named
        // by the item title.
        File received = new File(receiver.getExternalFilesDir(null), "Received");
        assertEquals("alpha content", new String(Files.readAllBytes(new File(received, "Alpha.apk").toPath()), UTF_8));
        assertEquals("beta bytes", new String(Files.readAllBytes(new File(received, "Beta.apk").toPath()), UTF_8));
        NotificationManager notifications = receiver.getSystemService(NotificationManager.class);
        // Only checks that some notification was posted by the receiver, not its text.
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void declineLeavesTheSenderSearching() {
        connect();
        // Declining on the receiver closes both dialogs without moving either side to another
        // screen.
        receiverDialog.findViewById(R.id.dialogue_button_decline).performClick();
        idle();
        assertFalse(receiverDialog.isShowing());
        assertFalse(senderDialog.isShowing());
        assertEquals(R.id.searchFragment, destination(sender));
        assertEquals(R.id.waitingFragment, destination(receiver));

        // Once the receiver has left, a tap on it fails and closes the connecting dialog.
        Navigation.findNavController(receiver, R.id.nav_host_fragment).popBackStack();
        idle();
        sender.findViewById(R.id.cons_layout_searched_device_1).performClick();
        idle();
        // The latest dialog is the connecting dialog the tap opened; it must have closed again
        // after the failed request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The receiver waits, the sender finds it and taps it: both show the connection dialog. */
    private void connect() {
        // Overlay permission is reported as granted for both activities opened below.
        ShadowSettings.setCanDrawOverlays(true);
        // Each open() idles the looper, so the receiver's screen is running before the sender's
        // starts.
        receiver = open(R.id.button_receive, "Receiver");
        sender = open(R.id.button_send, "Sender");
        search = ((AppCompatActivity) sender).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // The model set in open() is what makes the two device names differ.
        String receiverName = Build.MANUFACTURER + " Receiver";
        View found = sender.findViewById(R.id.cons_layout_searched_device_1);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(receiverName, text(found, R.id.textView_searched_device_1));

        found.performClick();
        idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // requestConnection posts the requester's onConnectionInitiated before the advertiser's,
        // so the sender's dialog is shown second to last and the receiver's last.
        senderDialog = dialogs.get(dialogs.size() - 2);
        receiverDialog = dialogs.get(dialogs.size() - 1);
        View senderView = senderDialog.getWindow().getDecorView();
        View receiverView = receiverDialog.getWindow().getDecorView();
        assertEquals("Connecting to " + receiverName, text(senderView, R.id.dialog_textView_device_name));
        assertEquals(Build.MANUFACTURER + " Sender", text(receiverView, R.id.dialog_textView_device_name));
        // requestConnection hands both sides a ConnectionInfo with the same token, which is what
        // lets these two texts agree.
        assertEquals(text(receiverView, R.id.dialogue_textView_connection_id),
                text(senderView, R.id.dialogue_textView_connection_id));
    }

    /** A device named by the model goes from the home card to Send or Receive. */
    private static Activity open(int button, String model) {
        // ShadowBuild's model is global, so it must be set before the activity is opened; it also
        // stays in effect for anything read later.
        ShadowBuild.setModel(model);
        Activity activity = openFromHome(R.id.cardView_fileTransfer);
        activity.findViewById(button).performClick();
        idle();
        return activity;
    }

    private void tap(String title) {
        row(sender.getWindow().getDecorView(), title).performClick();
        idle();
    }

    /**
     * Depth-first search for a TextView whose text equals the title exactly; its direct parent is
     * taken as the row, and null comes back when nothing matches, so tap() then fails with a
     * NullPointerException.
     */
    private static View row(View view, String title) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(title)) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = row(((ViewGroup) view).getChildAt(i), title);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /**
     * Throws if the id is not found under root or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int destination(Activity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    private static void idle() {
        // Runs only the tasks due now; work posted with a delay needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
