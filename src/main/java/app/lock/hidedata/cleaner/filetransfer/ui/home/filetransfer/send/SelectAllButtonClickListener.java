package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send;

/**
 * Told when Select All is pressed; the page shown registers itself.
 */
public interface SelectAllButtonClickListener {
    void onSelectAllClick();
}
