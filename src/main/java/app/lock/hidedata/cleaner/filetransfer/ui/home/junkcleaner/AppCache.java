package app.lock.hidedata.cleaner.filetransfer.ui.home.junkcleaner;

/**
 * One item of a junk group: an app's cache (package name, label, cache size) or a residual file
 * or empty folder (path, file name, size). An item starts checked, as its size starts counted.
 */
public class AppCache {

    private final String mPackageName;
    private final String mName;
    private final long mSize;
    private boolean mChecked = true;

    public AppCache(String packageName, String name, long size) {
        mPackageName = packageName;
        mName = name;
        mSize = size;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public String getmName() {
        return mName;
    }

    public long getmSize() {
        return mSize;
    }

    public boolean ismChecked() {
        return mChecked;
    }

    public void setmChecked(boolean checked) {
        mChecked = checked;
    }
}
