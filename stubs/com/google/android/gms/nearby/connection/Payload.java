// In-process stand-in for Google Nearby Connections (not served by any registry): only the members the app uses.
package com.google.android.gms.nearby.connection;

import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.util.Random;

/**
 * Data sent to a connected endpoint: a byte array or a file. The receiver gets a payload with the
 * same id; a received file lies in the receiver's cache dir.
 */
public final class Payload {

    private static final Random ID_SOURCE = new Random();

    private final long id;
    private final int type;
    private final byte[] bytes;
    private final File file;

    Payload(long id, int type, byte[] bytes, File file) {
        this.id = id;
        this.type = type;
        this.bytes = bytes;
        this.file = file;
    }

    public static Payload fromBytes(byte[] bytes) {
        return new Payload(ID_SOURCE.nextLong(), Type.BYTES, bytes, null);
    }

    public static Payload fromFile(ParcelFileDescriptor pfd) {
        return new Payload(ID_SOURCE.nextLong(), Type.FILE, null, new File(null, pfd, pfd.getStatSize()));
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public byte[] asBytes() {
        return bytes;
    }

    public File asFile() {
        return file;
    }

    /** Payload kinds, values as the real API. */
    public @interface Type {
        int BYTES = 1;
        int FILE = 2;
    }

    /** The file of a file payload. */
    public static class File {

        private final java.io.File javaFile;
        private ParcelFileDescriptor pfd;
        private final long size;

        File(java.io.File javaFile, ParcelFileDescriptor pfd, long size) {
            this.javaFile = javaFile;
            this.pfd = pfd;
            this.size = size;
        }

        /** The received file; null on the sending side. */
        public java.io.File asJavaFile() {
            return javaFile;
        }

        public ParcelFileDescriptor asParcelFileDescriptor() {
            if (pfd == null) {
                try {
                    pfd = ParcelFileDescriptor.open(javaFile, ParcelFileDescriptor.MODE_READ_ONLY);
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
            return pfd;
        }

        public long getSize() {
            return size;
        }
    }
}
