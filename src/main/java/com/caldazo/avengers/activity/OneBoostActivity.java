/*
 * Short-lived activity that frees memory and shows how much was freed near the point it was
 * launched from. onCreate places the container beside the intent's source bounds, or centres it,
 * then shows the current used percentage. It then starts the spinning background and runs
 * boostTask. The steps chain through posts on boostContainer. boostTask stores the freed amount,
 * and 2 s later updateRunnable stops the spin and shows the result. After 2 s more,
 * fadeOutRunnable fades the container over 800 ms and finishes the activity. The back key is
 * swallowed so the sequence always runs to its end.
 */
package com.caldazo.avengers.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.resources.R;
import com.caldazo.walkr.util.DisplayUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

public class OneBoostActivity extends FragmentActivity {
    private TextView percentText;
    private TextView descriptionText;
    private View boostContainer;
    private ObjectAnimator rotateAnimator;
    /**
     * Used-memory percentage sampled in onCreate before anything is freed; it is the baseline the
     * result subtracts from.
     */
    private int totalPercent;
    /**
     * Boxed and null until onPostExecute sets it. updateRunnable is only posted after that
     * assignment, so the unboxing at run time sees a value.
     */
    private Long freedMemory;

    // Step 2: Update display with boost result and percent
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            rotateAnimator.cancel();

            long total = MemoryManager.getTotalMemory();
            // Multiplying before dividing keeps integer precision. For example, freed 300 and
            // total 3000 give 300*100/3000 = 10. With totalPercent 70, the display shows "60%" and
            // "10% ...".
            int percent = (int) (freedMemory * 100 / total);
            percentText.setText(String.valueOf(totalPercent - percent) + "%");
            descriptionText.setText(String.valueOf(percent) + "% "+ getString(R.string.ram_boost_speedup));
            boostContainer.postDelayed(fadeOutRunnable, 2000);
        }
    };

    // Step 3: Fade out with animation
    private Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(boostContainer, "alpha", 1.0f, 0.0f);
            fadeAnim.setDuration(800);
            fadeAnim.start();
            // The listener finishes the activity once the 800 ms fade has completed.
            fadeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    OneBoostActivity.this.finish();
                }
            });
        }
    };

    // Step 1: Free memory in the background, then schedule showing the result
    private AsyncTask<Void, Void, Long> boostTask = new AsyncTask<Void, Void, Long>() {
        @Override
        protected Long doInBackground(Void... voids) {
            Context appContext = BaseApplication.getInstance().getApplicationContext();
            // The result is the net change in available memory across the kill call, so memory use
            // by other processes in that window also counts.
            long beforeFree = MemoryManager.getAvailableMemory(appContext);
            AppUtils.killBackgroundProcesses(appContext);
            return MemoryManager.getAvailableMemory(appContext) - beforeFree;
        }

        @Override
        protected void onPostExecute(Long freedMemory) {
            OneBoostActivity.this.freedMemory = freedMemory;
            // onPostExecute runs on the UI thread, so the field write and the post happen there
            // before updateRunnable can read the field.
            boostContainer.postDelayed(updateRunnable, 2000);
        }
    };

    /**
     * Falls back to a centred layout when there is no intent, no usable display, or no source
     * bounds on the intent.
     */
    private void initLayoutFromSource() {
        Intent intent = getIntent();
        if (intent == null) {
            initCenterLayout();
            return;
        }

        WindowManager manager = getWindowManager();
        if (manager == null || manager.getDefaultDisplay() == null) {
            initCenterLayout();
            return;
        }

        Rect bounds = intent.getSourceBounds();
        if (bounds == null) {
            initCenterLayout();
            return;
        }

        int screenWidth = manager.getDefaultDisplay().getWidth();
        // Example: with screenWidth 1080 the midpoint is 540, so bounds.left 300 selects the left
        // layout.
        boolean isLeft = bounds.left < screenWidth / 2;
        if (isLeft) { // launched from the left half of the screen
            setContentView(R.layout.one_boost_left);
        } else { // launched from the right half of the screen
            setContentView(R.layout.one_boost_right);
        }
        boostContainer = findViewById(R.id.boost_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) boostContainer.getLayoutParams();
        params.topMargin = bounds.top;
        if (isLeft) {
            params.leftMargin = bounds.left;
        } else {
            // Offsets the container 192 dp to the left of bounds.right. For example, bounds.right
            // 1000 at a density of 3 gives 1000 - 576 = 424.
            params.leftMargin = bounds.right - DisplayUtils.dpToPx(192, this);
        }
        boostContainer.setLayoutParams(params);
    }

    private void initCenterLayout() {
        setContentView(R.layout.one_boost_left);
        boostContainer = findViewById(R.id.boost_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) boostContainer.getLayoutParams();
        // Only the centring rule is added; the margins keep their layout values.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        boostContainer.setLayoutParams(params);
    }

    private void startRotateAnimation() {
        // 180*360 = 64800 degrees over 60000 ms is 180 turns per minute, or 3 per second. The
        // linear interpolator keeps the speed constant, and -1 repeats it indefinitely.
        rotateAnimator = ObjectAnimator.ofFloat(findViewById(R.id.boost_bg), "rotation", 0, 180 * 360);
        rotateAnimator.setDuration(60000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(-1); // repeat forever
        rotateAnimator.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);
        initLayoutFromSource();

        totalPercent = MemoryManager.getUsedPercent(this);
        percentText = (TextView) findViewById(R.id.ram_percent);
        percentText.setText(String.valueOf(totalPercent) + "%");
        descriptionText = (TextView) findViewById(R.id.description);
        descriptionText.setText(R.string.ram_boost_ing);

        startRotateAnimation();
        // Started last, after every view it touches through its callbacks has been found.
        AppUtils.executeAsync(boostTask, new Void[0]);
    }

    @Override
    public void onBackPressed() {
        // Block back key
    }

    @Override
    protected void onPause() {
        super.onPause();

        // updateRunnable also cancels this animator, so this guard only matters when the activity
        // pauses before the result is shown.
        if (rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }
}
