package app.lock.hidedata.cleaner.filetransfer.ui.home.junkcleaner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.lock.hidedata.cleaner.filetransfer.R;

/**
 * Shown after the junk cleaner: the phone was just cleaned, or, with argument ALREADY_CLEANED,
 * it had been cleaned less than 30 minutes before.
 */
public class JunkCleanerSuccessfulFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_junk_cleaner_successful, container, false);
        TextView textViewMessage = view.findViewById(R.id.textView_junkCleaner_successful);
        if (getArguments() != null && getArguments().getBoolean("ALREADY_CLEANED")) {
            textViewMessage.setText("Your phone is already clean");
        }
        return view;
    }
}
