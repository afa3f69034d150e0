/*
 * Plays a one-time intro animation for a landing screen built from child views that its layout
 * supplies. One second after the view attaches (skipped in the layout editor), the intro runnable
 * grows a vertically centred white strip to the height of the pink view and, at the same moment,
 * starts a two-pass logo and title animation. Pass one slides logo and title inward from opposite
 * sides while fading them in. The reversed second pass mirrors the margins so both keep moving the
 * same way. Detaching before the delay elapses cancels the pending intro.
 */
package com.elbelix.studio.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.elbelix.studio.R;

public class LandingView extends FrameLayout {
    public LandingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LandingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LandingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandingView(Context context) {
        super(context);
    }

    /**
     * Tells the shared update listener which pass is running; it is reset to false at the start of
     * each logo animation and set to true by the repeat callback.
     */
    private boolean second = false;

    /**
     * Ease-out curve 1 - (1 - t)^4; for example t = 0.5 gives 1 - 0.0625 = 0.9375, so most of the
     * motion happens early.
     */
    public class MVAccelerateDecelerateInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            return (float) (1.0 - Math.pow(1.0f - input, 4.0f));
        }
    }

    private void animateLogoAndTitle() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        View logo = findViewById(R.id.landing_logo);
        FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) logo.getLayoutParams();
        View title = findViewById(R.id.landing_title);
        FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) title.getLayoutParams();
        // Setting the title's right margin to the full screen width keeps it off to the side until
        // the first animation frame overwrites the margin.
        titleParams.rightMargin = dm.widthPixels;
        title.setLayoutParams(titleParams);
        View center = findViewById(R.id.center);

        logo.setAlpha(0);
        title.setAlpha(0);
        // Target margin that would centre the title horizontally, e.g. a 1080 px screen and a 280
        // px title give 540 - 140 = 400; the title width comes from the last layout pass.
        final int half = dm.widthPixels / 2 - title.getWidth() / 2;
        second = false;
        // Runs from 0 to half, then repeats once in reverse from half back to 0, 800 ms per pass
        // after a 200 ms start delay.
        ValueAnimator animator = ValueAnimator.ofInt(0, half);
        animator.setInterpolator(new DecelerateInterpolator(2));
        animator.setDuration(800);
        animator.setStartDelay(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                if (second) {
                    // mirror the margin on the reversed pass
                    margin = half - margin + half;
                    // Only in the second pass does the alpha of the whole landing view follow the
                    // animated fraction.
                    setAlpha(fraction);
                }
                // Alpha never drops below 0.5 during updates, so the centre view's scale stays
                // between 1.0 and 1.5.
                float alpha = Math.max(fraction, 0.5f);
                logoParams.leftMargin = margin;
                logo.setLayoutParams(logoParams);
                titleParams.rightMargin = margin;
                title.setLayoutParams(titleParams);
                logo.setAlpha(alpha);
                title.setAlpha(alpha);

                center.setScaleX(0.5f + alpha);
                center.setScaleY(0.5f + alpha);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // Switching here makes every frame of the reversed pass use the mirrored margin.
                second = true;
            }
        });
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    private void animateItems() {
        // Reads the pink view's current height, so the strip grows to 0 if that view has not been
        // laid out yet.
        int height = findViewById(R.id.pink).getHeight();
        View white = findViewById(R.id.white);
        // A fresh full-width, zero-height, vertically centred layout replaces whatever the white
        // view had, so the strip opens outward from the middle.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        white.setLayoutParams(layoutParams);
        ValueAnimator animator = ValueAnimator.ofInt(0, height);
        animator.setDuration(600);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                layoutParams.height = value;
                white.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
        // The logo animation starts right away rather than after the strip finishes, so both run
        // together.
        animateLogoAndTitle();
    }

    private final Runnable intro = new Runnable() {
        @Override
        public void run() {
            animateItems();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Posting this one runnable instance lets onDetachedFromWindow remove exactly it.
            postDelayed(intro, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detach within the first second drops the intro; the next attach posts it again.
        removeCallbacks(intro);
        super.onDetachedFromWindow();
    }

}
