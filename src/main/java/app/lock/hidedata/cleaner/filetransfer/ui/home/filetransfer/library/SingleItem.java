package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library;

/**
 * One file that can be sent: the name it is sent under and the uri it is read from.
 */
public class SingleItem {

    private String itemTitle;
    // Kept as a string; readers parse it with Uri.parse.
    private String itemUri;

    public SingleItem(String itemTitle, String itemUri) {
        this.itemTitle = itemTitle;
        this.itemUri = itemUri;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemUri() {
        return itemUri;
    }
}
