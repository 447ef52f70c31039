/*
 * Draws a full-screen PIN pad over whatever is in front when the service is created, and removes
 * it once the user types the stored four-digit password. onCreate checks overlay permission on API
 * 23+, then calls openLockWindow before initiateViews, because the views are looked up inside the
 * overlay that openLockWindow inflates. Without the permission, it opens MainActivity and shows no
 * overlay. Each digit tap appends to codeString. At four digits, onClick compares the code,
 * dismissing the overlay on a match or shaking and resetting otherwise, and setDotImagesState
 * repaints the dots. Back, home and recent-apps remove the overlay, stop the service and open the
 * home screen.
 */
package app.lock.hidedata.cleaner.filetransfer.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.hidedata.cleaner.filetransfer.MainActivity;
import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.utilities.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class PinLockScreenService extends Service implements View.OnClickListener {

    private SharedPreferenceManager sharedPreferenceManager;

    /**
     * Number of digits in a code. It is also the number of dots in dotList and the upper bound for
     * the indexes setDotImagesState touches.
     */
    private static final int MAX_LENGTH = 4;

    private ViewGroup viewGroupWindowOverlay;
    private FrameLayout wrapper;
    private LinearLayout passwordDotLinearLayout;

    private WindowManager windowManager;

    /**
     * Digits typed so far. Its length stays between 0 and MAX_LENGTH, because onClick checks it at
     * four and a wrong code resets it to empty.
     */
    private String codeString = "";
    private List<ImageView> dotList;

    private String packageName;

    private TextView buttonOne;
    private TextView buttonTwo;
    private TextView buttonThree;
    private TextView buttonFour;
    private TextView buttonFive;
    private TextView buttonSix;
    private TextView buttonSeven;
    private TextView buttonEight;
    private TextView buttonNine;
    private TextView buttonZero;
    private ImageButton buttonOkay;
    private ImageButton buttonClear;

    public PinLockScreenService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so this service is only used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("lock_service", "    ::::::::::    PIN_LOCK_SERVICE Called");

        sharedPreferenceManager = new SharedPreferenceManager(this);

        // Any exception while building the overlay is printed and swallowed, which leaves the
        // service running with no window.
        try {
            // check if the application has permission to draw over other apps
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getApplicationContext())) {
                    openLockWindow();
                    initiateViews();
                } else {
                    // Restart MainActivity so user can give permission from that...
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // NEW_TASK is needed because the activity is started from a service context,
                    // not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                }
            } else {
                openLockWindow();
                initiateViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("lock_service", "    ::::::::::    destroy Called");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only records and logs the package name. START_NOT_STICKY means the system does not
        // recreate the service after killing it. A second startService while the service is alive
        // reaches only this method, not onCreate, so no second overlay is added.
        packageName = intent.getStringExtra("PACKAGE_NAME");
        Log.v("MyLogLockINSIDELOCK", "PinLockService onStartCommand  : " + packageName);
        return Service.START_NOT_STICKY;
    }

    /**
     * Must run after openLockWindow, since viewGroupWindowOverlay is null until then and every
     * lookup here would fail.
     */
    public void initiateViews() {
        // Password Layout View
        passwordDotLinearLayout = viewGroupWindowOverlay.findViewById(R.id.password_dot_linearLayout);

        // Password Dot views
        dotList = new ArrayList<>();
        // List order is dot order: index i shows whether digit i+1 has been typed.
        dotList.add(viewGroupWindowOverlay.findViewById(R.id.imageView_password_dot_1));
        dotList.add(viewGroupWindowOverlay.findViewById(R.id.imageView_password_dot_2));
        dotList.add(viewGroupWindowOverlay.findViewById(R.id.imageView_password_dot_3));
        dotList.add(viewGroupWindowOverlay.findViewById(R.id.imageView_password_dot_4));

        // Tap-Screen View Objects
        buttonOne = viewGroupWindowOverlay.findViewById(R.id.button_one);
        buttonTwo = viewGroupWindowOverlay.findViewById(R.id.button_two);
        buttonThree = viewGroupWindowOverlay.findViewById(R.id.button_three);
        buttonFour = viewGroupWindowOverlay.findViewById(R.id.button_four);
        buttonFive = viewGroupWindowOverlay.findViewById(R.id.button_five);
        buttonSix = viewGroupWindowOverlay.findViewById(R.id.button_six);
        buttonSeven = viewGroupWindowOverlay.findViewById(R.id.button_seven);
        buttonEight = viewGroupWindowOverlay.findViewById(R.id.button_eight);
        buttonNine = viewGroupWindowOverlay.findViewById(R.id.button_nine);
        buttonZero = viewGroupWindowOverlay.findViewById(R.id.button_zero);
        buttonOkay = viewGroupWindowOverlay.findViewById(R.id.button_okay);
        buttonClear = viewGroupWindowOverlay.findViewById(R.id.button_clear);

        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        buttonFour.setOnClickListener(this);
        buttonFive.setOnClickListener(this);
        buttonSix.setOnClickListener(this);
        buttonSeven.setOnClickListener(this);
        buttonEight.setOnClickListener(this);
        buttonNine.setOnClickListener(this);
        buttonZero.setOnClickListener(this);
        // The Okay button is hidden and gets no listener; the code is checked automatically when
        // the fourth digit arrives.
        buttonOkay.setVisibility(View.INVISIBLE);
        buttonClear.setOnClickListener(this);
    }

    public void openLockWindow() {
        int LAYOUT_FLAG;
        // Overlay windows must use TYPE_APPLICATION_OVERLAY on Android O and later, while older
        // versions take TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // The window fills the screen. FLAG_NOT_FOCUSABLE is not set, so the overlay can take
        // focus and receive key events, which the wrapper's Back handling depends on.
        final WindowManager.LayoutParams LAYOUT_PARAMS = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // The FrameLayout subclass is the root of the overlay, so key events and system-dialog
        // closes reaching the window pass through these overrides.
        wrapper = new FrameLayout(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Teardown order: the view is removed, references are cleared, the service
                    // stops, and then the home screen opens, so the locked app is not left showing
                    // in front without the overlay.
                    windowManager.removeView(viewGroupWindowOverlay);
                    windowManager = null;
                    viewGroupWindowOverlay = null;
                    stopSelf();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    return true;
                }

                return super.dispatchKeyEvent(event);
            }

            @Override
            public void onCloseSystemDialogs(String reason) {
                // Home and recent-apps get identical handling; any other reason string is ignored
                // and the overlay stays up.
                if (reason.equals("homekey")) {
                    windowManager.removeView(viewGroupWindowOverlay);
                    windowManager = null;
                    viewGroupWindowOverlay = null;
                    stopSelf();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
                if (reason.equals("recentapps")) {
                    windowManager.removeView(viewGroupWindowOverlay);
                    windowManager = null;
                    viewGroupWindowOverlay = null;
                    stopSelf();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
            }
        };

        // With wrapper passed as root, inflate attaches the layout to it and returns the wrapper
        // itself. So the view added to the window is the subclass above, and its overrides apply.
        viewGroupWindowOverlay = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_lock_screen, wrapper);

        windowManager.addView(viewGroupWindowOverlay, LAYOUT_PARAMS);
    }

    @Override
    public void onClick(View view) {
        getStringCode(view.getId());
        // Example: taps 1, 2, 3 leave "123", so nothing is checked; a fourth tap on 4 gives
        // "1234", which is then compared with the stored password.
        if (codeString.length() == MAX_LENGTH) {
            if (codeString.equals(sharedPreferenceManager.getUserPassword())) {
                // A match removes the overlay and stops the service. codeString is not cleared,
                // because this instance is finished.
                windowManager.removeView(viewGroupWindowOverlay);
                windowManager = null;
                viewGroupWindowOverlay = null;
                stopSelf();
            } else {
                shakeAnimation();
                // After the reset, the setDotImagesState call below paints all four dots white.
                codeString = "";
            }
        }
        // Runs after every tap, including Clear, so the dots always match codeString's length.
        setDotImagesState();
    }

    private void shakeAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.password_dot_shake_anim);
        passwordDotLinearLayout.startAnimation(animation);
        Toast.makeText(this, "Wrong Password", Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps a view id to a digit appended to codeString. Ids not listed, such as the hidden Okay
     * button, leave it unchanged.
     */
    private void getStringCode(int id) {
        switch (id) {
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
            case R.id.button_zero:
                codeString += "0";
                break;
            case R.id.button_clear:
                // Clear on an empty code does nothing; otherwise it drops the last digit.
                if (this.codeString.length() > 0) {
                    this.codeString = removeLastChar(this.codeString);
                    setDotImagesState();
                }
                break;
        }
    }

    /**
     * Example: with two digits typed, dots 0 and 1 turn black and dots 2 and 3 turn white.
     */
    private void setDotImagesState() {
        for (int i = 0; i < this.codeString.length(); i++) {
            this.dotList.get(i).setImageResource(R.drawable.ic_lockscreen_activity_black_dot);
        }

        if (this.codeString.length() < MAX_LENGTH) {
            for (int i = this.codeString.length(); i < MAX_LENGTH; i++) {
                this.dotList.get(i).setImageResource(R.drawable.ic_lockscreen_activity_white_dot);
            }
        }
    }

    /**
     * A null or empty string is returned as is; "12" becomes "1".
     */
    private String removeLastChar(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return str.substring(0, str.length() - 1);
    }
}
