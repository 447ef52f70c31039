package app.lock.hidedata.cleaner.filetransfer.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import app.lock.hidedata.cleaner.filetransfer.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads names, sizes and icons of installed apps from the package manager.
 */
public class APPsInfoExtractor {

    private final Context mContext;

    public APPsInfoExtractor(Context context) {
        mContext = context;
    }

    /**
     * Package names of the apps that a launcher shows, one entry per package.
     */
    public List<String> getAllInstalledAppInfo() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> packageNames = new ArrayList<>();
        for (ResolveInfo resolveInfo : mContext.getPackageManager().queryIntentActivities(intent, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!packageNames.contains(packageName)) {
                packageNames.add(packageName);
            }
        }
        return packageNames;
    }

    /**
     * The app's label, or the package name when the package is unknown.
     */
    public String getAppName(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * Size of the app's APK as text, e.g. "12 MB".
     */
    public String getAppSize(String packageName) {
        long size = 0;
        try {
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo.sourceDir != null) {
                size = new File(applicationInfo.sourceDir).length();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Formatter.formatFileSize(mContext, size);
    }

    /**
     * Static so adapters can call it without an instance; it reads through the application.
     */
    public static Drawable getAppIconByPackageName(String packageName) {
        PackageManager packageManager = App.getInstance().getPackageManager();
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return packageManager.getDefaultActivityIcon();
        }
    }
}
