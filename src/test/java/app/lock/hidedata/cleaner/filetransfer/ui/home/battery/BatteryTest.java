/*
 * Checks the battery manager screen on the two-app device: tapping a row asks the system to exempt
 * this app, not the tapped one, from battery optimisation, and only while the power manager
 * reports that it is not yet exempt.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.battery;

import static app.lock.hidedata.cleaner.filetransfer.TestApp.openFromHome;
import static app.lock.hidedata.cleaner.filetransfer.ui.home.appmanager.AppManagerTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.ui.home.appmanager.AppManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Uses the same application as AppManagerTest, so the Maps row exists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppManagerTest.DeviceWithTwoApps.class)
public class BatteryTest {

    @Test
    public void tapAsksToIgnoreOptimisationForThisAppOnlyWhileNotIgnored() throws Exception {
        Activity main = openFromHome(R.id.cardView_BatteryManager);
        RecyclerView list = main.findViewById(R.id.recyclerView_batteryUsingStats);
        View maps = waitForRow(list, R.id.textView_battery_saver_title, "Maps");
        assertNotNull(((ImageView) maps.findViewById(R.id.imageView_battery_saver_app_icon)).getDrawable());

        maps.performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        // The request names this app's package, even though the Maps row was tapped.
        assertEquals("package:" + main.getPackageName(), request.getDataString());

        // Once the power manager reports this app as exempt, a second tap must start nothing.
        shadowOf(main.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(main.getPackageName(), true);
        maps.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
