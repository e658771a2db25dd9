/*
 * Slides the view down by 100dp to hide it and back to hide-free position to show it, driven by
 * show and hide events from EventBus, and never runs two animations at once. targetVisible holds
 * the last requested state and currentVisible the state the latest started animation moves toward.
 * An event starts an animation only when none is running; when an animation ends, the shared
 * listener starts the opposite one if the target changed meanwhile, so quick show/hide sequences
 * settle on the last request.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.walkr.util.ViewUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

/**
 * Showing an animating float button.
 */
public class FloatButtonPresenter extends BasePresenter {

    /**
     * Last state requested by an event.
     */
    private boolean targetVisible = true;
    /**
     * State the view is in or animating toward; starts true because the view begins at translation
     * 0.
     */
    private boolean currentVisible = true;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    @Override
    protected void bindModel(MarvelModel model) {
        // 100dp converted to pixels so the slide covers the same physical distance on any screen
        // density.
        int distance = ViewUtils.dpToPx(100f, viewHelper.getContext());
        hideAnimator = ObjectAnimator.ofFloat(viewHelper.getView(), "translationY", 0, distance);
        showAnimator = ObjectAnimator.ofFloat(viewHelper.getView(), "translationY", distance, 0);
        hideAnimator.setDuration(300);
        showAnimator.setDuration(300);
        hideAnimator.addListener(animatorListener);
        showAnimator.addListener(animatorListener);
        // Registered after both animators exist, since the event handler uses them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers events to a method of this name on the main thread, where the animators
     * are started.
     */
    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.FLOAT_BUTTON_SHOW) {
            targetVisible = true;
            // If HIDE arrived during a show animation only targetVisible changed; this check then
            // does nothing and the end listener starts the hide instead.
            if (!hideAnimator.isRunning() && !showAnimator.isRunning() && !currentVisible) {
                currentVisible = true;
                showAnimator.start();
            }
        } else if (event.type == EventBusHelper.Type.FLOAT_BUTTON_HIDE) {
            targetVisible = false;
            if (!hideAnimator.isRunning() && !showAnimator.isRunning() && currentVisible) {
                currentVisible = false;
                hideAnimator.start();
            }
        }
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Shared by both animators: at the end of either one, a mismatch with the latest
            // request starts the animation toward it, e.g. a SHOW received during hide triggers
            // showAnimator here.
            if (currentVisible != targetVisible) {
                if (targetVisible) {
                    currentVisible = true;
                    showAnimator.start();
                } else {
                    currentVisible = false;
                    hideAnimator.start();
                }
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
}
