/*
 * Exercises PIN handling through the settings screens and the new-PIN flow. The first test starts
 * with 1234 stored and first launch done, navigates MainActivity to the PIN lock settings, turns
 * the lock off and on, and then changes the PIN through the old, new and verify activities. Each
 * of those activities is launched from the intent its predecessor started, using
 * StartAppTest.next, and filled in with typePin. The second test runs NewPasswordActivity on fresh
 * preferences and checks that short, overlong and mismatched PINs start nothing and save nothing.
 */
package app.lock.hidedata.cleaner.filetransfer;

import static app.lock.hidedata.cleaner.filetransfer.StartAppTest.next;
import static app.lock.hidedata.cleaner.filetransfer.TestApp.setDevice;
import static app.lock.hidedata.cleaner.filetransfer.StartAppTest.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.test.core.app.ApplicationProvider;

import app.lock.hidedata.cleaner.filetransfer.settings.NewPasswordActivity;
import app.lock.hidedata.cleaner.filetransfer.settings.OldPasswordActivity;
import app.lock.hidedata.cleaner.filetransfer.settings.VerifyPasswordActivity;
import app.lock.hidedata.cleaner.filetransfer.utilities.SharedPreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferenceManager preferences = new SharedPreferenceManager(context);

    @Test
    public void settingsChangePinAndTurnLockOffAndOn() throws Exception {
        // 1234 is the old PIN that OldPasswordActivity must accept.
        preferences.setUserPassword("1234");
        preferences.setIsFirstLaunch(false);
        setDevice(1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Selects the menu item whose id is the settings destination; idling lets the navigation
        // run before the PIN row is clicked.
        shadowOf(main).clickMenuItem(R.id.settingsLockTypeFragment);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.linear_layout_lockType_pin).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SwitchCompat lockSwitch = main.findViewById(R.id.switch_lock_status);
        assertTrue(lockSwitch.isChecked());
        // The same row toggles: the first tap turns the lock off, and the second turns it back on,
        // which the checks see at once without idling.
        main.findViewById(R.id.linear_layout_pinLock_turnOffLock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preferences.getLockStatus());
        assertFalse(lockSwitch.isChecked());
        assertEquals("Lock is turned off", snackbar(main));
        main.findViewById(R.id.linear_layout_pinLock_turnOffLock).performClick();
        assertTrue(preferences.getLockStatus());
        assertTrue(lockSwitch.isChecked());
        // Advances the main looper clock five seconds so that delayed work posted by the toggles
        // runs before the change-password flow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        main.findViewById(R.id.linear_layout_pinLock_changePassword).performClick();
        Activity old = next(main);
        assertTrue(old instanceof OldPasswordActivity);
        // A wrong PIN keeps OldPasswordActivity open with a snackbar; only the right one starts
        // NewPasswordActivity.
        typePin(old, "9999");
        assertEquals("Wrong password", snackbar(old));
        typePin(old, "1234");
        Activity newPassword = next(old);
        assertTrue(newPassword instanceof NewPasswordActivity);
        typePin(newPassword, "5678");
        Activity verify = next(newPassword);
        typePin(verify, "5678");
        // The new PIN is saved only after the verify screen gets the same four digits.
        assertEquals("5678", preferences.getUserPassword());
    }

    @Test
    public void shortLongOrDifferentPinsAreRefusedAndNothingIsSaved() throws Exception {
        Activity newPassword = Robolectric.buildActivity(NewPasswordActivity.class).setup().get();
        // Three digits and OK: a snackbar asks for four, and no activity starts.
        typePin(newPassword, "123");
        assertEquals("Enter 4 digit password", snackbar(newPassword));
        assertTrue(shadowOf(newPassword).getNextStartedActivity() == null);

        // A fifth digit clears the code: OK then has too few digits.
        typePin(newPassword, "12345");
        assertTrue(shadowOf(newPassword).getNextStartedActivity() == null);

        // The earlier code was cleared, so this types a fresh four-digit PIN and moves on to the
        // verify screen.
        typePin(newPassword, "1234");
        Activity verify = next(newPassword);
        assertTrue(verify instanceof VerifyPasswordActivity);
        // 4321 differs from 1234, so nothing is saved: the stored PIN stays empty and first launch
        // stays true.
        typePin(verify, "4321");
        assertEquals("", preferences.getUserPassword());
        assertTrue(preferences.getIsFirstLaunch());
        assertTrue(shadowOf(verify).getNextStartedActivity() == null);
    }

    /**
     * Idles the main looper first so that a snackbar posted by the last tap is attached before its
     * text view is looked up.
     */
    private static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }
}
