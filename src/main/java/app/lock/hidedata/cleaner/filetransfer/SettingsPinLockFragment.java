/*
 * Settings screen for the PIN lock. A switch mirrors the lock status stored in
 * SharedPreferenceManager, and tapping its row flips that status. A second row opens
 * OldPasswordActivity to change the password. Back presses are intercepted to navigate to the
 * lock-type settings and show an interstitial ad. The preference is the source of truth and the
 * switch only displays it, so the click handler writes the preference before updating the switch.
 */
package app.lock.hidedata.cleaner.filetransfer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import app.lock.hidedata.cleaner.filetransfer.AdsImplementation.InMobiAds;
import app.lock.hidedata.cleaner.filetransfer.settings.OldPasswordActivity;
import app.lock.hidedata.cleaner.filetransfer.utilities.SharedPreferenceManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class SettingsPinLockFragment extends Fragment {

    /**
     * Created in onCreate, which runs before onViewCreated reads it.
     */
    private SharedPreferenceManager sharedPreferences;

    public static SettingsPinLockFragment newInstance() {
        return new SettingsPinLockFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = new SharedPreferenceManager(getContext());

        // Enabled from the start, so it replaces default back handling. Because it is registered
        // with this fragment as its lifecycle owner, it stops applying once the fragment is
        // destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {

                NavController navController = Navigation.findNavController(requireView());

                // The ad is requested after navigation has begun, so it appears over the lock-type
                // screen.
                navController.navigate(R.id.action_settingsPinLockFragment_to_settingsLockTypeFragment, null, null);

                InMobiAds.getInstance().showInMobiInterstitialAds();

            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_settings_pin_lock, container, false);
    }

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        SwitchCompat switchMaterial = view.findViewById(R.id.switch_lock_status);

        // Read each time the view is created, so returning to this screen re-syncs the switch with
        // the stored status.
        if (sharedPreferences.getLockStatus()) {
            switchMaterial.setChecked(true);
        } else {
            switchMaterial.setChecked(false);
        }


        // Tapping the row, not the switch, flips the stored status. For example, a stored true
        // becomes false, the switch is unchecked, and "Lock is turned off" is shown.
        view.findViewById(R.id.linear_layout_pinLock_turnOffLock).setOnClickListener(click -> {

            if (sharedPreferences.getLockStatus()) {
                sharedPreferences.setLockStatus(false);
                switchMaterial.setChecked(false);
                Snackbar.make(view, "Lock is turned off", BaseTransientBottomBar.LENGTH_SHORT).show();
            } else {
                sharedPreferences.setLockStatus(true);
                switchMaterial.setChecked(true);
                Snackbar.make(view, "Lock is turned on", BaseTransientBottomBar.LENGTH_SHORT).show();
            }

        });

        view.findViewById(R.id.linear_layout_pinLock_changePassword).setOnClickListener(click -> {

            // Changing the password starts a separate activity, not a navigation destination, so
            // this fragment stays beneath it in the back stack.
            startActivity(new Intent(getActivity(), OldPasswordActivity.class));

        });
    }
}
