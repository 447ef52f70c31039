/*
 * Start screen of the transfer feature: it inflates a layout with two buttons and routes each
 * through the navigation graph, Send towards device discovery and Receive towards the screen that
 * waits for a sender. It keeps no state; all its work happens in click listeners attached once the
 * view exists.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import app.lock.hidedata.cleaner.filetransfer.R;

/**
 * Entry of the file transfer: Send leads to the device search, Receive to the waiting screen.
 */
public class FileShareHomeFragment extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after the
     * process is restarted.
     */
    public FileShareHomeFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_share_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nav controller is found from the clicked button, which sits inside the
                // navigation host.
                Navigation.findNavController(v).navigate(R.id.action_fileShareHomeFragment_to_searchFragment);
            }
        });

        view.findViewById(R.id.button_receive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.findNavController(v).navigate(R.id.action_fileShareHomeFragment_to_waitingFragment);
            }
        });
    }
}
