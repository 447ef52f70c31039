/*
 * Runs the home screen of the app. It shows used RAM and used data-partition storage as numbers
 * and as two rings. The optimise button runs a short timed "optimise" sequence, and six cards open
 * other screens, with interstitial ads paced by the shared App.counter. Each resume schedules a
 * check for overlay and usage-access permission, and a missing grant opens a dialog that cannot be
 * cancelled. onAttach must run first, because onCreate and the permission and RAM helpers read
 * mContext. The view fields set in onCreateView are read later by delayed runnables, click
 * listeners and onActivityResult.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;

import app.lock.hidedata.cleaner.filetransfer.AdsImplementation.AdmobAds;
import app.lock.hidedata.cleaner.filetransfer.AdsImplementation.InMobiAds;
import app.lock.hidedata.cleaner.filetransfer.App;
import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.utilities.SharedPreferenceManager;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private Context mContext;
    /**
     * Created on the main looper in onCreate. optimisePhone and onResume post their delayed "stop
     * spinning and show readings" runnables on it, so those runnables run on the UI thread where
     * they may touch views.
     */
    private Handler handler;
    /**
     * Starts true, and the first onResume sets it false. Only that first resume starts the
     * indeterminate spin, but every resume still posts the five-second stop.
     */
    private boolean firstTimeVisit = true;
    private FrameLayout frameLayout;
    private TextView textViewOptimise, textViewMemoryUsed, textViewStorageUsed;
    private CircularProgressIndicator circularProgressIndicatorInner, circularProgressIndicatorOuter;
    private SharedPreferenceManager mSharedPreferenceManager;
    /**
     * Stays null until handlePermissions builds the dialog. onResume schedules the permission
     * check only while this is null, so once the dialog exists, later resumes do not build
     * another. If both grants already hold, no dialog is built and the check repeats on each
     * resume.
     */
    private AlertDialog alertDialogPermissions;
    /**
     * drawOverOtherAppsPermission starts the overlay settings screen with this code, and
     * onActivityResult recognises the overlay result by it.
     */
    private final int DRAW_OVER_OTHER_APPS_REQUEST_CODE = 36163;
    /**
     * addUsageAccessPermission starts the usage-access settings screen with this code, and
     * onActivityResult uses it to refresh the usage-access switch.
     */
    private final int USAGE_STATS_REQUEST_CODE = 53342;
    /**
     * Assigned only inside handlePermissions when the dialog is built. onActivityResult sets their
     * checked state from the live permission checks.
     */
    private SwitchMaterial switchMaterialOverlay, switchMaterialUsageAccess;
    /**
     * Request code passed to ActivityCompat.requestPermissions by isOtherPermissionsGranted. The
     * grant result comes back through the host activity's permission callback.
     */
    private int TWO_PERMISSIONS_REQUEST_CODE = 121;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        // Needs mContext, which onAttach has already set because attachment comes before creation
        // in the fragment lifecycle.
        mSharedPreferenceManager = new SharedPreferenceManager(mContext);
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                new ViewModelProvider(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this flag, onCreateOptionsMenu is never called and the top app bar menu would
        // not be inflated for this fragment.
        setHasOptionsMenu(true);

        Window window = getActivity().getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light-status-bar flag exists only from API 23. It draws dark status icons over
            // the transparent bar, and older devices keep light icons.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        frameLayout = root.findViewById(R.id.home_frame_layout);
        // The listener added below fires after the frame has been measured, which is the first
        // point where its width is known. At this point in onCreateView it is still zero.
        ViewTreeObserver viewTreeObserver = frameLayout.getViewTreeObserver();

        circularProgressIndicatorInner = root.findViewById(R.id.home_circular_progress_inner);
        circularProgressIndicatorOuter = root.findViewById(R.id.home_circular_progress_outer);
        ImageView imageViewInner = root.findViewById(R.id.home_imageView_inner);

        textViewOptimise = root.findViewById(R.id.home_textView_optimise_click);
        textViewMemoryUsed = root.findViewById(R.id.textView_memory_used);
        textViewStorageUsed = root.findViewById(R.id.textView_storage_used);

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the sizing run once. Otherwise every layout
                // pass would reset the layout params, which asks for a new layout and calls this
                // again.
                frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int measureHeight = frameLayout.getMeasuredHeight();
                int measureWidth = frameLayout.getMeasuredWidth();

                ViewGroup.LayoutParams layoutParamsImageView = imageViewInner.getLayoutParams();
                ViewGroup.LayoutParams layoutParamsTextViewInner = textViewOptimise.getLayoutParams();
                ViewGroup.LayoutParams layoutParamsInner = circularProgressIndicatorInner.getLayoutParams();
                ViewGroup.LayoutParams layoutParamsOuter = circularProgressIndicatorOuter.getLayoutParams();

                // Sizes are fractions of the frame width: text and image about 39.4%, inner ring
                // about 44.4%, outer ring 50%. Example for width 1080: 1080 - 654.5 = 425.5 gives
                // 425, 1080 - 600 = 480, and 1080 - 540 = 540.
                int textviewInnerSize = (int) (measureWidth - (measureWidth / 1.65));
                int innerSize = (int) (measureWidth - (measureWidth / 1.8));
                int outerSize = (int) (measureWidth - (measureWidth / 2.0));

                layoutParamsTextViewInner.width = textviewInnerSize;
                layoutParamsTextViewInner.height = textviewInnerSize;

                layoutParamsImageView.width = textviewInnerSize;
                layoutParamsImageView.height = textviewInnerSize;

                layoutParamsInner.width = innerSize;
                layoutParamsInner.height = innerSize;

                layoutParamsOuter.width = outerSize;
                layoutParamsOuter.height = outerSize;

                textViewOptimise.setLayoutParams(layoutParamsTextViewInner);
                imageViewInner.setLayoutParams(layoutParamsImageView);
                circularProgressIndicatorInner.setLayoutParams(layoutParamsInner);
                circularProgressIndicatorOuter.setLayoutParams(layoutParamsOuter);
                // The indicator size is the ring's own diameter, separate from the view bounds.
                // Setting it to the same value makes each ring fill its resized view.
                circularProgressIndicatorInner.setIndicatorSize(innerSize);
                circularProgressIndicatorOuter.setIndicatorSize(outerSize);
                // The measured height appears only in this log line and takes no part in the
                // sizing, which uses width alone.
                Log.d("measureHeight", "Height and Width ::  " + measureHeight + "  " + measureWidth);
            }
        });

        // The card fields are declared further down the class. Each card gets a click listener
        // below that goes through showingAds before navigating.
        cardViewAppLock = root.findViewById(R.id.cardView_appLock);
        cardViewJunkCleaner = root.findViewById(R.id.cardView_junkCleaner);
        cardViewAppManager = root.findViewById(R.id.cardView_appManager);
        cardViewHiddenData = root.findViewById(R.id.cardView_hiddenData);
        cardViewFileTransfer = root.findViewById(R.id.cardView_fileTransfer);
        cardViewBatteryManager = root.findViewById(R.id.cardView_BatteryManager);

        textViewOptimise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //show ad on optimize phone button if loaded
                if (AdmobAds.getInstance().isLoaded()) {
                    // The dismiss listener is attached after the show call and runs optimisePhone
                    // when the ad closes. AdMob is tried before InMobi, and this button does not
                    // go through showingAds, so its taps leave App.counter unchanged.
                    AdmobAds.getInstance().showAdmobInterstitialAd(getActivity());
                    AdmobAds.getInstance().setAdmobInterstitialClosedListener(new AdmobAds.AdmobInterstitialClosedListener() {
                        @Override
                        public void onAdDismissed() {
                            optimisePhone();
                        }
                    });
                } else if (InMobiAds.getInstance().isLoaded()) {
                    // InMobi is the fallback only when no AdMob interstitial is loaded, and its
                    // own dismiss callback starts the optimise sequence.
                    InMobiAds.getInstance().showInMobiInterstitialAds();
                    InMobiAds.getInstance().setInMobiInterstitialClosedListener(new InMobiAds.InMobiInterstitialClosedListener() {
                        @Override
                        public void onAdDismissed() {
                            optimisePhone();
                        }
                    });
                } else {
                    // With no ad loaded on either network, the optimise sequence starts at once.
                    optimisePhone();
                }


            }
        });

        cardViewAppLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When an AdMob ad is shown, navigation waits for its dismiss callback; otherwise
                // it happens at once. The same pattern repeats for every card below.
                if (showingAds()) {
                    AdmobAds.getInstance().setAdmobInterstitialClosedListener(new AdmobAds.AdmobInterstitialClosedListener() {
                        @Override
                        public void onAdDismissed() {
                            // The extras pair the tapped card with a transition name, so the
                            // navigation can run a shared-element transition from that card into
                            // the destination screen.
                            FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                                .addSharedElement(cardViewAppLock, "transition_appLock_fragment")
                                .build();
                            // This form finds the controller by the activity and the nav host's
                            // id. Other cards call findNavController(v), which walks up the view
                            // tree from the tapped card, and both reach the same host.
                            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.action_nav_home_to_lockAppsFragment,null,null,extras);
                        }
                    });
                } else {
                    FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                            .addSharedElement(cardViewAppLock, "transition_appLock_fragment")
                            .build();
                    Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.action_nav_home_to_lockAppsFragment,null,null,extras);
                }

            }
        });

        cardViewJunkCleaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (showingAds()) {
                    AdmobAds.getInstance().setAdmobInterstitialClosedListener(new AdmobAds.AdmobInterstitialClosedListener() {
                        @Override
                        public void onAdDismissed() {
                            FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                                    .addSharedElement(cardViewJunkCleaner, "transition_junkCleaner_fragment")
                                    .build();
                            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.action_nav_home_to_nav_junk_cleaner, null, null, extras);
                        }
                    });
                } else {
                    FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                            .addSharedElement(cardViewJunkCleaner, "transition_junkCleaner_fragment")
                            .build();
                    Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.action_nav_home_to_nav_junk_cleaner, null, null, extras);
                }
            }
        });

        cardViewFileTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (showingAds()) {
                    AdmobAds.getInstance().setAdmobInterstitialClosedListener(new AdmobAds.AdmobInterstitialClosedListener() {
                        @Override
                        public void onAdDismissed() {
                            FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                                    .addSharedElement(cardViewFileTransfer, "transition_fileTransfer_fragment")
                                    .build();
                            // v is the tapped card, captured by the inner listener, so the lookup
                            // from the view still works when the call is deferred to the ad's
                            // dismiss callback.
                            Navigation.findNavController(v).navigate(R.id.action_nav_home_to_fileShareHomeFragment, null, null, extras);
                        }
                    });
                } else {
                    FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                            .addSharedElement(cardViewFileTransfer, "transition_fileTransfer_fragment")
                            .build();
                    Navigation.findNavController(v).navigate(R.id.action_nav_home_to_fileShareHomeFragment, null, null, extras);
                }
            }
        });

        cardViewHiddenData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (showingAds()) {
                    AdmobAds.getInstance().setAdmobInterstitialClosedListener(new AdmobAds.AdmobInterstitialClosedListener() {
                        @Override
                        public void onAdDismissed() {
                            FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                                    .addSharedElement(cardViewHiddenData, "transition_hiddenData_fragment")
                                    .build();
                            Navigation.findNavController(v).navigate(R.id.action_nav_home_to_hiddenDataFragment, null, null, extras);
                        }
                    });
                } else {
                    FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                            .addSharedElement(cardViewHiddenData, "transition_hiddenData_fragment")
                            .build();
                    Navigation.findNavController(v).navigate(R.id.action_nav_home_to_hiddenDataFragment, null, null, extras);
                }
            }
        });

        cardViewAppManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (showingAds()) {
                    AdmobAds.getInstance().setAdmobInterstitialClosedListener(new AdmobAds.AdmobInterstitialClosedListener() {
                        @Override
                        public void onAdDismissed() {
                            FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                                    .addSharedElement(cardViewAppManager, "transition_appManager_fragment")
                                    .build();
                            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.action_nav_home_to_appManagerFragment, null, null, extras);
                        }
                    });
                } else {
                    FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                            .addSharedElement(cardViewAppManager, "transition_appManager_fragment")
                            .build();
                    Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.action_nav_home_to_appManagerFragment, null, null, extras);
                }
            }
        });

        cardViewBatteryManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (showingAds()) {
                    AdmobAds.getInstance().setAdmobInterstitialClosedListener(new AdmobAds.AdmobInterstitialClosedListener() {
                        @Override
                        public void onAdDismissed() {
                            FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                                    .addSharedElement(cardViewBatteryManager, "transition_batteryManager_fragment")
                                    .build();
                            Navigation.findNavController(v).navigate(R.id.action_nav_home_to_batteryManagerFragment, null, null, extras);
                        }
                    });
                } else {
                    FragmentNavigator.Extras extras = new FragmentNavigator.Extras.Builder()
                            .addSharedElement(cardViewBatteryManager, "transition_batteryManager_fragment")
                            .build();
                    Navigation.findNavController(v).navigate(R.id.action_nav_home_to_batteryManagerFragment, null, null, extras);
                }
            }
        });

        return root;
    }

    /**
     * Paces interstitials with the global App.counter and returns true only if an AdMob ad was
     * shown. Starting from 1, taps at 1 and 2 just count up. At 3 the counter becomes 4, or 5 if
     * an AdMob ad is shown. Later taps count up to 6, and at 6 or more it resets to 1 and tries
     * InMobi.
     */
    public boolean showingAds() {
        Log.d("show_ads","counter :: "+ App.counter);
        if (App.counter >= 6) {
            Log.d("show_ads","showing InMobiAds ads"+ App.counter);
            // The reset happens before the load check, so a cycle that reaches 6 starts over at 1
            // even when no InMobi ad is ready.
            App.counter = 1;
            if (InMobiAds.getInstance().isLoaded()) {
                // The cards wait only for AdMob's dismiss callback, so they navigate at once,
                // under the InMobi ad.
                InMobiAds.getInstance().showInMobiInterstitialAds();
                // Returning false tells the card to navigate immediately instead of waiting for a
                // dismiss callback.
                return false;
            }
        } else if (App.counter == 3) {
            Log.d("show_ads","showing AdmobAds ads"+ App.counter);
            // This step happens before the load check, so with no AdMob ad loaded the counter
            // still moves past 3 and the tap navigates at once.
            App.counter += 1;
            if (AdmobAds.getInstance().isLoaded()) {
                AdmobAds.getInstance().showAdmobInterstitialAd(getActivity());
                App.counter += 1;
                // True is the card's signal to set an AdMob dismiss listener and navigate only
                // from it.
                return true;

            }
        } else {
            App.counter++;
        }
        return false;
    }

    /**
     * Runs the spin, asks the runtime for garbage collection, then after three seconds restores
     * determinate rings and shows the new readings. RAM goes on the inner ring and storage on the
     * outer ring, matching the onResume mapping.
     */
    public void optimisePhone() {
        startCircularProgressbar();
        freeMemory();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopCircularProgressbar();
                textViewOptimise.setText("Optimised");
                textViewOptimise.setVisibility(View.VISIBLE);
                // Blocks further taps only for this view. A recreated view gets a new click
                // listener in onCreateView, and setting a click listener makes a view clickable
                // again.
                textViewOptimise.setClickable(false);
                // Both percentages are read again at the end of the delay, so the displayed values
                // reflect state after the collection requests.
                textViewStorageUsed.setText(String.valueOf(getUsedStoragePercent()));
                textViewMemoryUsed.setText(String.valueOf(getUsedRamPercent()));
                circularProgressIndicatorInner.setProgress(getUsedRamPercent());
                circularProgressIndicatorOuter.setProgress(getUsedStoragePercent());

            }
        }, 3000);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds the top app bar items. This runs only because setHasOptionsMenu(true) was called in
        // onCreateView.
        inflater.inflate(R.menu.top_app_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // No items are handled here. Every selection goes to the default handling in the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Assigned in onCreateView and captured by their click listeners, which also pass each card as
     * the shared element for its transition.
     */
    private CardView cardViewAppLock, cardViewJunkCleaner, cardViewAppManager, cardViewHiddenData, cardViewFileTransfer, cardViewBatteryManager;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns used storage on the data partition as a percentage. Example: with 64 GiB total and
     * 16 GiB available, 16*100/64 = 25, so the method returns 75.
     */
    public int getUsedStoragePercent() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long availableSize = availableBlocks * blockSize;
        // The sum is done in long so the byte counts cannot overflow int. Integer division
        // truncates the free share, so the used figure rounds up: 15.5 of 64 GiB free gives 24,
        // and the method returns 76.
        int availablePercentStorage = (int) ((availableSize * 100L) / (totalBlocks * blockSize));
        return (100 - availablePercentStorage);
    }

    /**
     * Uses the same formula as the storage reading, with ActivityManager's total and available
     * memory. Example: total 4,000,000,000 and available 1,500,000,000 give 37 percent free, so 63
     * is returned.
     */
    public int getUsedRamPercent() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long totalMem = memoryInfo.totalMem;
        long availableMem = memoryInfo.availMem;
        long availablePercentage = (availableMem * 100) / totalMem;
        return (int) (100 - availablePercentage);
    }

    public void freeMemory() {
        // These calls act on this app's own heap only. They are requests the runtime may defer or
        // skip, so they give no guarantee of freed memory.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Puts both rings into indeterminate spinning. The inner ring turns counter-clockwise so the
     * two spin opposite ways, and the rings are hidden around the mode switch and then shown
     * again.
     */
    private void startCircularProgressbar() {
        // INVISIBLE rather than GONE, so the centred text keeps its space and the layout does not
        // shift while the rings spin.
        textViewOptimise.setVisibility(View.INVISIBLE);
        circularProgressIndicatorInner.setIndicatorDirection(CircularProgressIndicator.INDICATOR_DIRECTION_COUNTERCLOCKWISE);
        circularProgressIndicatorInner.setVisibility(View.GONE);
        circularProgressIndicatorOuter.setVisibility(View.GONE);
        circularProgressIndicatorInner.setIndeterminate(true);
        circularProgressIndicatorOuter.setIndeterminate(true);
        circularProgressIndicatorInner.setVisibility(View.VISIBLE);
        circularProgressIndicatorOuter.setVisibility(View.VISIBLE);

    }

    /**
     * Mirrors startCircularProgressbar, back to determinate clockwise rings. It sets no progress,
     * so callers set the RAM and storage values right after calling it.
     */
    private void stopCircularProgressbar() {
        textViewOptimise.setVisibility(View.VISIBLE);
        circularProgressIndicatorInner.setIndicatorDirection(CircularProgressIndicator.INDICATOR_DIRECTION_CLOCKWISE);
        circularProgressIndicatorInner.setVisibility(View.GONE);
        circularProgressIndicatorOuter.setVisibility(View.GONE);
        circularProgressIndicatorInner.setIndeterminate(false);
        circularProgressIndicatorOuter.setIndeterminate(false);
        circularProgressIndicatorInner.setVisibility(View.VISIBLE);
        circularProgressIndicatorOuter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (alertDialogPermissions == null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    handlePermissions();
                }
            },500);

        }
        if (firstTimeVisit) {
            startCircularProgressbar();
            firstTimeVisit = false;
        }
        // The numbers update at once on each resume, while the rings keep their old values until
        // the delayed runnable sets them.
        textViewStorageUsed.setText(String.valueOf(getUsedStoragePercent()));
        textViewMemoryUsed.setText(String.valueOf(getUsedRamPercent()));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopCircularProgressbar();
                circularProgressIndicatorInner.setProgress(getUsedRamPercent());
                circularProgressIndicatorOuter.setProgress(getUsedStoragePercent());
            }
        }, 5000);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void handlePermissions() {
        // The dialog is built only when at least one of the two grants is missing. It cannot be
        // cancelled, so it closes only through the dismiss in onActivityResult.
        if (!isUsageAccessGranted() || !canDrawOverOtherApps()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Casting the context to Activity requires the fragment to be hosted directly by an
            // activity.
            View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_permission_required, null);
            builder.setView(view);
            builder.setCancelable(false);
            alertDialogPermissions = builder.create();
            alertDialogPermissions.show();
            switchMaterialOverlay = view.findViewById(R.id.switch_pr_1);
            // setOnClickListener below makes a view clickable again, so taps on the switches do
            // reach their listeners after this call.
            switchMaterialOverlay.setClickable(false);
            // Each switch starts with the live state of its grant, so a permission already granted
            // shows as checked.
            switchMaterialOverlay.setChecked(canDrawOverOtherApps());
            switchMaterialUsageAccess = view.findViewById(R.id.switch_pr_2);
            switchMaterialUsageAccess.setClickable(false);
            switchMaterialUsageAccess.setChecked(isUsageAccessGranted());

            switchMaterialOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!canDrawOverOtherApps()) {
                        drawOverOtherAppsPermission();
                    } else {
                        // A tap toggles the switch before the listener runs. When the permission
                        // already holds, this puts the switch back to checked.
                        switchMaterialOverlay.setChecked(true);
                    }
                }
            });
            switchMaterialUsageAccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isUsageAccessGranted()) {
                        addUsageAccessPermission();
                    } else {
                        // Same correction for the usage-access switch when access is already
                        // granted.
                        switchMaterialUsageAccess.setChecked(true);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DRAW_OVER_OTHER_APPS_REQUEST_CODE) {
            switchMaterialOverlay.setChecked(canDrawOverOtherApps());
        }
        if (requestCode == USAGE_STATS_REQUEST_CODE) {
            switchMaterialUsageAccess.setChecked(isUsageAccessGranted());
        }

        if (canDrawOverOtherApps() && isUsageAccessGranted()) {
            alertDialogPermissions.dismiss();
        }
    }

    /**
     * Before API 23, the overlay permission was granted at install time, so it is reported as
     * held.
     */
    public boolean canDrawOverOtherApps() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return Settings.canDrawOverlays(mContext);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void drawOverOtherAppsPermission() {

        // The check is repeated here, so no settings screen opens on older versions or when
        // overlay is already allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
            // The package URI opens this app's own entry in the overlay settings instead of the
            // full list.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
            startActivityForResult(intent, DRAW_OVER_OTHER_APPS_REQUEST_CODE);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addUsageAccessPermission() {
        if (!isUsageAccessGranted()) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            try {
                startActivityForResult(intent, USAGE_STATS_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean isUsageAccessGranted() {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find this app's own package information also counts as not granted.
            return false;
        }
    }

    /**
     * Returns true only when all four permissions are granted. Otherwise it asks for all four
     * together and returns false at once, before the user answers.
     */
    private boolean isOtherPermissionsGranted() {
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    TWO_PERMISSIONS_REQUEST_CODE);
            return false;
        }
    }

}
