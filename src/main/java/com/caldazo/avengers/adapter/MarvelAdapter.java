/*
 * Turns a list of MarvelModel cards into recycler rows, using each model type's enum ordinal as
 * the view type and mapping it back in createBinder to a layout plus zero, one or two presenters.
 * Many types share a layout and differ only by presenter: card_common_curve serves eight curve
 * cards, while card_mem_useage, card_mem_action and card_cpu_freq_container serve two each.
 * setViewType and addItems edit the list from getData and then notify the view, so the rows on
 * screen follow those edits.
 */
package com.caldazo.avengers.adapter;

import android.view.ViewGroup;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.presenter.AnalysisCpuFreqSinglePresenter;
import com.caldazo.avengers.presenter.AnalysisCpuTempPresenter;
import com.caldazo.avengers.presenter.AppInfoPresenter;
import com.caldazo.avengers.presenter.BatteryHistogramPresenter;
import com.caldazo.avengers.presenter.BatteryInfoPresenter;
import com.caldazo.avengers.presenter.BatteryLevelPresenter;
import com.caldazo.avengers.presenter.CleanListPresenter;
import com.caldazo.avengers.presenter.CpuFreqCoresPresenter;
import com.caldazo.avengers.presenter.CpuFreqCurvePresenter;
import com.caldazo.avengers.presenter.CpuFreqPresenter;
import com.caldazo.avengers.presenter.CpuLoadPresenter;
import com.caldazo.avengers.presenter.CpuRankPresenter;
import com.caldazo.avengers.presenter.CpuTempCurvePresenter;
import com.caldazo.avengers.presenter.CustomSaverPresenter;
import com.caldazo.avengers.presenter.HistogramPresenter;
import com.caldazo.avengers.presenter.InstallPresenter;
import com.caldazo.avengers.presenter.MemBoostExcutePresenter;
import com.caldazo.avengers.presenter.MostSaverPresenter;
import com.caldazo.avengers.presenter.OffMarkPresenter;
import com.caldazo.avengers.presenter.PermissionPresenter;
import com.caldazo.avengers.presenter.ProcessSettingPresenter;
import com.caldazo.avengers.presenter.RamAvailPresenter;
import com.caldazo.avengers.presenter.RamBoostPresenter;
import com.caldazo.avengers.presenter.RamBoostTasksPresenter;
import com.caldazo.avengers.presenter.RamCurvePresenter;
import com.caldazo.avengers.presenter.RamSummaryPresenter;
import com.caldazo.avengers.presenter.RamWhitelistHeaderPresenter;
import com.caldazo.avengers.presenter.RamWhitelistItemPresenter;
import com.caldazo.avengers.presenter.RomCleanDetailPresenter;
import com.caldazo.avengers.presenter.RomCleanItemPresenter;
import com.caldazo.avengers.presenter.RomCleanPresenter;
import com.caldazo.avengers.presenter.RomSummaryPresenter;
import com.caldazo.avengers.presenter.SaverSwitchPresenter;
import com.caldazo.avengers.presenter.ShopItemPresenter;
import com.caldazo.avengers.presenter.TempCurvePresenter;
import com.caldazo.resources.R;
import com.caldazo.walkr.binding.ViewBinder;
import com.caldazo.walkr.util.ViewUtils;
import com.caldazo.walkr.view.WalkrRecyclerView;

import java.util.Iterator;
import java.util.List;

public class MarvelAdapter extends WalkrRecyclerView.WalkrAdapter<MarvelModel> {
    @Override
    public int getItemType(int position) {
        // The view type is the enum ordinal, so getItemType and createBinder must both use the
        // same MarvelModel.ModelType order; reordering the constants changes every number but
        // keeps the two sides matched.
        return getItem(position).type.ordinal();
    }

