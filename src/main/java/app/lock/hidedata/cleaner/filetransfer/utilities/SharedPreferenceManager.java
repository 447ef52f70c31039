package app.lock.hidedata.cleaner.filetransfer.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the user's PIN, the lock status, the first-launch flag and the time of the last junk
 * clean in one preferences file.
 */
public class SharedPreferenceManager {

    private static final String PREFERENCES_NAME = "app_lock_preferences";
    private static final String USER_PASSWORD = "user_password";
    private static final String LOCK_STATUS = "lock_status";
    private static final String IS_FIRST_LAUNCH = "is_first_launch";
    private static final String JUNK_TIME_STAMP = "junk_time_stamp";

    private final SharedPreferences sharedPreferences;

    public SharedPreferenceManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getUserPassword() {
        return sharedPreferences.getString(USER_PASSWORD, "");
    }

    public void setUserPassword(String password) {
        sharedPreferences.edit().putString(USER_PASSWORD, password).apply();
    }

    /**
     * On until the user turns it off, so a newly set PIN locks at once.
     */
    public boolean getLockStatus() {
        return sharedPreferences.getBoolean(LOCK_STATUS, true);
    }

    public void setLockStatus(boolean lockStatus) {
        sharedPreferences.edit().putBoolean(LOCK_STATUS, lockStatus).apply();
    }

    public boolean getIsFirstLaunch() {
        return sharedPreferences.getBoolean(IS_FIRST_LAUNCH, true);
    }

    public void setIsFirstLaunch(boolean isFirstLaunch) {
        sharedPreferences.edit().putBoolean(IS_FIRST_LAUNCH, isFirstLaunch).apply();
    }

    public long getJunkTimeStamp() {
        return sharedPreferences.getLong(JUNK_TIME_STAMP, 0);
    }

    public void setJunkTimeStamp(long timeStamp) {
        sharedPreferences.edit().putLong(JUNK_TIME_STAMP, timeStamp).apply();
    }
}
