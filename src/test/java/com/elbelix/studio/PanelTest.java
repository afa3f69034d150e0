/*
 * Tests of the sliding panel inside the running activity, driven by taps and by simulated finger
 * drags on its handle. After each input the main looper runs for a second so the settle animation
 * ends. The tests then check the end state and what the activity derives from the slide: theme
 * content alpha, arrow rotation and top bar colour.
 */
package com.elbelix.studio;

import static com.elbelix.studio.TestSupport.idle;
import static com.elbelix.studio.TestSupport.start;
import static com.elbelix.studio.TestSupport.startLoaded;
import static com.elbelix.studio.TestSupport.stopServer;
import static com.elbelix.studio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.elbelix.studio.ui.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void tappingTheHandleOpensAndClosesThePanelAndBackClosesIt() {
        Activity activity = start();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidingpanel);
        View themes = activity.findViewById(R.id.theme_content);
        View arrow = activity.findViewById(R.id.im_arrow);
        // A click on the handle toggles the panel. Expanded, the panel sits at top 0, the themes
        // are fully shown and the arrow points up.
        activity.findViewById(R.id.dragview).performClick();
        idle(1000);
        assertTrue(panel.isExpanded());
        assertEquals(0, panel.getChildAt(1).getTop());
        assertEquals(1f, themes.getAlpha(), 0f);
        assertEquals(0f, arrow.getRotation(), 0f);
        assertEquals(0x3FFFFFFF, ((ColorDrawable) activity.findViewById(R.id.topbar).getBackground()).getColor());

        activity.findViewById(R.id.dragview).performClick();
        idle(1000);
        // Collapsed again: the themes fade out and the arrow turns to 180.
        assertFalse(panel.isExpanded());
        assertEquals(0f, themes.getAlpha(), 0f);
        assertEquals(180f, arrow.getRotation(), 0f);

        activity.findViewById(R.id.dragview).performClick();
        idle(1000);
        // With the panel open, back collapses it and the activity stays.
        activity.onBackPressed();
        idle(1000);
        assertFalse(panel.isExpanded());
        assertEquals(0f, themes.getAlpha(), 0f);
        assertFalse(activity.isFinishing());
    }

    /**
     * Touches down at the handle's middle height measured from the layout's bottom, which is where
     * the handle sits while collapsed. The finger then moves up dy in 40 steps 10 ms apart.
     * Example: dy 400 moves 10 px per step.
     */
    private static void drag(View layout, View handle, int dy) {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() - handle.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Small steps, as a finger moves: the move that passes the touch slop is still on the handle.
        for (int i = 1; i <= 40; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y - dy * i / 40f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 410, MotionEvent.ACTION_UP, x, y - dy, 0));
        idle(1000);
    }

    @Test
    public void draggingTheHandleSettlesAtTheNearerEndOnlyWithThemes() throws Exception {
        Activity activity = start();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidingpanel);
        View handle = activity.findViewById(R.id.dragview);
        // With no theme list the handle is hidden, and a half-height drag leaves the panel closed.
        waitUntil(() -> handle.getVisibility() == View.INVISIBLE);
        drag(panel, handle, panel.getHeight() / 2);
        assertFalse(panel.isExpanded());

        activity = startLoaded(null);
        SlidingUpPanelLayout loaded = activity.findViewById(R.id.slidingpanel);
        View themes = activity.findViewById(R.id.theme_content);
        // A quarter-height drag releases below half the range, so the panel falls back collapsed.
        drag(loaded, loaded.findViewById(R.id.dragview), loaded.getHeight() / 4);
        assertFalse(loaded.isExpanded());
        // Three quarters passes half the range, so the panel settles expanded.
        drag(loaded, loaded.findViewById(R.id.dragview), loaded.getHeight() * 3 / 4);
        assertTrue(loaded.isExpanded());
        assertEquals(1f, themes.getAlpha(), 0f);
    }
}