    @Override
    protected ViewBinder createBinder(ViewGroup container, int itemType) {
        // Reverses the ordinal from getItemType; an itemType outside 0 to values().length - 1
        // throws ArrayIndexOutOfBoundsException before the switch is reached.
        MarvelModel.ModelType type = MarvelModel.ModelType.values()[itemType];
        switch (type) {
            case CPU_SUMMARY:
                // Each cast assumes the inflated layout's root is a ViewGroup; a layout with a
                // plain View at its root would throw ClassCastException here.
                ViewGroup temp_cpu_summary = (ViewGroup) ViewUtils.inflate(container, R.layout.card_cpu_summary);
                // bind returns the binder itself, which lets the saver cards below chain a second
                // presenter on the same view.
                return new ViewBinder(temp_cpu_summary).bind(new CpuLoadPresenter());
            case CPU_TEMPS:
                ViewGroup cpu_temp_curve = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_curve);
                // Temperature and frequency curves share card_common_curve, so the presenter alone
                // decides what the curve shows.
                return new ViewBinder(cpu_temp_curve).bind(new CpuTempCurvePresenter());
            case CPU_FREQS_SINGLE:
                ViewGroup cpu_freq_curve = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_curve);
                return new ViewBinder(cpu_freq_curve).bind(new CpuFreqCurvePresenter());
            case CPU_FREQS_MULTI:
                ViewGroup cpu_freq_multi = (ViewGroup) ViewUtils.inflate(container, R.layout.card_cpu_freq_container);
                return new ViewBinder(cpu_freq_multi).bind(new CpuFreqCoresPresenter());
            case RAM_SUMMARY:
                ViewGroup mem_summary = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_useage);
                // RAM and ROM summaries share card_mem_useage and differ only in which presenter
                // fills it.
                return new ViewBinder(mem_summary).bind(new RamSummaryPresenter());
            case ROM_SUMMARY:
                ViewGroup rom_summary = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_useage);
                return new ViewBinder(rom_summary).bind(new RomSummaryPresenter());
            case RAM_AVAILS:
                ViewGroup mem_avail = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_curve);
                return new ViewBinder(mem_avail).bind(new RamAvailPresenter());
            case RAM_BOOST_ACTION:
                ViewGroup mem_boost = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_action);
                // RAM_BOOST_ACTION and ROM_CLEAN_ACTION below share card_mem_action, with
                // RamBoostPresenter and CleanListPresenter giving each its behaviour.
                return new ViewBinder(mem_boost).bind(new RamBoostPresenter());
            case RAM_BOOST_TASKS:
                ViewGroup mem_boost_tasks = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_boost_tasks);
                return new ViewBinder(mem_boost_tasks).bind(new RamBoostTasksPresenter());
            case RAM_WHITELIST_ITEM:
                ViewGroup white_item = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_whitelist_item);
                return new ViewBinder(white_item).bind(new RamWhitelistItemPresenter());
            case RAM_WHITELIST_HEADER:
                ViewGroup white_header = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_whitelist_header);
                return new ViewBinder(white_header).bind(new RamWhitelistHeaderPresenter());
            case RAM_BOOST_DONE:
                ViewGroup mem_done = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_boost_result);
                return new ViewBinder(mem_done).bind(new RomCleanPresenter());
            case RAM_BOOST_NO_NEED:
                ViewGroup mem_no_need = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_boost_no_need);
                // No presenter is bound, so this card shows only what its layout holds; the
                // not-supported card and the history summary and detail cards work the same way.
                return new ViewBinder(mem_no_need);
            case RAM_BOOST_NOT_SUPPORT:
                ViewGroup mem_no_support = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_boost_not_support);
                return new ViewBinder(mem_no_support);
            case RAM_BOOST_HEADER:
                ViewGroup mem_boost_state = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_boost_header);
                return new ViewBinder(mem_boost_state).bind(new MemBoostExcutePresenter());
            case ROM_CLEAN_ITEM:
                ViewGroup rom_item = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_clean_item);
                return new ViewBinder(rom_item).bind(new RomCleanItemPresenter());
            case ROM_CLEAN_DETAIL:
                ViewGroup rom_clean = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_clean_detail);
                return new ViewBinder(rom_clean).bind(new RomCleanDetailPresenter());
            case ROM_CLEAN_ACTION:
                ViewGroup rom_action = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_action);
                return new ViewBinder(rom_action).bind(new CleanListPresenter());
            case APP_INO_ITEM:
                ViewGroup app_item = (ViewGroup) ViewUtils.inflate(container, R.layout.card_mem_app_item);
                return new ViewBinder(app_item).bind(new AppInfoPresenter());
            case BAT_SUMMARY:
                ViewGroup battery_summary = (ViewGroup) ViewUtils.inflate(container, R.layout.card_bat_info_summary);
                return new ViewBinder(battery_summary).bind(new BatteryHistogramPresenter());
            case BAT_DETAIL:
                ViewGroup battery_detail = (ViewGroup) ViewUtils.inflate(container, R.layout.card_bat_info_detail);
                return new ViewBinder(battery_detail).bind(new BatteryInfoPresenter());
            case BAT_LEVELS:
                ViewGroup battery_level_curve = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_curve);
                return new ViewBinder(battery_level_curve).bind(new BatteryLevelPresenter());
            case BAT_TEMPS:
                ViewGroup battery_temp_curve = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_curve);
                return new ViewBinder(battery_temp_curve).bind(new TempCurvePresenter());
            case BAT_SAVE_SUMMARY:
                ViewGroup saver_summary = (ViewGroup) ViewUtils.inflate(container, R.layout.card_bat_save_summary);
                // Each of the four saver cards pairs its own presenter with an OffMarkPresenter,
                // so both act on the one inflated view.
                return new ViewBinder(saver_summary).bind(new SaverSwitchPresenter()).bind(new OffMarkPresenter());
            case BAT_SAVE_MOST:
                ViewGroup saver_most = (ViewGroup) ViewUtils.inflate(container, R.layout.card_bat_save_most);
                return new ViewBinder(saver_most).bind(new MostSaverPresenter()).bind(new OffMarkPresenter());
            case BAT_SAVE_CUSTOM:
                ViewGroup saver_custom = (ViewGroup) ViewUtils.inflate(container, R.layout.card_bat_save_custom);
                return new ViewBinder(saver_custom).bind(new CustomSaverPresenter()).bind(new OffMarkPresenter());
            case BAT_SAVE_AUTO:
                ViewGroup saver_auto = (ViewGroup) ViewUtils.inflate(container, R.layout.card_bat_save_auto);
                return new ViewBinder(saver_auto).bind(new ProcessSettingPresenter()).bind(new OffMarkPresenter());
            case BAT_HISTORY_SUMMARY:
                ViewGroup bat_history_summary = (ViewGroup) ViewUtils.inflate(container, R.layout.card_bat_history_summary);
                return new ViewBinder(bat_history_summary);
            case BAT_HISTORY_HIST:
                ViewGroup bat_history_hist = (ViewGroup) ViewUtils.inflate(container, R.layout.card_bat_history_hist);
                return new ViewBinder(bat_history_hist).bind(new HistogramPresenter());
            case BAT_HISTORY_DETAIL:
                ViewGroup bat_history_detail = (ViewGroup) ViewUtils.inflate(container, R.layout.card_bat_history_detail);
                return new ViewBinder(bat_history_detail);
            case ANALYSIS_CPU_TEMP:
                ViewGroup analysis_cpu_temp = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_curve);
                return new ViewBinder(analysis_cpu_temp).bind(new AnalysisCpuTempPresenter());
            case ANALYSIS_CPU_FREQ_SINGLE:
                ViewGroup analysis_cpu_freq_single = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_curve);
                return new ViewBinder(analysis_cpu_freq_single).bind(new AnalysisCpuFreqSinglePresenter());
            case ANALYSIS_CPU_FREQ_MULTI:
                ViewGroup analysis_cpu_freq_multi = (ViewGroup) ViewUtils.inflate(container, R.layout.card_cpu_freq_container);
                // Uses the same container layout as CPU_FREQS_MULTI but binds CpuFreqPresenter in
                // place of CpuFreqCoresPresenter.
                return new ViewBinder(analysis_cpu_freq_multi).bind(new CpuFreqPresenter());
            case ANALYSIS_RAM_USAGE:
                ViewGroup analysis_ram_usage = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_curve);
                return new ViewBinder(analysis_ram_usage).bind(new RamCurvePresenter());
            case ANALYSIS_RANK:
                ViewGroup analysis_rank = (ViewGroup) ViewUtils.inflate(container, R.layout.card_cpu_rank);
                return new ViewBinder(analysis_rank).bind(new CpuRankPresenter());
            // Divider and loading rows have no presenter; loading rows are the ones setViewType(1)
            // later removes.
            case COMMON_DIVIDER:
                ViewGroup common_divider = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_divider);
                return new ViewBinder(common_divider);
            case COMMON_LOADING:
                ViewGroup common_loading = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_loading);
                return new ViewBinder(common_loading);
            case COMMON_SHOP_BIG:
                ViewGroup common_shop_big = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_shop_big);
                return new ViewBinder(common_shop_big).bind(new InstallPresenter());
            case COMMON_SHOP_SMALL:
                ViewGroup common_shop_small = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_shop_small);
                return new ViewBinder(common_shop_small).bind(new ShopItemPresenter());
            case COMMON_PERMISSION:
                ViewGroup common_permission = (ViewGroup) ViewUtils.inflate(container, R.layout.card_common_permission);
                return new ViewBinder(common_permission).bind(new PermissionPresenter());
            // Any type without its own case leaves the switch here and falls through to the null
            // return.
            default:
                break;
        }
        // Reached only for types with no case above; no layout is inflated for them.
        return null;
    }

    /** 0 while loading; 1 once the content is in, which drops the loading rows. */
    public void setViewType(int viewType) {
        // Only 1 does anything; 0 and every other value return without touching the list.
        if (viewType != 1) {
            return;
        }
        // Removing through the iterator lets rows be dropped during the scan; calling remove on
        // the list inside a for-each would throw ConcurrentModificationException.
        Iterator<MarvelModel> iterator = getData().iterator();
        while (iterator.hasNext()) {
            // Every COMMON_LOADING row goes, wherever it sits, so a list with loading rows at
            // positions 0 and 5 loses both in one pass.
            if (iterator.next().type == MarvelModel.ModelType.COMMON_LOADING) {
                iterator.remove();
            }
        }
        // A full refresh is used because the removed rows can be scattered, which no single range
        // notification could describe.
        notifyDataSetChanged();
    }

    public void addItems(List<MarvelModel> items) {
        // Taken before addAll so that it is the position of the first new row: with 4 rows and 3
        // new items, rows 4 to 6 are reported as inserted.
        int start = getItemCount();
        getData().addAll(items);
        // An empty list adds nothing and reports a range of size 0 at the end of the list.
        notifyItemRangeInserted(start, items.size());
    }
}
