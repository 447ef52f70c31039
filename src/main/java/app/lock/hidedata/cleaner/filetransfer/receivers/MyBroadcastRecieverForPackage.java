package app.lock.hidedata.cleaner.filetransfer.receivers;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lock.hidedata.cleaner.filetransfer.ViewModals.InstalledAppViewModal;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;
import app.lock.hidedata.cleaner.filetransfer.utilities.APPsInfoExtractor;

public class MyBroadcastRecieverForPackage extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI has the form "package:<name>", so "package:com.example.app" yields
        // "com.example.app" after the first colon.
        String packageName = intent.getData().toString().split(":")[1];
        APPsInfoExtractor appsInfoExtractor = new APPsInfoExtractor(context);
        InstalledAppViewModal installedAppViewModal = new InstalledAppViewModal((Application) context.getApplicationContext());
        // A newly added app is stored unlocked, with both boolean flags false. A removed app is
        // deleted by package name. An update (removed, then added, both replacing) keeps its row.
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            installedAppViewModal.insert(new InstalledApp(packageName, appsInfoExtractor.getAppName(packageName), appsInfoExtractor.getAppSize(packageName), false, false));
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            installedAppViewModal.deleteByPackageName(packageName);
        }
    }
}
