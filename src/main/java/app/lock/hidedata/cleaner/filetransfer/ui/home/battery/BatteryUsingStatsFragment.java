/*
 * Shows the battery list screen. It observes the installed apps from its view model in onCreate,
 * with the fragment itself as the lifecycle owner, and builds the list and its adapter in
 * onViewCreated. LiveData delivers only once the owner is started, which comes after
 * onViewCreated, so the adapter field is set before the first delivery. The list field in the
 * adapter is static, so a new adapter built for a recreated view still shows the last list that
 * was set.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.battery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.ViewModals.InstalledAppViewModal;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;

import java.util.List;

public class BatteryUsingStatsFragment extends Fragment {
    private AdapterBatteryUsingStats adapterBatteryUsingStats;

    public static BatteryUsingStatsFragment newInstance(String param1, String param2) {
        return new BatteryUsingStatsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the view model to this fragment keeps one instance across configuration changes
        // of the fragment.
        InstalledAppViewModal installedAppViewModal = new ViewModelProvider(this).get(InstalledAppViewModal.class);
        LiveData<List<InstalledApp>> allApps = installedAppViewModal.getAllInstalledApps();
        // The owner is the fragment, not its view, so this single observer stays registered across
        // view recreation and always feeds the adapter currently held in the field.
        allApps.observe(this, new Observer<List<InstalledApp>>() {
            @Override
            public void onChanged(List<InstalledApp> installedApps) {
                adapterBatteryUsingStats.setAdapterData(installedApps);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery_using_stats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerViewBatteryUsingStats = view.findViewById(R.id.recyclerView_batteryUsingStats);
        recyclerViewBatteryUsingStats.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter keeps this context to start the battery settings request when a row is
        // tapped.
        this.adapterBatteryUsingStats = new AdapterBatteryUsingStats(getContext());
        recyclerViewBatteryUsingStats.setAdapter(this.adapterBatteryUsingStats);
    }
}
