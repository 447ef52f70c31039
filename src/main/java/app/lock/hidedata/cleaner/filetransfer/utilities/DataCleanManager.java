package app.lock.hidedata.cleaner.filetransfer.utilities;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Measures and empties a context's cache folders (the internal cache and, when there is one, the
 * external cache), and formats byte counts for display.
 */
public class DataCleanManager {

    public static long getTotalCacheSize(Context context) {
        return getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
    }

    /**
     * Deletes what the cache folders hold; the folders themselves stay.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Formats like android.text.format.Formatter.formatFileSize, which the junk cleaner also uses,
     * so the total reads the same either way: steps of 1000 above 900, for example 512 B, 1.50 kB,
     * 10.64 kB, 106 kB, 2.00 MB.
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "kB", "MB", "GB", "TB", "PB"};
        int unit = 0;
        while (Math.abs(size) > 900 && unit < units.length - 1) {
            size /= 1000;
            unit++;
        }
        String format = unit == 0 || Math.abs(size) >= 100 ? "%.0f %s" : "%.2f %s";
        return String.format(Locale.US, format, size, units[unit]);
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File child : files) {
            deleteContents(child);
            child.delete();
        }
    }
}
