/*
 * Runs a one-shot memory boost from a card. The first tap kills background processes on a worker
 * thread while a background image spins, and the result replaces the rows below with a done row. A
 * three-value state moves from INIT to RUNNING on the tap and to DONE when the task returns, and
 * the per-frame listener watches that state to stop the spin. When the animation ends, the end
 * listener restores the card, inserts a RAM_BOOST_DONE row carrying the freed bytes, refreshes the
 * widgets and posts BOOST_COMPLETE on the event bus.
 */
package com.caldazo.avengers.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.helper.PromptHelper;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.resources.R;
import com.caldazo.walkr.view.WalkrRecyclerView;
import com.caldazo.walkr.view.WalkrSwipeLayout;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

public class MemBoostExcutePresenter extends BasePresenter {

    private enum State {
        INIT, RUNNING, DONE
    }

    private State state = State.INIT;
    /**
     * Set from the worker task's result, which is available memory after the kill minus available
     * memory before it, so it can be zero or negative when nothing was freed.
     */
    private long boostedBytes = 0;

    @Override
    protected void bindModel(MarvelModel model) {
        updateMemText();
        viewHelper.find(R.id.button_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RUNNING has no case, so taps during a boost do nothing. Once the end handler
                // re-enables the button the state is already DONE, and a tap then dismisses the
                // card.
                switch (state) {
                    case INIT:
                        state = State.RUNNING;
                        viewHelper.find(R.id.button_clean).setEnabled(false);
                        runBoostTask();
                        startRotation();
                        break;
                    case DONE:
                        // Expects the item view to sit inside a WalkrSwipeLayout two levels up.
                        WalkrSwipeLayout swipeLayout = (WalkrSwipeLayout) itemView.getParent().getParent();
                        swipeLayout.dismiss();
                        break;
                }
            }
        });
        viewHelper.find(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalkrSwipeLayout swipeLayout = (WalkrSwipeLayout) viewHelper.find(R.id.header_container)
                        .getView().getParent().getParent();
                swipeLayout.dismiss();
            }
        });
    }

    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float curProgress = (Float) animation.getAnimatedValue();
            // The spin turns 32400 degrees over 60000 ms at a linear 0.54 degrees per ms, so it
            // reaches 2160 degrees, six full turns, at 4000 ms. The spin therefore lasts at least
            // 4 s even when the task finishes sooner, and once the state is DONE it stops on the
            // first frame past that point.
            if (state == State.DONE && curProgress > 2160) {
                // Cancelling still delivers onAnimationEnd, which runs the completion steps below.
                animation.cancel();
            }
        }
    };

    Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animator) {
            // Scales the icon container up as the spin starts and back down when it ends.
            animateContainer(true);
            viewHelper.find(R.id.bg_anim).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            animateContainer(false);
            viewHelper.find(R.id.bg_anim).setVisibility(View.INVISIBLE);
            viewHelper.find(R.id.clean_icon).setImageResource(R.drawable.mem_done);
            updateMemText();
            WalkrRecyclerView recyclerView = (WalkrRecyclerView) itemView.getParent();
            // If the card has been detached from the list, the visual reset still happens, but the
            // list update, the widget refresh and the event are skipped.
            if (recyclerView == null) {
                return;
            }
            WalkrRecyclerView.WalkrAdapter adapter = (WalkrRecyclerView.WalkrAdapter) recyclerView.getAdapter();
            adapter.removeRange(1, adapter.getItemCount() - 1);
            MarvelModel marvelModel = new MarvelModel(MarvelModel.ModelType.RAM_BOOST_DONE);
            marvelModel.data = boostedBytes;
            // The done row goes in at position 1, with the freed byte count as its data.
            adapter.insert(1, marvelModel);
            viewHelper.find(R.id.button_clean).setEnabled(true);
            PromptHelper.updateAllWidgets(itemView.getContext());
            // RamBoostPresenter listens for this event and shows the speed-up percentage.
            EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.BOOST_COMPLETE, boostedBytes));
        }
    };

    /**
     * When scaleOut is true, both axes grow from 1 to 1.5 together over 500 ms; when false, they
     * shrink from 1.5 back to 1.
     */
    private void animateContainer(boolean scaleOut) {
        View container = viewHelper.find(R.id.clean_container).getView();
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(container, "scaleX",
                new float[]{scaleOut ? 1f : 1.5f, scaleOut ? 1.5f : 1f});
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(container, "scaleY",
                new float[]{scaleOut ? 1f : 1.5f, scaleOut ? 1.5f : 1f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.start();
    }

    private void runBoostTask() {
        AsyncTask<Void, Void, Long> bootTask = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                Context context = BaseApplication.getInstance().getApplicationContext();
                // Available memory is sampled before and after the kill on the worker thread, and
                // the difference is the amount freed.
                long before = MemoryManager.getAvailableMemory(context);
                AppUtils.killBackgroundProcesses(context);
                long after = MemoryManager.getAvailableMemory(context);
                return after - before;
            }

            @Override
            protected void onPostExecute(Long result) {
                // Runs on the main thread, so the update listener, which also runs there, sees the
                // new state on its next frame.
                boostedBytes = result;
                state = State.DONE;
            }
        };
        AppUtils.executeAsync(bootTask, new Void[0]);
    }

    private void startRotation() {
        View view = viewHelper.findView(R.id.bg_anim).getView();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", new float[] {0, 9 * 3600});
        animator.setDuration(60000);
        animator.addListener(animatorListener);
        animator.addUpdateListener(updateListener);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void updateMemText() {
        viewHelper.find(R.id.percent).setText(
                String.valueOf(MemoryManager.getUsedPercent(itemView.getContext())));
        viewHelper.find(R.id.boost_detail).setText(
                itemView.getContext().getString(R.string.ram_usage_size) +
                FormatUtils.formatBytes(MemoryManager.getUsedMemory(itemView.getContext())));
    }
}
