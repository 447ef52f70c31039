/*
 * Exposes the installed-app table to screens as observable data and forwards their inserts,
 * updates and deletions to a repository, so fragments never touch the database directly. As an
 * AndroidViewModel, one instance survives configuration changes for its owner.
 */
package app.lock.hidedata.cleaner.filetransfer.ViewModals;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;
import app.lock.hidedata.cleaner.filetransfer.repository.InstalledAppRepository;

import java.util.List;

/**
 * Hands the installed-app table to the screens and passes their writes to the repository.
 */
public class InstalledAppViewModal extends AndroidViewModel {

    private final InstalledAppRepository repository;

    public InstalledAppViewModal(@NonNull Application application) {
        super(application);
        // The repository gets the Application, which outlives any screen that owns this view
        // model.
        repository = new InstalledAppRepository(application);
    }

    public LiveData<List<InstalledApp>> getAllInstalledApps() {
        return repository.getAllInstalledApps();
    }

    public void insert(InstalledApp installedApp) {
        repository.insert(installedApp);
    }

    public void update(InstalledApp installedApp) {
        repository.update(installedApp);
    }

    public void deleteByPackageName(String packageName) {
        repository.deleteByPackageName(packageName);
    }
}
