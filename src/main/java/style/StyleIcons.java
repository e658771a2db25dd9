/*
 * Holds the fixed list of drawable resource ids that a style may use. A style is stored as an
 * index into this list, so reordering the list changes which icon each saved index shows.
 */
package style;

import com.caldazo.res.R;

import java.util.Arrays;
import java.util.List;

/**
 * The icons a style can take, in the order of the style sheet.
 */
public class StyleIcons {
    private static final List<Integer> ICONS = Arrays.asList(
            R.drawable.ic_cpu, R.drawable.ic_ram, R.drawable.ic_battery, R.drawable.mem_boost,
            R.drawable.icon_clean, R.drawable.logo_marvel, R.drawable.mini_cpu, R.drawable.mini_ram,
            R.drawable.mini_bat, R.drawable.tab_1_cpu, R.drawable.tab_1_bat, R.drawable.curve_temp_info,
            R.drawable.curve_cpu_freq, R.drawable.curve_ram_usage, R.drawable.curve_bat_level);

    /**
     * Returns the shared list itself. Arrays.asList allows set but not add or remove.
     */
    public static List<Integer> getIconList() {
        return ICONS;
    }
}
