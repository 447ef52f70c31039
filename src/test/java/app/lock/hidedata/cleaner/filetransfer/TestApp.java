package app.lock.hidedata.cleaner.filetransfer;

import app.lock.hidedata.cleaner.filetransfer.db.InstalledAppDatabase;

import java.lang.reflect.Field;

/**
 * The app as each test's fresh device starts it. Robolectric keeps the app's static fields from
 * one test to the next, so the database instance of the test before is dropped first.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field instance = InstalledAppDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
