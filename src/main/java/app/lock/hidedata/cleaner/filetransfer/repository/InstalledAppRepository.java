/*
 * Gives the rest of the app one way to reach the installed-app table through the DAO from the
 * InstalledAppDatabase singleton. Both reads are fetched once in the constructor and handed back
 * from fields. Each write goes onto a new AsyncTask, so the DAO call runs off the calling thread
 * and the method returns at once, with no result and no way to wait for it. The DAO field is
 * public, and the lock service calls isAppLocked on it directly, bypassing these tasks.
 */
package app.lock.hidedata.cleaner.filetransfer.repository;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledAppDao;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledAppDatabase;

import java.util.List;

public class InstalledAppRepository {
    /**
     * LiveData taken from the DAO once per repository; every caller of getAllInstalledApps shares
     * this same object.
     */
    private LiveData<List<InstalledApp>> allInstalledApps;
    private List<InstalledApp> allInstalledAppsWithoutLive;
    public InstalledAppDao installedAppDao;

    public InstalledAppRepository(Application application) {
        InstalledAppDatabase database = InstalledAppDatabase.getInstance(application);
        installedAppDao = database.installedAppDao();
        allInstalledApps = installedAppDao.getAllInstalledApps();
        // A list fetched once, at construction; the field is not reassigned, so later inserts or
        // deletes do not show in what getAllInstalledAppsWithoutLive returns.
        allInstalledAppsWithoutLive = installedAppDao.getAllInstalledAppsWithoutLive();
    }

    public LiveData<List<InstalledApp>> getAllInstalledApps() {
        return allInstalledApps;
    }

    public List<InstalledApp> getAllInstalledAppsWithoutLive() {
        return allInstalledAppsWithoutLive;
    }

    /**
     * Returns before the row is written, so a read made right after this call may not yet see the
     * new app.
     */
    public void insert(InstalledApp installedApp) {
        new InsertInstalledAppAsyncTask(installedAppDao).execute(installedApp);
    }

    public void deleteByPackageName(String packageName) {
        new DeleteByPackageNameInstalledAppAsyncTask(installedAppDao).execute(packageName);
    }

    public void update(InstalledApp installedApp) {
        new UpdateInstalledAppAsyncTask(installedAppDao).execute(installedApp);
    }

    /**
     * The whole list goes to one task, which inserts the rows one at a time in list order.
     */
    public void insertAllInstalledApps(List<InstalledApp> appList) {
        new InsertAllInstalledAppAsyncTask(installedAppDao).execute(appList);
    }

    // ******************************************************************************
    // ASYNC Tasks
    // ******************************************************************************

    private static class InsertInstalledAppAsyncTask extends AsyncTask<InstalledApp, Void, Void> {

        private InstalledAppDao installedAppDao;

        private InsertInstalledAppAsyncTask(InstalledAppDao installedAppDao) {
            this.installedAppDao = installedAppDao;
        }

        @Override
        protected Void doInBackground(InstalledApp... installedApps) {
            // Only the first vararg is used; passing several apps to execute would write just the
            // first.
            installedAppDao.insert(installedApps[0]);
            return null;
        }
    }

    private static class DeleteByPackageNameInstalledAppAsyncTask extends AsyncTask<String, Void, Void> {
        private InstalledAppDao installedAppDao;

        private DeleteByPackageNameInstalledAppAsyncTask(InstalledAppDao installedAppDao) {
            this.installedAppDao = installedAppDao;
        }

        @Override
        protected Void doInBackground(String... packageName) {
            installedAppDao.deleteByPackageName(packageName[0]);
            return null;
        }
    }

    private static class UpdateInstalledAppAsyncTask extends AsyncTask<InstalledApp, Void, Void> {
        private InstalledAppDao installedAppDao;

        private UpdateInstalledAppAsyncTask(InstalledAppDao installedAppDao) {
            this.installedAppDao = installedAppDao;
        }

        @Override
        protected Void doInBackground(InstalledApp... installedApps) {
            installedAppDao.update(installedApps[0]);
            return null;
        }
    }

    private static class InsertAllInstalledAppAsyncTask extends AsyncTask<List<InstalledApp>, Void, Void> {

        private InstalledAppDao installedAppDao;

        private InsertAllInstalledAppAsyncTask(InstalledAppDao installedAppDao) {
            this.installedAppDao = installedAppDao;
        }

        @Override
        protected Void doInBackground(List<InstalledApp>... installedApps) {
            // An empty list makes no DAO calls.
            for (InstalledApp installedApp : installedApps[0]) {
                installedAppDao.insert(installedApp);
            }
            return null;
        }
    }
}
