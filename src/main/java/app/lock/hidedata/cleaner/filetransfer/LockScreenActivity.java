/*
 * Shows the PIN pad as a system overlay window, TYPE_APPLICATION_OVERLAY or TYPE_PHONE before API
 * 26, instead of as activity content. It launches the PACKAGE_NAME package once the four entered
 * digits match the stored password. onCreate reads the extra, calls openLockWindow to inflate and
 * attach the overlay, and only then looks up the dot views inside it, because those lookups need
 * mView. buttonClick appends a digit through getStringCode, checks the code once four digits are
 * in, and redraws the dots. Back, home and recent-apps each remove the overlay and send the user
 * to the home screen.
 */
package app.lock.hidedata.cleaner.filetransfer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.lock.hidedata.cleaner.filetransfer.utilities.SharedPreferenceManager;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a four-digit PIN pad as an overlay window. A matching PIN launches packageName, the
 * PACKAGE_NAME extra of the starting intent.
 */
public class LockScreenActivity extends AppCompatActivity {

    private LinearLayout passwordDotLinearLayout;
    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * Serves both as the PIN length and as the number of dot views. dotList holds exactly four
     * entries, so a larger value would index past its end.
     */
    private static final int MAX_LENGTH = 4;

    /**
     * Digits typed so far. buttonClick resets it to empty after a mismatch.
     */
    private String codeString = "", packageName;

    private List<ImageView> dotList;

    private WindowManager wm;
    /**
     * Because inflate is given myview as its root, it attaches the layout to myview and returns
     * myview itself. So mView is the key-intercepting frame added to the window manager, and it is
     * nulled together with wm once the overlay is removed.
     */
    private ViewGroup mView;
    private FrameLayout myview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceManager = new SharedPreferenceManager(this);
        packageName = getIntent().getStringExtra("PACKAGE_NAME");
        openLockWindow();
        passwordDotLinearLayout = mView.findViewById(R.id.password_dot_linearLayout);
        dotList = Arrays.asList(mView.findViewById(R.id.imageView_password_dot_1), mView.findViewById(R.id.imageView_password_dot_2),
                mView.findViewById(R.id.imageView_password_dot_3), mView.findViewById(R.id.imageView_password_dot_4));
    }

    @SuppressLint("WrongConstant")
    public void openLockWindow() {
        WindowManager.LayoutParams localLayoutParams;
        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full-screen translucent window. FLAG_NOT_TOUCH_MODAL lets touches outside it reach the
        // windows behind, and FLAG_WATCH_OUTSIDE_TOUCH reports those touches as ACTION_OUTSIDE.
        localLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        // The application context's window manager adds a window that is not tied to this
        // activity's own window.
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The overlay is not part of the activity's window, so key and system-dialog events reach
        // it only through this FrameLayout subclass.
        myview = new FrameLayout(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    wm.removeView(mView);
                    wm = null;
                    mView = null;

                    // Close the overlay and go to the home screen
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    // Returning true consumes the back key, so nothing else handles it after the
                    // overlay is gone.
                    return true;
                }

                return super.dispatchKeyEvent(event);
            }

            @Override
            public void onCloseSystemDialogs(String reason) {
                // Only the "homekey" and "recentapps" reasons tear down the overlay; any other
                // reason leaves it in place.
                if (reason.equals("homekey")) {
                    //homebutton key
                    wm.removeView(mView);
                    wm = null;
                    mView = null;

                    // Close the overlay and go to the home screen
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                }
                if (reason.equals("recentapps")) {
                    //recent apps button key
                    wm.removeView(mView);
                    wm = null;
                    mView = null;

                    // Close the overlay and go to the home screen
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
        };


        mView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_lock_screen, myview);
        wm.addView(mView, localLayoutParams);
    }

    /**
     * Worked case: with "123" entered, pressing four gives "1234", which reaches MAX_LENGTH and is
     * compared with the stored password. A match removes the overlay, launches the target and
     * calls finishAffinity. A mismatch shakes the dots and clears the code, so the redraw turns
     * all four dots white. Views that are not digit buttons leave the code unchanged but still
     * trigger a redraw.
     */
    public void buttonClick(View view) {

        int viewId = view.getId();

        getStringCode(viewId);

        if (codeString.length() == MAX_LENGTH) {
            String password = sharedPreferenceManager.getUserPassword();

            if (codeString.equals(password)) {

                // The overlay is removed before the launch so it does not stay on top of the
                // unlocked app.
                wm.removeView(mView);
                wm = null;
                mView = null;

                startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
                finishAffinity();

            } else {
                shakeAnimation();
                codeString = "";
            }
        }

        setDotImagesState();
    }

    private void shakeAnimation() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.password_dot_shake_anim);
        passwordDotLinearLayout.startAnimation(shake);

        Toast.makeText(this, "Wrong Password", Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps each digit button id to its digit; any other id matches no case and changes nothing.
     * Because a fourth digit always ends in a match or a reset, the code never grows past four
     * characters.
     */
    private void getStringCode(int viewId) {

        switch (viewId) {
            case R.id.button_one:
                codeString = codeString + "1";
                break;
            case R.id.button_two:
                codeString = codeString + "2";
                break;
            case R.id.button_three:
                codeString = codeString + "3";
                break;
            case R.id.button_four:
                codeString = codeString + "4";
                break;
            case R.id.button_five:
                codeString = codeString + "5";
                break;
            case R.id.button_six:
                codeString = codeString + "6";
                break;
            case R.id.button_seven:
                codeString = codeString + "7";
                break;
            case R.id.button_eight:
                codeString = codeString + "8";
                break;
            case R.id.button_nine:
                codeString = codeString + "9";
                break;
            case R.id.button_zero:
                codeString = codeString + "0";
                break;
        }
    }

    /**
     * Entered positions get black dots and the rest white, for example two digits turn dots 0 and
     * 1 black and dots 2 and 3 white.
     */
    private void setDotImagesState() {
        for (int i = 0; i < codeString.length(); i++) {
            dotList.get(i).setImageResource(R.drawable.ic_lockscreen_activity_black_dot);
        }

        if (codeString.length() < MAX_LENGTH) {
            for (int i = codeString.length(); i < MAX_LENGTH; i++) {
                dotList.get(i).setImageResource(R.drawable.ic_lockscreen_activity_white_dot);
            }
        }

    }

    private String removeLastChar(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return str.substring(0, str.length() - 1);
    }

}
