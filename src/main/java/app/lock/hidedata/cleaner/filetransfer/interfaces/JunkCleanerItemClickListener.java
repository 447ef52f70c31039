package app.lock.hidedata.cleaner.filetransfer.interfaces;

/**
 * Told by the junk cleaner list when a group (by its position) or a single item (by its size) is
 * checked or unchecked, so the shown total can follow.
 */
public interface JunkCleanerItemClickListener {

    void parentItemClickAdd(int position);

    void parentItemClickRemove(int position);

    void childItemClickAdd(long sizeAdd);

    void childItemClickRemove(long sizeRemove);
}
