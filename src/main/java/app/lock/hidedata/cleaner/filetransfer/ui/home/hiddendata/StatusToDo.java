package app.lock.hidedata.cleaner.filetransfer.ui.home.hiddendata;

/**
 * What {@link HiddenBottomSheetFragment} does with the files it is given.
 */
public enum StatusToDo {
    HIDE,
    UNHIDE
}
