/*
 * Shows the lock type choices as a fixed layout and wires only the PIN row, which moves through
 * the navigation graph to the PIN lock settings screen.
 */
package app.lock.hidedata.cleaner.filetransfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

/**
 * Lists the lock types; the PIN row opens the PIN lock settings.
 */
public class SettingsLockTypeFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_lock_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The nav controller is looked up from the fragment's root view when the row is tapped, so
        // the row needs to sit inside the navigation host.
        view.findViewById(R.id.linear_layout_lockType_pin).setOnClickListener(click ->
                Navigation.findNavController(view).navigate(R.id.action_settingsLockTypeFragment_to_settingsPinLockFragment));
    }
}
