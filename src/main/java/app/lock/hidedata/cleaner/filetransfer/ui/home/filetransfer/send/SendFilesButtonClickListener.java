package app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.send;

import app.lock.hidedata.cleaner.filetransfer.ui.home.filetransfer.library.SingleItem;

import java.util.ArrayList;

/**
 * Told when Send is pressed, with the selected items.
 */
public interface SendFilesButtonClickListener {
    void onSendClick(ArrayList<SingleItem> singleItemArrayList);
}
