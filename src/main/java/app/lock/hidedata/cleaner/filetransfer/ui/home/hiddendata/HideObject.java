package app.lock.hidedata.cleaner.filetransfer.ui.home.hiddendata;

/**
 * A file to hide or unhide: where it is now (old path) and where it goes (new path).
 * The id stays the same across the swap that unhiding does, so a hidden entry can be found again.
 */
public class HideObject {
    private final String id;
    private String oldPath;
    private String newPath;

    public HideObject(String id, String oldPath, String newPath) {
        this.id = id;
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getId() {
        return id;
    }

    public String getOldPath() {
        return oldPath;
    }

    public void setOldPath(String oldPath) {
        this.oldPath = oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }
}
