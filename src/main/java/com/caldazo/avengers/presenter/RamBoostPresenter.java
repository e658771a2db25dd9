/*
 * Shows how much memory a boost could free and, after a boost elsewhere, how much it sped things
 * up. bindModel resets the labels and starts scanTask, which sums the memory of cleanable
 * processes and reports a running total with a percentage done. The button opens the boost screen
 * in a new activity. The presenter registers on the event bus at bind, unregisters in onDestroy,
 * and handles BOOST_COMPLETE on the main thread.
 */
package com.caldazo.avengers.presenter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.fragment.BoostFragment;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.resources.R;
import java.util.List;

import de.greenrobot.event.EventBus;

public class RamBoostPresenter extends BasePresenter {

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindModel(MarvelModel marvelModel) {
        viewHelper.find(R.id.action_button).setOnClickListener(startListener);
        viewHelper.find(R.id.action_icon).setImageResource(R.drawable.mem_boost);
        viewHelper.find(R.id.info_main).setText("0");
        viewHelper.find(R.id.info_suffix).setText(FormatUtils.sizeUnit(0));
        viewHelper.find(R.id.info_clean).setText(R.string.ram_boost_freeable);
        viewHelper.find(R.id.info_detail).setText(R.string.ram_boost_state_scanning);
        AppUtils.executeAsync(scanTask, new Void[0]);
        EventBus.getDefault().register(this);
    }

    private View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentActivity activity = BaseApplication.getInstance().getActivity();
            Intent intent = new Intent(activity, ThemeActivity.class);
            intent.putExtra("fragment_name", BoostFragment.class.getName());
            activity.startActivity(intent);
        }
    };

    /**
     * Each presenter has one task instance, and each progress update carries the percentage done
     * and the running byte total, in that order.
     */
    private AsyncTask<Void, Long, Long> scanTask = new AsyncTask<Void, Long, Long>() {
        @Override
        protected Long doInBackground(Void... params) {
            Context context = BaseApplication.getInstance().getApplicationContext();
            long total = 0;
            int index = 0;
            List<ActivityManager.RunningAppProcessInfo> processInfoList =
                    AppUtils.getCleanableProcesses(context);
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                total += AppUtils.getProcessPss(context, processInfo);
                index++;
                // Reports an integer percentage of processes done; for example, after the 3rd of
                // 12 it reports 25. With no cleanable processes the loop is skipped, no division
                // happens and the result is 0.
                publishProgress((long) (index * 100 / processInfoList.size()), total);
            }
            return total;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            showProgress(values);
        }

        @Override
        protected void onPostExecute(Long result) {
            showResult(result);
        }

        private void showResult(Long result) {
            viewHelper.find(R.id.info_main).setText(FormatUtils.formatSize(result));
            viewHelper.find(R.id.info_progress).setProgress(100);
            viewHelper.find(R.id.info_suffix).setText(FormatUtils.sizeUnit(result));
            viewHelper.find(R.id.info_detail).setText(R.string.ram_boost_state_scanned);
        }

        private void showProgress(Long... values) {
            viewHelper.find(R.id.info_main).setText(FormatUtils.formatSize(values[1]));
            // values[0] is the percentage done and values[1] the running total published by the
            // loop.
            viewHelper.find(R.id.info_progress).setProgress((int)(long) values[0]);
            viewHelper.find(R.id.info_suffix).setText(FormatUtils.sizeUnit(values[1]));
        }
    };

    /**
     * The name follows EventBus's main-thread convention, so these label updates run on the UI
     * thread.
     */
    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.BOOST_COMPLETE) {
            long boosted = (Long) event.data;
            // Shows the freed bytes as an integer percentage of total memory; for example, 200 MB
            // freed out of 2048 MB shows 9.
            viewHelper.find(R.id.info_main).setText(String.valueOf(boosted * 100 / MemoryManager.getTotalMemory()));
            viewHelper.find(R.id.info_suffix).setText("%");
            viewHelper.find(R.id.info_clean).setText(R.string.ram_boost_speedup);
            viewHelper.find(R.id.info_detail).setText(R.string.ram_boost_state_complete);
        }
    }
}
