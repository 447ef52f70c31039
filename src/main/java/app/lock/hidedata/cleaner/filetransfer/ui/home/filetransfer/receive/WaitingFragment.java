/*
 * Shows a waiting screen with a pulsing animation and this device's name and initial, and runs an
 * advertising helper while the screen is in use. The helper is built in onAttach, so it exists
 * before onResume starts it. onStop stops it, and each later onResume starts it again.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.receive;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.lock.hidedata.cleaner.filetransfer.R;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class WaitingFragment extends Fragment {

    PulsatorLayout pulsatorLayoutWaiting;
    private StartAdvertisingClass startAdvertisingClass;

    public WaitingFragment() {
        // Required empty public constructor
    }

    public static WaitingFragment newInstance() {
        WaitingFragment fragment = new WaitingFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waiting, container, false);

        String manufacturerName = Build.MANUFACTURER;
        // The full label joins the manufacturer and the model with a space, so a manufacturer
        // "abc" and a model "x1" read "abc x1".
        String modelName = Build.MANUFACTURER+" "+Build.MODEL;

        TextView deviceNameTextView = view.findViewById(R.id.textView_device_name_waiting);
        TextView firstLetter = view.findViewById(R.id.textView_device_letter_waiting);
        // Only the first character of the manufacturer is shown, as the avatar letter, so the
        // manufacturer string needs at least one character.
        firstLetter.setText(manufacturerName.toCharArray(),0,1);
        deviceNameTextView.setText(modelName);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        pulsatorLayoutWaiting = view.findViewById(R.id.pulsator_waiting);
        // The pulsator can start only here, once the inflated view holds it.
        pulsatorLayoutWaiting.start();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The helper takes the context being attached, before any onResume can use it.
        startAdvertisingClass = new StartAdvertisingClass(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        startAdvertisingClass.startAdvertising();
    }
    @Override
    public void onStop() {
        super.onStop();
        startAdvertisingClass.stopAdvertising();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
