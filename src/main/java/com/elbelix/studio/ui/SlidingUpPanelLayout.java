/*
 * Places a panel over the content and keeps its position as a slide fraction, which every layout
 * pass re-applies. On a touch-down, the layout notes whether the finger landed on the handle; the
 * intercept, touch and capture checks all rely on that note. Drags and the animated moves from
 * expandPane and collapsePane both go through ViewDragHelper. Each of them reports every step to
 * the listener and finishes by reposting mSettle once per frame.
 */
package com.elbelix.studio.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.elbelix.studio.R;

/**
 * Holds the main content (first child) and a panel (second child) that slides up over it from
 * the bottom. Collapsed, only the panel's top bar shows; expanded, the panel covers the content.
 * The panel is dragged by its handle, and a tap on the handle still reaches the handle.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    /**
     * Told of every step of the panel: slideOffset runs from 0 (collapsed) to 1 (expanded);
     * launched is true when the move was launched by expandPane or collapsePane, false when it
     * follows a drag.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset, boolean launched);
    }

    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset, boolean launched) {
        }
    }

    /**
     * Created in the constructor with this layout as parent; it tracks the pointer and runs the
     * settle animation.
     */
    private final ViewDragHelper mDragHelper;
    private PanelSlideListener mListener;
    /**
     * Last reported position; onLayout re-applies it, so a relayout keeps the panel where it was.
     */
    private float mSlideOffset = 0;
    /**
     * The target, set when a move starts or a drag is released, so it reports the end state while
     * the panel is still moving.
     */
    private boolean mExpanded = false;
    /**
     * True from slideTo until the next drag captures the panel.
     */
    private boolean mLaunched = false;
    private boolean mDragEnabled = true;
    /**
     * Set on each ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean mDownOnHandle = false;

    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            // continueSettling advances one step and returns true while the panel still moves, so
            // the runnable reposts itself each frame until the end is reached.
            if (mDragHelper.continueSettling(true)) ViewCompat.postOnAnimation(SlidingUpPanelLayout.this, this);
        }
    };

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void expandPane() {
        slideTo(true);
    }

    public void collapsePane() {
        slideTo(false);
    }

    private void slideTo(boolean expanded) {
        mExpanded = expanded;
        mLaunched = true;
        // smoothSlideViewTo returns false when the panel already sits at the target, so collapsing
        // a collapsed panel posts nothing and reports no step.
        if (mDragHelper.smoothSlideViewTo(getPanel(), 0, topFor(expanded ? 1 : 0))) {
            ViewCompat.postOnAnimation(this, mSettle);
        }
    }

    private View getPanel() {
        // Child order matters: index 1 must be the panel.
        return getChildAt(1);
    }

    /** The panel's top when collapsed: only its top bar shows. */
    private int collapsedTop() {
        // Example: height 1000 and top bar 120 put the collapsed top at 880.
        return getHeight() - findViewById(R.id.topbar).getHeight();
    }

    private int topFor(float slideOffset) {
        // Example: offset 0.5 with collapsed top 880 gives 440; the cast truncates.
        return (int) (collapsedTop() * (1 - slideOffset));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View panel = getPanel();
        // super.onLayout puts the panel back at its layout position; this offset moves it to the
        // stored slide position.
        panel.offsetTopAndBottom(topFor(mSlideOffset) - panel.getTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect handle = new Rect();
            View dragView = findViewById(R.id.dragview);
            dragView.getHitRect(handle);
            // The hit rect is in the handle's parent's coordinates; converting to this layout's
            // coordinates lets it be compared with the event.
            offsetDescendantRectToMyCoords((View) dragView.getParent(), handle);
            mDownOnHandle = handle.contains((int) ev.getX(), (int) ev.getY());
        }
        // Until the helper sees movement past the touch slop it returns false, so the children get
        // the events and a tap still reaches the handle.
        return mDragEnabled && mDownOnHandle && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragEnabled || !mDownOnHandle) return super.onTouchEvent(ev);
        // Once intercepted, every event of the gesture goes to the helper; returning true keeps
        // the gesture here.
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return mDragEnabled && mDownOnHandle && child == getPanel();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // A drag clears the flag, so the listener gets launched as false for its steps.
            mLaunched = false;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A range above zero lets the helper treat vertical movement as a drag of this view.
            return collapsedTop();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between 0 (expanded) and the collapsed top.
            return Math.max(0, Math.min(top, collapsedTop()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Inverse of topFor. Example: top 220 with collapsed top 880 gives 1 - 0.25 = 0.75.
            mSlideOffset = 1 - (float) top / collapsedTop();
            if (mListener != null) mListener.onPanelSlide(changedView, mSlideOffset, mLaunched);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Velocity is ignored: the panel settles at the nearer end, and exactly 0.5 collapses.
            mExpanded = mSlideOffset > 0.5f;
            // settleCapturedViewAt only starts the move; the posted mSettle drives its frames.
            mDragHelper.settleCapturedViewAt(0, topFor(mExpanded ? 1 : 0));
            ViewCompat.postOnAnimation(SlidingUpPanelLayout.this, mSettle);
        }
    }
}
