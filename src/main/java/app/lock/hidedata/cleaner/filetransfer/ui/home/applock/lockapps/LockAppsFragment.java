/*
 * Builds the lock-apps screen. It sets up a vertical list with dividers, observes the installed
 * apps from the view model for as long as the view lives, and pushes each emitted list into the
 * adapter. Tapping a row flips that app's lock flag and sends the changed object to the view
 * model's update. The rows are redrawn when the observed data emits again.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.applock.lockapps;

import android.os.Bundle;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.ViewModals.InstalledAppViewModal;
import app.lock.hidedata.cleaner.filetransfer.db.InstalledApp;

import java.util.List;

public class LockAppsFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private InstalledAppViewModal installedAppViewModal;

    /**
     * No arguments bundle is set, so the fragment always starts with no arguments.
     */
    public static LockAppsFragment newInstance() {
        return new LockAppsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same move transition is used for the shared-element enter and the shared-element
        // return.
        setSharedElementEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move));
        setSharedElementReturnTransition(TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lock_apps, container, false);
        RecyclerView recyclerviewLockApps = root.findViewById(R.id.recyclerview_lock_apps);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerviewLockApps.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default.
        recyclerviewLockApps.addItemDecoration(new DividerItemDecoration(recyclerviewLockApps.getContext(), layoutManager.getOrientation()));
        final LockAppsAdapter adapter = new LockAppsAdapter(recyclerviewLockApps.getContext());
        recyclerviewLockApps.setAdapter(adapter);
        // Scoping the view model to this fragment keeps the same instance across configuration
        // changes of the fragment.
        this.installedAppViewModal = new ViewModelProvider(this).get(InstalledAppViewModal.class);
        // Observing with the view's lifecycle removes this observer when the view is destroyed. A
        // recreated view then registers a new observer for its new adapter rather than adding a
        // second one on the same owner.
        this.installedAppViewModal.getAllInstalledApps().observe(getViewLifecycleOwner(), new Observer<List<InstalledApp>>() {
            @Override
            public void onChanged(List<InstalledApp> installedApps) {
                adapter.addInstalledApps(installedApps);
            }
        });
        adapter.setOnItemClickListener(new LockAppsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InstalledApp installedApp) {
                // This changes the object held in the adapter's list before the update call. The
                // row's icon still changes only when the row is rebound.
                installedApp.setLockStatus(!installedApp.getLockStatus());
                Log.d("lockStatus", "onItemClicked ||||| Locked Status:  " + installedApp.getLockStatus() + " |||||  " + installedApp.getPackageName());
                installedAppViewModal.update(installedApp);
                Log.d("vssss", "onItemClicked ||||| " + installedApp.getPackageName());
            }
        });
        Log.d("vsss", "onCreateView: LockAppsFragment called");
        return root;
    }

    public void lockThisApp(InstalledApp installedApp) {
    }
}
