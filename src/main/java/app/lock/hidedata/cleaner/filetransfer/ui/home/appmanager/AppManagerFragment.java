package app.lock.hidedata.cleaner.filetransfer.ui.home.appmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.ViewModals.InstalledAppViewModal;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;

import java.util.List;

/**
 * App manager screen: lists the installed apps stored in the database; each row's options menu
 * opens, shows details of or uninstalls that app.
 */
public class AppManagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_app_manager, container, false);
        RecyclerView recyclerViewAppManager = root.findViewById(R.id.recyclerView_appManager);
        recyclerViewAppManager.setLayoutManager(new LinearLayoutManager(getActivity()));
        final AppManagerAdapter adapter = new AppManagerAdapter();
        recyclerViewAppManager.setAdapter(adapter);
        InstalledAppViewModal installedAppViewModal = new ViewModelProvider(this).get(InstalledAppViewModal.class);
        // Observed with the view lifecycle, so a list only ever reaches the adapter of the view
        // that is showing.
        installedAppViewModal.getAllInstalledApps().observe(getViewLifecycleOwner(), new Observer<List<InstalledApp>>() {
            @Override
            public void onChanged(List<InstalledApp> installedApps) {
                adapter.setAdapterData(installedApps);
            }
        });
        return root;
    }
}
