/*
 * Room data access for installed_app_table: writes by row or by package name, and two reads
 * ordered by title, one observable and one returned at once.
 */
package app.lock.hidedata.cleaner.filetransfer.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface InstalledAppDao {

    /**
     * REPLACE means inserting an app already stored overwrites its whole row, lock status
     * included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(InstalledApp installedApp);

    @Update
    void update(InstalledApp installedApp);

    @Query("DELETE FROM installed_app_table WHERE packageName = :packageName")
    void deleteByPackageName(String packageName);

    @Query("SELECT * FROM installed_app_table ORDER BY title")
    LiveData<List<InstalledApp>> getAllInstalledApps();

    @Query("SELECT * FROM installed_app_table ORDER BY title")
    List<InstalledApp> getAllInstalledAppsWithoutLive();

    /**
     * Reads one row's lock flag directly on the calling thread.
     */
    @Query("SELECT lockStatus FROM installed_app_table WHERE packageName = :packageName")
    boolean isAppLocked(String packageName);
}
