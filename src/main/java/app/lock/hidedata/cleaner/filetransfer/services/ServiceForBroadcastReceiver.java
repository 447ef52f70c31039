/*
 * A foreground service that keeps the app lock running. It registers a receiver that adds or
 * removes rows as packages are installed or removed, and one for screen unlock. It also starts a
 * max-priority thread that polls for the foreground app. While the lock switch in
 * SharedPreferenceManager is on, a newly seen foreground package that the DAO reports as locked,
 * or this app itself, starts PinLockScreenService with that package name. lastPackage holds the
 * last foreground package seen, so the same app is not locked again until a different one comes to
 * the front. When the user unlocks the device, the lock is shown again for that package.
 */
package app.lock.hidedata.cleaner.filetransfer.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.lock.hidedata.cleaner.filetransfer.App;
import app.lock.hidedata.cleaner.filetransfer.MainActivity;
import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.receivers.MyBroadcastRecieverForPackage;
import app.lock.hidedata.cleaner.filetransfer.repository.InstalledAppRepository;
import app.lock.hidedata.cleaner.filetransfer.utilities.SharedPreferenceManager;

import java.util.List;

public class ServiceForBroadcastReceiver extends Service {
    private UsageStatsManager usageStatsManager;
    private MyBroadcastRecieverForPackage recieverInService;
    private Thread lockThread;
    /**
     * Volatile because the polling thread writes it while the screen receiver reads it on the main
     * thread.
     */
    private volatile String lastPackage = null;
    private SharedPreferenceManager sharedPreferenceManager;
    private InstalledAppRepository installedAppRepository;

    public ServiceForBroadcastReceiver() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * After the keyguard is dismissed, the PIN overlay is raised again for the app that was last
     * seen in front, if it is locked or is this app.
     */
    BroadcastReceiver screenLockBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Log.e("lock_service", "    ::::::::::    ACTION_USER_PRESENT  " + lastPackage);

                if (lastPackage != null && !lastPackage.equals("") && installedAppRepository.installedAppDao.isAppLocked(lastPackage)) {
                    Intent intentLockScreen = new Intent(ServiceForBroadcastReceiver.this, PinLockScreenService.class);
                    intentLockScreen.putExtra("PACKAGE_NAME", lastPackage);
                    intentLockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(intentLockScreen);
                } else if (lastPackage != null && !lastPackage.equals("") && (lastPackage.equals(getApplicationContext().getPackageName()))) {
                    Intent intentLockScreen = new Intent(ServiceForBroadcastReceiver.this, PinLockScreenService.class);
                    intentLockScreen.putExtra("PACKAGE_NAME", lastPackage);
                    intentLockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(intentLockScreen);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered here instead of only in the manifest, so package changes update the table for
        // as long as the service lives; onDestroy unregisters it.
        recieverInService = new MyBroadcastRecieverForPackage();
        sharedPreferenceManager = new SharedPreferenceManager(getApplicationContext());

        // Reciever For Package
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(recieverInService, filter);

        // Reciever For Screen
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenLockBroadCastReceiver, filter);

        usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

        installedAppRepository = new InstalledAppRepository(getApplication());
        // Created here but not started; onStartCommand starts it once the service is in the
        // foreground.
        lockThread = new Thread() {
            @Override
            public void run() {
                runForever();
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the persistent notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(this, App.CHANNEL_ID).setContentTitle("Lock service is running")
                .setSmallIcon(R.drawable.ic_locked_item_view).setContentIntent(pendingIntent).setShowWhen(false).build();

        // On API 26+ the App.CHANNEL_ID notification channel must already exist for this
        // notification to be shown.
        startForeground(1, notification);

        // onStartCommand runs on every startService, and the isAlive check keeps the polling
        // thread from being started twice.
        if (!lockThread.isAlive()) {
            lockThread.setPriority(Thread.MAX_PRIORITY);
            lockThread.start();
        }

        Log.d("mssvv", "onStartCommand Called");
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(recieverInService);
        unregisterReceiver(screenLockBroadCastReceiver);
        // The interrupt ends runForever, whose loop condition checks this thread's interrupted
        // flag.
        lockThread.interrupt();
    }

    public String getLauncherTopApp(Context context, ActivityManager activityManager) {
        String topActivity = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
                topActivity = runningTaskInfos.get(0).topActivity.getPackageName();
            }
        } else {
            // On Lollipop and later, this scans usage events from the last 1000 ms. Example: an
            // app brought to the front 1.5 s ago has no event in the window, so "" is returned and
            // the caller skips this pass.
            long endTime = System.currentTimeMillis();
            long beginTime = endTime - 1000;
            UsageEvents.Event event = new UsageEvents.Event();
            UsageEvents usageEvents = usageStatsManager.queryEvents(beginTime, endTime);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                // Later events overwrite earlier ones, so if A and then B move to the front within
                // the window, B is returned.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    topActivity = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(topActivity)) {
                return topActivity;
            }
        }
        return "";
    }

    private void runForever() {
        // Polls until onDestroy interrupts the thread.
        while (!lockThread.isInterrupted()) {

            // When the lock switch is off, the loop queries nothing and just rechecks the flag.
            if (sharedPreferenceManager.getLockStatus()) {
                ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

                String foregroundTaskPackageName = getLauncherTopApp(this, activityManager);
                Log.i("lock_service", "    ::::::::::    " + foregroundTaskPackageName);

                // Empty results, the unchanged package and the three listed system packages are
                // skipped and never stored in lastPackage. Example: locked app X shows the lock,
                // the user opens Settings, then returns to X. lastPackage is still X, so no second
                // lock is raised.
                if (!foregroundTaskPackageName.equals(lastPackage) && !foregroundTaskPackageName.equals("") && !foregroundTaskPackageName.equals("com.google.android.gms") && !foregroundTaskPackageName.equals("com.google.android.permissioncontroller") && !foregroundTaskPackageName.equals("com.android.settings")) {

                    Log.e("lock_service", "    ::::::::::    " + foregroundTaskPackageName);
                    // Set before the lock check, so the next pass sees the same package as
                    // unchanged and does not start the lock service again.
                    lastPackage = foregroundTaskPackageName;

                    if (installedAppRepository.installedAppDao.isAppLocked(foregroundTaskPackageName)) {
                        Intent intent = new Intent(ServiceForBroadcastReceiver.this, PinLockScreenService.class);
                        intent.putExtra("PACKAGE_NAME", foregroundTaskPackageName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(intent);
                    }

                    // This app's own package also raises the lock, unless its name contains
                    // "launcher".
                    if (lastPackage.equals(getPackageName()) && !lastPackage.contains("launcher")) {
                        try {
                            Intent intent = new Intent(ServiceForBroadcastReceiver.this, PinLockScreenService.class);
                            intent.putExtra("PACKAGE_NAME", foregroundTaskPackageName);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startService(intent);
                        } catch (Exception e) {
                            Log.i("lock_service", "    :::::::::: unable to start   " + foregroundTaskPackageName + " :: " + e.toString());
                        }
                    }
                }
            }
        }
    }
}
