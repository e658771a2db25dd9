package storage;

import android.os.Environment;
import android.os.StatFs;

/**
 * The shared external storage: whether it is emulated on the data partition, and its free bytes.
 */
public class ExternalStorage {
    public static boolean isEmulated() {
        return Environment.isExternalStorageEmulated();
    }

    public static long availableSize() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
