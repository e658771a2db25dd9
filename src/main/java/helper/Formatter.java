package helper;

import com.caldazo.avengers.helper.FormatUtils;

public class Formatter {
    /** A byte count with its unit, e.g. "1.5 MB". */
    public static String formatSize(long bytes) {
        return FormatUtils.formatBytes(bytes);
    }
}
