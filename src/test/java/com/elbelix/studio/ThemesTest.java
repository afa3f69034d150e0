/*
 * Tests of loading the theme list into the grid from a local server. They cover a saved copy that
 * serves the list when downloads fail or the device is offline, and the state with no list at all.
 * They also check where a tapped theme leads. Each test starts the server itself, and tearDown
 * stops it.
 */
package com.elbelix.studio;

import static com.elbelix.studio.TestSupport.answer;
import static com.elbelix.studio.TestSupport.dropDownloads;
import static com.elbelix.studio.TestSupport.serveThemes;
import static com.elbelix.studio.TestSupport.start;
import static com.elbelix.studio.TestSupport.stopServer;
import static com.elbelix.studio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbelix.studio.extra.ThemeApiCall;
import com.elbelix.studio.ui.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    @After
    public void tearDown() {
        stopServer();
    }

    /**
     * Waits for four laid-out cells, one per served theme.
     */
    private static GridView loadedGrid(Activity activity) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.gv_more_themes);
        waitUntil(() -> grid.getChildCount() == 4);
        return grid;
    }

    /**
     * Joins the shown titles, each followed by a space, so the result ends in a space.
     */
    private static String titles(GridView grid) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.append(((TextView) grid.getChildAt(i).findViewById(R.id.theme_title)).getText()).append(' ');
        }
        return titles.toString();
    }

    @Test
    public void themesFromTheServerFillTheGridNewestFirstAndTheCacheServesThemOffline() throws Exception {
        serveThemes();
        Activity activity = start();
        GridView grid = loadedGrid(activity);
        // The served themes appear in this order in the grid.
        assertEquals("Rose Violet Teal Amber ", titles(grid));
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.theme_thumb);
        waitUntil(() -> thumb.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dragview).getVisibility());
        // The launcher package and action are filled from the loaded list.
        assertEquals("org.example.launcher", ThemeApiCall._PACKAGENAME);
        assertEquals("org.example.launcher.APPLY_THEME", ThemeApiCall._THEMEACTION);

        // From here each download breaks halfway, yet a new start still shows the four themes, so
        // they come from the copy saved by the first load.
        dropDownloads();
        assertEquals("Rose Violet Teal Amber ", titles(loadedGrid(start())));
        stopServer();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the list still comes from the saved copy.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("Rose Violet Teal Amber ", titles(loadedGrid(start())));
    }

    @Test
    public void withNoServerAndNoCacheTheHandleHidesAndThePanelStaysClosed() throws Exception {
        Activity activity = start();
        View handle = activity.findViewById(R.id.dragview);
        // With neither server nor saved copy, the handle ends up hidden and disabled, the grid
        // stays empty and the panel closed.
        waitUntil(() -> handle.getVisibility() == View.INVISIBLE);
        assertFalse(handle.isEnabled());
        assertFalse(((SlidingUpPanelLayout) activity.findViewById(R.id.slidingpanel)).isExpanded());
        assertEquals(0, ((GridView) activity.findViewById(R.id.gv_more_themes)).getCount());
    }

    @Test
    public void tappingAThemeOpensItsStorePageOrElseItsWebPage() throws Exception {
        serveThemes();
        Activity activity = start();
        GridView grid = loadedGrid(activity);
        // Position 1 is the second theme. Robolectric starts any intent here, so the store address
        // opens.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("market://details?id=org.example.theme.violet",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With intents now checked and only the web address answered, the store intent fails and
        // the tap falls back to the theme's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        answer("https://play.google.com/store/apps/details?id=org.example.theme.violet");
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("https://play.google.com/store/apps/details?id=org.example.theme.violet",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
