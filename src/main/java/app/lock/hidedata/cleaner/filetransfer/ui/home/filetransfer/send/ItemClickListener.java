package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send;

import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.SingleItem;

/**
 * Told when an item on the file choice screen is selected or deselected.
 */
public interface ItemClickListener {
    void onItemClickAdd(SingleItem singleItem);

    void onItemClickDelete(SingleItem singleItem);
}
