/*
 * Measures the combined cache, code and data size of a list of packages, one at a time, and
 * reports a name-to-size map. start resets the index and calls queryNext, which posts the next
 * name to a handler on the main looper. The handler requests that package's stats, and the
 * observer's completion records the size and calls queryNext again. Once the list is used up, a
 * final message delivers the map to the callback.
 */
package com.caldazo.avengers.helper;

import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.utils.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageSizeLoader {
    /**
     * start does not clear this map, so sizes from an earlier run stay in the map passed to the
     * callback.
     */
    private Map<String, Long> sizes = new HashMap<>();
    private int currentIndex = 0;
    private List<String> packageNames;
    private boolean cancelled = false;
    private PackageSizeCallback callback;
    private SizeHandler handler = new SizeHandler(Looper.getMainLooper());

    public interface PackageSizeCallback {
        public void onResult(Map<String, Long> sizes);
    }

    // Packages are queried one after another: 1000 asks for the next package, 1001 reports that all are done.
    private void queryNext() {
        // An empty list goes straight to the done message, so the callback still fires with the
        // map.
        if (currentIndex < packageNames.size()) {
            Message message = handler.obtainMessage(1000);
            message.obj = packageNames.get(currentIndex);
            handler.sendMessage(message);
            currentIndex++;
        } else {
            Message message = handler.obtainMessage(1001);
            handler.sendMessage(message);
        }
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void start(List<String> packageNames, PackageSizeCallback callback) {
        currentIndex = 0;
        this.packageNames = packageNames;
        this.callback = callback;
        this.cancelled = false;
        queryNext();
    }

    private class SizeHandler extends Handler {
        SizeHandler(Looper looper) {
            super(looper);
        }

        private void querySize(String packageName) {
            AppUtils.getPackageSize(BaseApplication.getInstance(), packageName, new SizeObserver(packageName));
        }

        @Override
        public void handleMessage(Message message) {
            // A cancelled loader drops the message, so no further stats request is made and the
            // chain stops after any request already in flight.
            if (cancelled) {
                return;
            }
            switch (message.what) {
                case 1001:
                    callback.onResult(sizes);
                    break;
                case 1000:
                    querySize((String) message.obj);
                    break;
            }
        }
    }

    private class SizeObserver extends android.content.pm.IPackageStatsObserver.Stub {
        private String packageName;

        SizeObserver(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
            long size = 0l;

            // A failed query is stored as 0 rather than skipped, so each package whose query
            // completes gets an entry.
            if (succeeded) {
                size = packageStats.cacheSize + packageStats.codeSize + packageStats.dataSize;
            }

            sizes.put(packageName, size);

            queryNext();
        }
    }
}
