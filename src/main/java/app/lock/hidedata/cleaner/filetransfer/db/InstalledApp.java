/*
 * Room entity for one row of installed_app_table, keyed by package name; the DAO reads and writes
 * whole rows of it. Only lockStatus has a setter, so every other field is fixed once the row
 * object is built.
 */
package app.lock.hidedata.cleaner.filetransfer.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One installed, launchable app and whether the user has locked it.
 */
@Entity(tableName = "installed_app_table")
public class InstalledApp {

    /**
     * The package name is the primary key, so a second insert for the same package meets the DAO's
     * replace rule instead of adding a duplicate row.
     */
    @PrimaryKey
    @NonNull
    private String packageName;
    private String title;
    private String appSize;
    private boolean lockStatus;
    private boolean selected;

    public InstalledApp(@NonNull String packageName, String title, String appSize, boolean lockStatus, boolean selected) {
        this.packageName = packageName;
        this.title = title;
        this.appSize = appSize;
        this.lockStatus = lockStatus;
        this.selected = selected;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getAppSize() {
        return appSize;
    }

    public boolean getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(boolean lockStatus) {
        this.lockStatus = lockStatus;
    }

    public boolean getSelected() {
        return selected;
    }
}
