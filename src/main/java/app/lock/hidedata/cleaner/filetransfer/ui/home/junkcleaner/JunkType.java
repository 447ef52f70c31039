package app.lock.hidedata.cleaner.filetransfer.ui.home.junkcleaner;

import java.util.ArrayList;

/**
 * One group of the junk cleaner list (System Cache, Residual APK, Empty Folders): its title, the
 * size of all its items and the items. A group starts checked, as its size starts counted.
 */
public class JunkType {

    private final String mTitle;
    private final long mTotalCacheSize;
    private final ArrayList<AppCache> mChildren;
    private boolean mChecked = true;

    public JunkType(String title, long totalSize, ArrayList<AppCache> children) {
        mTitle = title;
        mTotalCacheSize = totalSize;
        mChildren = children;
    }

    public String getmTitle() {
        return mTitle;
    }

    public long getmTotalCacheSize() {
        return mTotalCacheSize;
    }

    public ArrayList<AppCache> getmChildren() {
        return mChildren;
    }

    public boolean ismChecked() {
        return mChecked;
    }

    public void setmChecked(boolean checked) {
        mChecked = checked;
    }
}
