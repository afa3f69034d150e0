/*
 * Tests of what the user sees after launch. They cover the splash with its intro animation and
 * then its removal, and the framed screenshot pager with its timed auto-scroll. They also check
 * that nothing stays scheduled once the activity is destroyed, and the full-screen pager that a
 * tap on a page toggles. Timing is checked by advancing the main looper clock in fixed steps.
 */
package com.elbelix.studio;

import static com.elbelix.studio.TestSupport.idle;
import static com.elbelix.studio.TestSupport.start;
import static com.elbelix.studio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.elbelix.studio.purple.silk.ThemeActivity;
import com.elbelix.studio.ui.LandingView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The splash is added as the decor's last child, so this returns it while it is still there
     * and null once it has been removed.
     */
    private static View landing(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View top = decor.getChildAt(decor.getChildCount() - 1);
        return top instanceof LandingView ? top : null;
    }

    @Test
    public void splashPlaysTheIntroThenTheMainLayoutFadesIn() {
        Activity activity = start();
        View landing = landing(activity);
        assertNotNull(landing);
        // Robolectric runs the clock through running animations: the intro and the fade are over.
        View logo = landing.findViewById(R.id.landing_logo);
        View title = landing.findViewById(R.id.landing_title);
        // After the intro the logo has moved right by the same margin the title moved left.
        int moved = ((FrameLayout.LayoutParams) logo.getLayoutParams()).leftMargin;
        assertTrue(moved > 0);
        assertEquals(moved, ((FrameLayout.LayoutParams) title.getLayoutParams()).rightMargin);
        assertEquals(1f, activity.findViewById(R.id.root_content).getAlpha(), 0f);
        // Passes the 3500 ms that StartAppAd keeps the splash, so it is gone.
        idle(1000);
        assertNull(landing(activity));
    }

    @Test
    public void screenshotsFillTheFramedPagerThatScrollsForwardThenBack() throws Exception {
        Activity activity = start();
        ViewPager pager = activity.findViewById(R.id.screen_pager);
        // One page per file in the assets' screen folder.
        assertEquals(activity.getAssets().list("screen").length, pager.getAdapter().getCount());
        View frame = activity.findViewById(R.id.frame);
        // The frame's width follows the overlay's height times this ratio, truncated to an int.
        assertEquals((int) (activity.findViewById(R.id.frame_over).getHeight() * 0.67202574f), frame.getWidth());
        ImageView arrow = activity.findViewById(R.id.im_arrow);
        assertTrue(((AnimationDrawable) arrow.getDrawable()).isRunning());
        assertNotNull(((ImageView) activity.findViewById(R.id.bottom_bar)).getColorFilter());
        // The start ran the clock to 3 s, past the first step at 2.5 s.
        int[] pages = new int[5];
        // Samples the page before each 2.5 s step; the pages run forward to the last one and then
        // back down, turning at each end.
        for (int i = 0; i < pages.length; i++) {
            pages[i] = pager.getCurrentItem();
            idle(2500);
        }
        assertEquals("[1, 2, 1, 0, 1]", Arrays.toString(pages));
        ImageView blur = activity.findViewById(R.id.blur_image);
        // The blurred image fills in later, so this polls for it.
        waitUntil(() -> blur.getDrawable() != null);
    }

    @Test
    public void autoScrollEndsWithTheScreen() {
        Robolectric.buildActivity(ThemeActivity.class).setup().pause().stop().destroy();
        idle(5000);
        // Nothing is left to run later: the auto-scroll step no longer posts itself.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());
    }

    @Test
    public void tappingAPageTogglesTheFullViewThatKeepsThePage() {
        Activity activity = start();
        ViewPager pager = activity.findViewById(R.id.screen_pager);
        ViewPager full = activity.findViewById(R.id.screen_pager_full);
        int page = pager.getCurrentItem();
        // Tapping a page opens the full pager and hides the framed one.
        pager.getChildAt(0).performClick();
        idle(300);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.frame_over).getVisibility());
        idle(5000);
        // Five seconds covers two auto-scroll steps, yet the page stays the same, so the
        // auto-scroll does not move it while the full view shows.
        assertEquals(page, pager.getCurrentItem());
        full.setCurrentItem(2);
        // Paging in the full view moves the framed pager along with it.
        assertEquals(2, pager.getCurrentItem());
        full.getChildAt(0).performClick();
        idle(300);
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_over).getVisibility());
        pager.getChildAt(0).performClick();
        idle(300);
        // With the full view open, back closes it instead of finishing the activity.
        activity.onBackPressed();
        idle(300);
        assertEquals(View.GONE, full.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
