package app.lock.hidedata.cleaner.filetransfer.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Single database instance per process. Main-thread queries are allowed because App.onCreate and
 * the screen-on receiver read the table synchronously.
 */
@Database(entities = {InstalledApp.class}, version = 1, exportSchema = false)
public abstract class InstalledAppDatabase extends RoomDatabase {

    private static InstalledAppDatabase instance;

    public abstract InstalledAppDao installedAppDao();

    public static synchronized InstalledAppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), InstalledAppDatabase.class, "installed_app_database")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
