/*
 * Checks the current four-digit code before letting the user choose a new one. The keypad, clear
 * button and dot display work as on the new-password screen: digits build up in codeString and
 * setDotImagesState mirrors its length onto four dot views. onOkayClick compares a complete entry
 * with the code returned by SharedPreferenceManager. On a match it opens NewPasswordActivity and
 * finishes, and a wrong or short entry is cleared with a shake and a snackbar. The manager is
 * created in onCreate, which must run before any OK press can reach it.
 */
package app.lock.hidedata.cleaner.filetransfer.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.utilities.SharedPreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class OldPasswordActivity extends AppCompatActivity {

    /**
     * Required code length, which also equals the number of dot views, so dot indexes run from 0
     * to 3.
     */
    private static final int MAX_LENGTH = 4;

    private List<ImageView> dotList;

    /**
     * Digits entered so far; it is reset to "" after every failed attempt, so each retry starts
     * from the first dot.
     */
    private String codeString = "";

    /**
     * Source of the stored code that onOkayClick compares against.
     */
    private SharedPreferenceManager sharedPreferenceManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        transparentStatusBar();

        TextView infoTextView = findViewById(R.id.textView_password_info);
        infoTextView.setText("Enter old password");

        sharedPreferenceManager = new SharedPreferenceManager(this);

        // Dots are added in display order, so dotList index i shows digit i + 1.
        dotList = new ArrayList<>();
        dotList.add(findViewById(R.id.imageView_password_dot_1));
        dotList.add(findViewById(R.id.imageView_password_dot_2));
        dotList.add(findViewById(R.id.imageView_password_dot_3));
        dotList.add(findViewById(R.id.imageView_password_dot_4));
    }

    /**
     * Only API 21 (Lollipop) and later get the transparent, full-height layout; below that the
     * window is left as it is.
     */
    private void transparentStatusBar() {
        // draw a transparent status bar background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // lay the content out behind the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Pressing clear with an empty code changes nothing and skips the repaint.
     */
    public void onClearButton(View view) {
        if (codeString.length() > 0) {
            codeString = removeLastChar(codeString);
            setDotImagesState();
        }
    }

    /**
     * The stored code is compared only once exactly four digits are present, so a short entry
     * never reaches getUserPassword.
     */
    public void onOkayClick(View view) {
        if (codeString.length() == MAX_LENGTH) {

            if (sharedPreferenceManager.getUserPassword().equals(codeString)) {

                // The new-password screen is started without extras, because the old code is not
                // needed after it has matched.
                Intent intent = new Intent(this, NewPasswordActivity.class);
                startActivity(intent);
                // Finishing here means back from the next screen skips this check instead of
                // returning to it.
                finish();
            } else {

                // After a wrong code, the shake, the reset and the repaint leave all four dots
                // white for a fresh try.
                shakeAnimation();
                codeString = "";
                Snackbar.make(view, "Wrong password", Snackbar.LENGTH_LONG).show();
                setDotImagesState();
            }

        } else {
            shakeAnimation();
            codeString = "";
            setDotImagesState();
            Snackbar.make(view, "Enter " + MAX_LENGTH + " digit password", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * A fifth digit pushes codeString to five characters; it is cleared before setDotImagesState
     * runs, because dotList holds only four views.
     */
    public void buttonClick(View view) {

        getStringCode(view.getId());
        if (codeString.length() > MAX_LENGTH) {
            shakeAnimation();
            codeString = "";
            Snackbar.make(view, "Enter only " + MAX_LENGTH + " digit password", Snackbar.LENGTH_LONG).show();
        }

        setDotImagesState();
    }

    private void shakeAnimation() {
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.password_dot_shake_anim);
        findViewById(R.id.password_dot_linearLayout).startAnimation(shakeAnimation);
    }

    /**
     * Unrecognised view ids fall through the switch and append nothing.
     */
    private void getStringCode(int viewId) {
        switch (viewId) {
            case R.id.button_zero:
                codeString += "0";
                break;
            case R.id.button_one:
                codeString += "1";
                break;
            case R.id.button_two:
                codeString += "2";
                break;
            case R.id.button_three:
                codeString += "3";
                break;
            case R.id.button_four:
                codeString += "4";
                break;
            case R.id.button_five:
                codeString += "5";
                break;
            case R.id.button_six:
                codeString += "6";
                break;
            case R.id.button_seven:
                codeString += "7";
                break;
            case R.id.button_eight:
                codeString += "8";
                break;
            case R.id.button_nine:
                codeString += "9";
                break;
        }
    }

    /**
     * Black for positions below codeString.length(), white from there to MAX_LENGTH. For example,
     * length 3 gives three black dots and one white. The second loop does not run when the length
     * is 4.
     */
    private void setDotImagesState() {
        for (int i = 0; i < codeString.length(); i++) {
            dotList.get(i).setImageResource(R.drawable.ic_lockscreen_activity_black_dot);
        }
        if (codeString.length() < MAX_LENGTH)
            for (int i = codeString.length(); i < MAX_LENGTH; i++) {
                dotList.get(i).setImageResource(R.drawable.ic_lockscreen_activity_white_dot);
            }
    }

    /**
     * Drops the last character, so "1234" becomes "123"; null or "" is returned as given.
     */
    private String removeLastChar(String str) {
        if (str != null && str.length() != 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

}
