/*
 * Application subclass that sets up process-wide services when the app starts. onCreate stores a
 * static reference to itself, builds the DataLibrary, registers two low-importance notification
 * channels on API 26 and above, seeds the installed-app table on first run, and initializes the
 * two ad SDKs. Seeding runs synchronously: the repository is queried, and only when it returns no
 * rows are package names pulled from APPsInfoExtractor, turned into InstalledApp records by
 * getAllApps and inserted in one batch. getAllApps depends on appsInfoExtractor, which only
 * populateDataIntoDB assigns.
 */
package app.lock.hidedata.cleaner.filetransfer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import app.lock.hidedata.cleaner.filetransfer.AdsImplementation.AdmobAds;
import app.lock.hidedata.cleaner.filetransfer.AdsImplementation.InMobiAds;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;
import app.lock.hidedata.cleaner.filetransfer.repository.InstalledAppRepository;
import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.DataLibrary;
import app.lock.hidedata.cleaner.filetransfer.utilities.APPsInfoExtractor;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    /**
     * Channel IDs that notifications posted elsewhere must use to land in the channels created
     * below.
     */
    public static final String CHANNEL_ID = "MyServiceChannel";
    public static final String CHANNEL_1_ID = "channel1";

    public static int counter = 1;
    public static boolean selectionOn;

    /**
     * Assigned first thing in onCreate, so getInstance returns null only for code that runs before
     * the Application is created.
     */
    private static App instance;

    private InstalledAppRepository installedAppRepository;
    private APPsInfoExtractor appsInfoExtractor;


    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        new DataLibrary(this);

        createNotificationChannel();
        createNotificationChannels();
        populateDataIntoDB();


        AdmobAds.getInstance().admobAdsInit(this);
        InMobiAds.getInstance().adsInit(this);


    }

    public static App getInstance() {
        return instance;
    }


    private void createNotificationChannel() {

        // NotificationChannel exists only from API 26; on older releases notifications need no
        // channel and the block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID, "Service channel", NotificationManager.IMPORTANCE_LOW);

            serviceChannel.setShowBadge(false);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }


    private void createNotificationChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_1_ID,
                    "Channel 1", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("This is Channel 1");

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }


    private void populateDataIntoDB() {

        appsInfoExtractor = new APPsInfoExtractor(this);
        installedAppRepository = new InstalledAppRepository(this);

        // The emptiness check makes seeding a one-time step: once any row exists, later launches
        // skip the scan, so apps installed afterwards are not added here.
        int appListSize = installedAppRepository.getAllInstalledAppsWithoutLive().size();

        if (appListSize == 0) {

            List<String> strings = appsInfoExtractor.getAllInstalledAppInfo();
            List<InstalledApp> installedAppList = getAllApps(strings);
            installedAppRepository.insertAllInstalledApps(installedAppList);

        }
    }

    /**
     * Builds one InstalledApp per package name in input order, looking up name and size per
     * package, with both boolean flags starting false. An empty list gives an empty result, and a
     * repeated package name gives repeated records.
     */
    public List<InstalledApp> getAllApps(List<String> strings) {

        List<InstalledApp> list = new ArrayList<>();

        for (String appPackageName : strings) {
            String appName = appsInfoExtractor.getAppName(appPackageName);
            String appSize = appsInfoExtractor.getAppSize(appPackageName);

            list.add(new InstalledApp(appPackageName, appName, appSize, false, false));
        }

        return list;
    }

}
