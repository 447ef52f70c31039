package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the files the send screen offers, once per construction, into static lists: media from
 * MediaStore as content:// uris and the APK of every launchable app as a file:// uri.
 */
public class DataLibrary {

    public static List<SingleItem> videos = new ArrayList<>();
    public static List<SingleItem> apps = new ArrayList<>();
    public static List<SingleItem> images = new ArrayList<>();
    public static List<SingleItem> audios = new ArrayList<>();

    /**
     * Replaces all four lists, so building it again reflects the files present now.
     */
    public DataLibrary(Context context) {
        videos = queryMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        images = queryMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        audios = queryMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        apps = queryApps(context);
    }

    private static List<SingleItem> queryMedia(Context context, Uri collection) {
        List<SingleItem> list = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME};

        // The resolver returns null when no media provider answers.
        Cursor cursor = context.getContentResolver().query(collection, projection, null, null, null);
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
            list.add(new SingleItem(cursor.getString(1), uri.toString()));
        }
        cursor.close();
        return list;
    }

    private static List<SingleItem> queryApps(Context context) {
        List<SingleItem> list = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        // One entry per launcher activity; the APK is sent under the app's label.
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            String sourceDir = resolveInfo.activityInfo.applicationInfo.sourceDir;
            String title = resolveInfo.loadLabel(packageManager) + ".apk";
            list.add(new SingleItem(title, Uri.fromFile(new File(sourceDir)).toString()));
        }
        return list;
    }
}
