package style;

import com.caldazo.avengers.BaseApplication;

/**
 * The stored icon style: its index in StyleIcons.
 */
public class StylePrefs {
    public static void setStyleIndex(int index) {
        BaseApplication.getInstance().getPreferenceStore().putInt("KEY_STYLE_INDEX", index);
    }
}
