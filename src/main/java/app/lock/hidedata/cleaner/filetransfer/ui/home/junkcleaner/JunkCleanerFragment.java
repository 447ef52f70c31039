/*
 * Scans the device for junk and shows it as three groups in a list: cache per installed app,
 * .tmp/.temp/.apk files, and empty directories under shared storage. When the view is created, a
 * saved timestamp decides the path. A recent clean sends the user straight to the success screen.
 * Otherwise junkRunnable scans on a worker thread and hands results to the main thread through the
 * handler. The clear button sets the cleaning flag, starts delete threads, and runs the same scan
 * again; on that pass each scan method subtracts sizes and takes groups off the front of
 * parentList instead of adding them. The lists and byte counters are written from worker threads
 * and read in posted main-thread runnables.
 */
package app.lock.hidedata.cleaner.filetransfer.ui.home.junkcleaner;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.hidedata.cleaner.filetransfer.R;
import app.lock.hidedata.cleaner.filetransfer.interfaces.JunkCleanerItemClickListener;
import app.lock.hidedata.cleaner.filetransfer.utilities.DataCleanManager;
import app.lock.hidedata.cleaner.filetransfer.utilities.SharedPreferenceManager;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JunkCleanerFragment extends Fragment {

    /**
     * Set in onAttach; every scan, adapter and formatter call uses it as its context.
     */
    private Context mContext;
    private static final String TAG = "my.test.cacheapp";
    /**
     * Chooses the branch in every scan method: false adds sizes and groups, true subtracts sizes
     * and removes groups. It is only set, to true, by the clear button.
     */
    private boolean cleaning = false;

    private RecyclerView recyclerViewJunkParent;

    private AdapterParentJunkCleaner adapterParent;
    private TextView textViewHomeJunkTotalSize;
    private Button buttonHomeClearAllJunk;
    private TextView textViewHomeScanningCache;
    private CircularProgressIndicator circularProgressIndicatorInner;
    private CircularProgressIndicator circularProgressIndicatorOuter;

    /**
     * Group rows for the adapter, in the order the scans add them: System Cache, Residual APK,
     * Empty Folders. Listener positions index into this list.
     */
    private ArrayList<JunkType> parentList;
    /**
     * The child lists live as long as the fragment instance, not its view. The delete pass reads
     * the file paths stored in the last two.
     */
    private ArrayList<AppCache> childListAllAppCache;
    private ArrayList<AppCache> childListResidualAPKJunk;
    private ArrayList<AppCache> childListEmptyFolders;


    /**
     * Bound to the main looper so worker threads can post UI updates. onPause clears every pending
     * post through it.
     */
    private Handler handler;

    /**
     * Per-group byte sums built by the scans and stored in each JunkType.
     */
    private long appCacheTotalBytes;
    private long residualAPKTotalBytes;
    private long folderTotalBytes;
    /**
     * Grand total shown in the header. The scans change it, and the item listener moves it up or
     * down as the user ticks groups or items.
     */
    private long homeAllJunkTotalBytes;

    public static JunkCleanerFragment newInstance() {
        return new JunkCleanerFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Stores the time of the last clear, which onViewCreated reads to decide whether to scan
     * again.
     */
    SharedPreferenceManager sharedPrefJunkTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSharedElementEnterTransition(TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move));
        setSharedElementReturnTransition(TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move));

        // Lists and handler are created here, before any view exists, so the scan thread started
        // in onViewCreated always finds them.
        handler = new Handler(Looper.getMainLooper());

        parentList = new ArrayList<>();
        childListAllAppCache = new ArrayList<>();
        childListResidualAPKJunk = new ArrayList<>();
        childListEmptyFolders = new ArrayList<>();

        sharedPrefJunkTime = new SharedPreferenceManager(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_junk_cleaner, container, false);

        FrameLayout frameLayout = view.findViewById(R.id.junkCleaner_frame_layout);
        ViewTreeObserver vto = frameLayout.getViewTreeObserver();

        circularProgressIndicatorInner = view.findViewById(R.id.junkCleaner_circular_progress_inner);
        circularProgressIndicatorOuter = view.findViewById(R.id.junkCleaner_circular_progress_outer);
        ImageView imageViewInner = view.findViewById(R.id.junkCleaner_imageView_inner);

        // Sizes can only be derived after the frame has been measured, so this runs on the first
        // global layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so resizing the children, which triggers another layout, does not
                // run this again.
                frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int finalHeight = frameLayout.getMeasuredHeight();
                int finalWidth = frameLayout.getMeasuredWidth();

                ViewGroup.LayoutParams imageViewInnerParams = imageViewInner.getLayoutParams();
                ViewGroup.LayoutParams circularInnerParams = circularProgressIndicatorInner.getLayoutParams();
                ViewGroup.LayoutParams circularOuterParams = circularProgressIndicatorOuter.getLayoutParams();

                // Each size is the width minus width divided by a factor, truncated to int. For a
                // 1000 px frame: image 1000 - 645.16 = 354, inner ring 1000 - 591.72 = 408, outer
                // ring 1000 - 520.83 = 479.
                int imageWidthHeight = (int) ((finalWidth) - (finalWidth / 1.55));
                int indicatorWidthHigh = (int) ((finalWidth) - (finalWidth / 1.69));
                int indicatorOuterWidthHigh = (int) ((finalWidth) - (finalWidth / 1.92));

                //Image and indicator size adjustment
                imageViewInnerParams.width = imageWidthHeight;
                imageViewInnerParams.height = imageWidthHeight;
                circularInnerParams.width = indicatorWidthHigh;
                circularInnerParams.height = indicatorWidthHigh;
                circularOuterParams.width = indicatorOuterWidthHigh;
                circularOuterParams.height = indicatorOuterWidthHigh;

                imageViewInner.setLayoutParams(imageViewInnerParams);

                circularProgressIndicatorInner.setLayoutParams(circularInnerParams);
                circularProgressIndicatorOuter.setLayoutParams(circularOuterParams);

                // Indicator size is set as well as layout params so each ring's diameter matches
                // its new box.
                circularProgressIndicatorInner.setIndicatorSize(indicatorWidthHigh);
                circularProgressIndicatorOuter.setIndicatorSize(indicatorOuterWidthHigh);

                Log.d("measureHeight", "Height and Width :: " + " " + finalHeight + "  " + finalWidth);

            }
        });

        textViewHomeJunkTotalSize = view.findViewById(R.id.junkCleaner_totalCache_textView);
        textViewHomeScanningCache = view.findViewById(R.id.text_view_scanning_cache);
        buttonHomeClearAllJunk = view.findViewById(R.id.button_clear_all_junk);
        recyclerViewJunkParent = view.findViewById(R.id.recyclerview_junk_cleaner_parent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerViewJunkParent.setLayoutManager(layoutManager);
        recyclerViewJunkParent.setHasFixedSize(true);

        buttonHomeClearAllJunk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the scan thread starts so that pass takes the subtracting
                // branches.
                cleaning = true;

                buttonHomeClearAllJunk.setVisibility(View.INVISIBLE);
                startCircularProgressbar();

                // The rescan and the deletes in clearAllJunk run at the same time on separate
                // threads. Neither waits for the other.
                new Thread(junkRunnable).start();

                clearAllJunk();

                // After a fixed 3000 ms the result screen opens and the timestamp is saved,
                // whether or not the worker threads have finished. onPause cancels this post if it
                // has not run yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopCircularProgressbar();
                        textViewHomeJunkTotalSize.setText("0 KB");
                        // Saving the time here makes onViewCreated skip the scan on any visit
                        // within the next 30 minutes.
                        sharedPrefJunkTime.setJunkTimeStamp(System.currentTimeMillis());
                        Navigation.findNavController(v).navigate(R.id.action_nav_junk_cleaner_to_junkCleanerSuccessful);
                    }
                }, 3000);

            }
        });

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long lastTimeStamp = sharedPrefJunkTime.getJunkTimeStamp();
        long curTimeStamp = System.currentTimeMillis();
        // Elapsed milliseconds since the last clear. Example: a clean 10 minutes ago gives 600000,
        // which is not above 1800000, so the else branch runs.
        long diff = curTimeStamp - lastTimeStamp;


        // Rescan only if the last cleaning was more than 30 minutes ago
        if (diff > 30 * 60 * 1000) {

            startCircularProgressbar();
            Thread thread = new Thread(junkRunnable);
            thread.start();
        } else {
            // Skips the scan: shows 0 KB, spins for 2000 ms, then navigates with ALREADY_CLEANED
            // set to true so the success screen can tell this visit apart from a real clean.
            startCircularProgressbar();
            textViewHomeJunkTotalSize.setText("0 KB");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopCircularProgressbar();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ALREADY_CLEANED", true);
                    Navigation.findNavController(view).navigate(R.id.action_nav_junk_cleaner_to_junkCleanerSuccessful, bundle);
                }
            }, 2000);
        }
    }

    /**
     * Hides both rings, switches them to determinate and shows them again, so the mode changes
     * while they are not visible.
     */
    private void stopCircularProgressbar() {
        circularProgressIndicatorInner.setVisibility(View.GONE);
        circularProgressIndicatorOuter.setVisibility(View.GONE);
        circularProgressIndicatorInner.setIndeterminate(false);
        circularProgressIndicatorOuter.setIndeterminate(false);
        circularProgressIndicatorInner.setVisibility(View.VISIBLE);
        circularProgressIndicatorOuter.setVisibility(View.VISIBLE);
    }

    /**
     * Same hide, switch and show sequence, but into indeterminate spinning. It is used at the
     * start of each scan and each clear.
     */
    private void startCircularProgressbar() {
        circularProgressIndicatorInner.setVisibility(View.GONE);
        circularProgressIndicatorOuter.setVisibility(View.GONE);
        circularProgressIndicatorInner.setIndeterminate(true);
        circularProgressIndicatorOuter.setIndeterminate(true);
        circularProgressIndicatorInner.setVisibility(View.VISIBLE);
        circularProgressIndicatorOuter.setVisibility(View.VISIBLE);
    }

    /**
     * Runs off the main thread. API 26 and above read cache sizes from StorageStatsManager; older
     * releases use one package context per app. The file walk always follows.
     */
    Runnable junkRunnable = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getAllAppCacheSize();
            } else {
                getAppCacheSize();
            }
            getAllJunkFiles();

            // The adapter is built on the main thread only after all three groups are in
            // parentList. This is the adapter that gets the click listener.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapterParent = new AdapterParentJunkCleaner(mContext, parentList);
                    adapterParent.setOnParentClickListener(junkCleanerItemClickListener);
                    recyclerViewJunkParent.setAdapter(adapterParent);

                    textViewHomeScanningCache.setText("Scanning Completed...");
                    buttonHomeClearAllJunk.setVisibility(View.VISIBLE);

                    // During a clear, the spinner is left running; the 3000 ms task started by the
                    // button stops it.
                    if (!cleaning)
                        stopCircularProgressbar();
                }
            });
        }
    };

    /**
     * Keeps the header total in step with selection. Parent calls add or subtract a whole group's
     * stored total; child calls pass one item's size in bytes.
     */
    private JunkCleanerItemClickListener junkCleanerItemClickListener = new JunkCleanerItemClickListener() {
        @Override
        public void parentItemClickAdd(int position) {

            // position is an index into parentList, so it only matches while the adapter shows
            // this same list.
            JunkType junkType = parentList.get(position);
            long junkTotalSizeBytes = junkType.getmTotalCacheSize();
            homeAllJunkTotalBytes = homeAllJunkTotalBytes + junkTotalSizeBytes;
            textViewHomeJunkTotalSize.setText(Formatter.formatFileSize(mContext, homeAllJunkTotalBytes));
        }

        @Override
        public void parentItemClickRemove(int position) {

            JunkType junkType = parentList.get(position);
            long junkTotalSizeBytes = junkType.getmTotalCacheSize();
            homeAllJunkTotalBytes = homeAllJunkTotalBytes - junkTotalSizeBytes;
            textViewHomeJunkTotalSize.setText(Formatter.formatFileSize(mContext, homeAllJunkTotalBytes));
        }

        @Override
        public void childItemClickAdd(long sizeAdd) {
            homeAllJunkTotalBytes = homeAllJunkTotalBytes + sizeAdd;
            textViewHomeJunkTotalSize.setText(Formatter.formatFileSize(mContext, homeAllJunkTotalBytes));
        }

        @Override
        public void childItemClickRemove(long sizeRemove) {
            homeAllJunkTotalBytes = homeAllJunkTotalBytes - sizeRemove;
            textViewHomeJunkTotalSize.setText(Formatter.formatFileSize(mContext, homeAllJunkTotalBytes));
        }
    };

    /**
     * Deletes on its own thread. It uses the paths collected by the last scan, because AppCache's
     * package-name field holds a file path for these two groups.
     */
    private void clearAllJunk() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // clearAppCache starts yet another thread, so app caches are cleared at the same
                // time as the file deletes below.
                clearAppCache();

                for (AppCache appCache : childListResidualAPKJunk) {
                    String filename = appCache.getmPackageName();
                    File resAPKFile = new File(filename);
                    // The exists check skips entries already gone. The result of delete is not
                    // checked, so a file that cannot be removed stays with no signal.
                    if (resAPKFile.exists()) {
                        resAPKFile.delete();
                    }
                }

                for (AppCache appCache : childListEmptyFolders) {
                    String filename = appCache.getmPackageName();
                    File emptyFolder = new File(filename);
                    // File.delete removes a directory only when it is empty, so a folder that
                    // gained content since the scan is left in place.
                    if (emptyFolder.exists()) {
                        emptyFolder.delete();
                    }
                }
            }
        }).start();

    }

    /**
     * Path below API 26. Packages whose context cannot be created are skipped. While cleaning,
     * sizes are subtracted, no child entries are added and the System Cache group is removed.
     */
    private void getAppCacheSize() {
        appCacheTotalBytes = 0;
        final PackageManager pm = mContext.getPackageManager();
        final List<PackageInfo> packages = pm.getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {
            try {
                // A context for the other app is what DataCleanManager.getTotalCacheSize measures.
                // A NameNotFoundException for one package skips only that package.
                Context otherAppsContext = mContext.createPackageContext(packageInfo.packageName, 0);
                Log.d("ChildListAllApp", "AppName  : " + packageInfo.packageName + " ||  " + otherAppsContext);
                final long cacheSizeBytes = DataCleanManager.getTotalCacheSize(otherAppsContext);

                final String labelName = packageInfo.applicationInfo.loadLabel(pm).toString();
                final String packName = packageInfo.packageName;
                if (cleaning) {
                    appCacheTotalBytes -= cacheSizeBytes;
                    homeAllJunkTotalBytes -= cacheSizeBytes;
                } else {
                    appCacheTotalBytes += cacheSizeBytes;
                    homeAllJunkTotalBytes += cacheSizeBytes;
                    childListAllAppCache.add(new AppCache(packName, labelName, cacheSizeBytes));
                }

                // Posted per package so the header and the scanning label update as the loop runs,
                // not only at the end.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        textViewHomeJunkTotalSize.setText(DataCleanManager.getFormatSize(homeAllJunkTotalBytes));
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        textViewHomeScanningCache.setText("Scanning:  " + packName);
                    }
                });
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On a clear, the first group in parentList is removed instead of a new System Cache group
        // being added.
        if (!cleaning)
            parentList.add(new JunkType("System Cache", appCacheTotalBytes, childListAllAppCache));
        else
            parentList.remove(0);
        Log.d("listsize", "parentList Size::  " + parentList.size());

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void getAllAppCacheSize() {
        appCacheTotalBytes = 0;
        // Cache bytes per app UID on that app's storage volume come from the system service here,
        // without opening each app's context.
        StorageStatsManager storageStatsManager = (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);

        final PackageManager pm = mContext.getPackageManager();
        final List<PackageInfo> packages = pm.getInstalledPackages(0);

        for (PackageInfo packageInfo : packages) {
            int uid = packageInfo.applicationInfo.uid;
            UUID uuid = packageInfo.applicationInfo.storageUuid;
            try {
                // An IOException from the query skips only this package. Only the cache figure
                // goes into the totals; app and data sizes are just logged.
                StorageStats storageStats = storageStatsManager.queryStatsForUid(uuid, uid);
                long appSize = storageStats.getAppBytes();
                long dataSize = storageStats.getDataBytes();
                long cacheSize = storageStats.getCacheBytes();

                String appSizeStr = Formatter.formatFileSize(mContext, appSize);
                String dataSizeStr = Formatter.formatFileSize(mContext, dataSize);
                String cacheSizeStr = Formatter.formatFileSize(mContext, cacheSize);
                final String labelName = packageInfo.applicationInfo.loadLabel(pm).toString();
                // While cleaning, cache is subtracted only while the total is above 100000.
                // Example: total 150000 and cache 60000 give 90000; the next package sees 90000,
                // so the total is set to 0 and appCacheTotalBytes is left as it is.
                if (cleaning) {
                    if (homeAllJunkTotalBytes > 100000) {
                        homeAllJunkTotalBytes -= cacheSize;
                        appCacheTotalBytes -= cacheSize;
                    } else {
                        homeAllJunkTotalBytes = 0;
                    }
                } else {
                    homeAllJunkTotalBytes += cacheSize;
                    appCacheTotalBytes += cacheSize;
                }

                final String packName = packageInfo.packageName;

                // Added on both branches, so a clear pass appends every package to the child list
                // again.
                childListAllAppCache.add(new AppCache(packName, labelName, cacheSize));
                Log.d("ChildListAllApp", "AppName  : " + labelName + packageInfo.packageName + " : " + childListAllAppCache.size());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        textViewHomeJunkTotalSize.setText(Formatter.formatFileSize(mContext, homeAllJunkTotalBytes));
                        textViewHomeScanningCache.setText("Scanning:  " + packName);
                    }
                });

                Log.d("MyCache", "AppName  : " + labelName);
                Log.d("MyCache", "appSize: " + appSizeStr);
                Log.d("MyCache", "dataSize: " + dataSizeStr);
                Log.d("MyCache", "cacheSize: " + cacheSizeStr);
                Log.d("MyCache", "=============================================== ");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (cleaning) {
            parentList.remove(0);
        } else {
            parentList.add(new JunkType("System Cache", appCacheTotalBytes, childListAllAppCache));
            Log.d("listsize", "parentList Size::  " + parentList.size());
        }
        // Shows the parent list with an adapter that has no click listener. junkRunnable posts
        // later and replaces it with a listened-to adapter once the file groups are added.
        handler.post(new Runnable() {
            @Override
            public void run() {
                textViewHomeScanningCache.setText("Scanning Completed...");
                adapterParent = new AdapterParentJunkCleaner(mContext, parentList);
                recyclerViewJunkParent.setAdapter(adapterParent);
            }
        });

    }

    public void getAllJunkFiles() {

        // The walk starts at sdcard under the parent of the system root directory. Both recursive
        // walks start from here.
        File storageSdcard = new File(Environment.getRootDirectory().getParentFile(), "/sdcard");

        // Both walks share one try, so an exception from the APK walk also skips the empty-folder
        // walk.
        try {
            getAllAPKFiles(storageSdcard);
            getAllEmptyFolders(storageSdcard);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // During a clear, the first two entries are removed. Otherwise the two file groups are
        // added after System Cache, at positions 1 and 2.
        if (cleaning) {
            parentList.remove(0);
            parentList.remove(0);
        } else {
            parentList.add(new JunkType("Residual APK", residualAPKTotalBytes, childListResidualAPKJunk));
            parentList.add(new JunkType("Empty Folders", folderTotalBytes, childListEmptyFolders));
        }
    }

    /**
     * Get and build List all  the residual APK and temp Files
     *
     * @param directory
     * @throws Exception
     */
    public void getAllAPKFiles(final File directory) throws Exception {
        // A missing path ends this branch of the recursion quietly. listFiles returning null, as
        // for an unreadable directory, does the same.
        if (directory == null || !directory.exists()) {
            return;
        }

        if (directory.isDirectory()) {
            final File[] files = directory.listFiles();
            if (files == null) {
                return;
            }
            for (final File file : files) {
                getAllAPKFiles(file);
            }
        } else if (directory.isFile()) {
            final String fileName = directory.getName();
            // The suffix check is case-sensitive: "setup.apk" matches, while "Setup.APK" and
            // "cache.TMP" do not.
            if (fileName.endsWith(".tmp") || fileName.endsWith(".temp") || fileName.endsWith(".apk")) {
                long apkLength = directory.length();
                // While cleaning, sizes are subtracted only while the grand total is positive.
                // Example: total 500 and a 2000-byte file give -1500, and later files then change
                // nothing.
                if (cleaning) {
                    if (homeAllJunkTotalBytes > 0) {
                        residualAPKTotalBytes -= apkLength;
                        homeAllJunkTotalBytes -= apkLength;
                    }
                } else {
                    residualAPKTotalBytes += apkLength;
                    homeAllJunkTotalBytes += apkLength;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        textViewHomeJunkTotalSize.setText(DataCleanManager.getFormatSize(homeAllJunkTotalBytes));
                    }
                });
                // The full path is stored in the package-name slot; clearAllJunk reads it back
                // from there to delete the file. This is added on both branches.
                childListResidualAPKJunk.add(new AppCache(directory.getPath(), fileName, apkLength));
            }

        }
    }

    /**
     * Get and build list for all Empty Folders
     *
     * @param directory
     */
    public void getAllEmptyFolders(final File directory) {
        // Plain files and missing paths stop the recursion here, so only directories are ever
        // counted.
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            return;
        }

        final File[] files = directory.listFiles();
        if (files == null) {
            return;
        }

        // Only directories with no entries at all count. For a/b with b empty, a has one entry and
        // is walked into, so b is counted and a is not.
        if (files.length == 0) {
            long folderFileSize = directory.length();
            if (cleaning) {
                if (homeAllJunkTotalBytes > 0) {
                    folderTotalBytes -= folderFileSize;
                    homeAllJunkTotalBytes -= folderFileSize;
                }
            } else {
                folderTotalBytes += folderFileSize;
                homeAllJunkTotalBytes += folderFileSize;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    textViewHomeJunkTotalSize.setText(DataCleanManager.getFormatSize(homeAllJunkTotalBytes));
                }
            });
            // As with APK files, the path goes in the package-name slot for the delete pass, and
            // an entry is added whether or not a clear is running.
            childListEmptyFolders.add(new AppCache(directory.getPath(), directory.getName(), folderFileSize));
        } else {
            for (File file : files) {
                getAllEmptyFolders(file);
            }
        }

    }

    private void clearAppCache() {
        // Clearing runs on its own thread. The single try wraps the whole loop, so an exception
        // for any package, such as a missing one, stops clearing for all packages after it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PackageManager pm = mContext.getPackageManager();
                    final List<PackageInfo> packages = pm.getInstalledPackages(0);

                    int packageCount = packages.size();
                    for (int i = 0; i < packageCount; i++) {
                        PackageInfo packageInfo = packages.get(i);
                        Context otherAppsContext = mContext.createPackageContext(packageInfo.packageName, 0);
                        Log.d("deleted", "Going to delete cache for :: " + packageInfo.packageName);
                        // Clearing is delegated per package context to DataCleanManager, in the
                        // order getInstalledPackages returned.
                        DataCleanManager.clearAllCache(otherAppsContext);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("LifecycleJunk", "onPause");
        if (handler != null) {
            // A null token removes every pending runnable, including the delayed navigation and
            // the pending scan updates. Worker threads keep running and may post again afterwards.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * onStop, onDestroyView and onDestroy only log the lifecycle step. None of them stops the
     * worker threads or clears the view fields they touch.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i("LifecycleJunk", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("LifecycleJunk", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LifecycleJunk", "onDestroy");
    }
}
