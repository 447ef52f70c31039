package app.lock.hidedata.cleaner.filetransfer.appintro;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.lock.hidedata.cleaner.filetransfer.MainActivity;
import app.lock.hidedata.cleaner.filetransfer.settings.NewPasswordActivity;
import app.lock.hidedata.cleaner.filetransfer.utilities.SharedPreferenceManager;

/**
 * Launcher entry. The first launch goes to the new-password screen; once a PIN is set
 * (VerifyPasswordActivity clears the first-launch flag and comes back here) it opens the home
 * screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
        if (sharedPreferenceManager.getIsFirstLaunch()) {
            startActivity(new Intent(this, NewPasswordActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
