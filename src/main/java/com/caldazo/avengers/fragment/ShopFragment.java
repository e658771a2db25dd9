/*
 * Fills the shared list with one large card, then three small cards in a fixed order. Each small
 * card carries a ShopItem as its data. The item texts are turned from resource ids into strings
 * while loadData runs.
 */
package com.caldazo.avengers.fragment;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The maker's other apps: the full version on top, then one card per app, each opening its store
 * page.
 */
public class ShopFragment extends ListFragment {
    /**
     * Holds the title and subtitle already turned into strings, plus an icon resource and a
     * package name.
     */
    public static class ShopItem {
        public String title;
        public String subtitle;
        public int iconResId;
        public String packageName;

        ShopItem(int title, int subtitle, int iconResId, String packageName) {
            // Uses the application context, so the texts follow the app's locale at the time the
            // item is built.
            this.title = BaseApplication.getInstance().getString(title);
            this.subtitle = BaseApplication.getInstance().getString(subtitle);
            this.iconResId = iconResId;
            this.packageName = packageName;
        }
    }

    @Override
    public void loadData() {
        List<MarvelModel> models = new ArrayList<>();
        // The large card comes first and carries no data.
        models.add(new MarvelModel(MarvelModel.ModelType.COMMON_SHOP_BIG));
        ShopItem[] items = {
                new ShopItem(R.string.shop_marvel, R.string.upgrade_ultimate, R.drawable.logo_marvel, "com.caldazo.marvel"),
                new ShopItem(R.string.shop_thor, R.string.upgrade_thor, R.drawable.ic_battery, "com.caldazo.thor"),
                new ShopItem(R.string.shop_hawkeye, R.string.upgrade_hawkeye, R.drawable.ic_ram, "com.caldazo.hawkeye"),
        };
        for (ShopItem item : items) {
            // One small card per item, in array order.
            MarvelModel model = new MarvelModel(MarvelModel.ModelType.COMMON_SHOP_SMALL);
            model.data = item;
            models.add(model);
        }
        adapter.setData(models);
    }
}
