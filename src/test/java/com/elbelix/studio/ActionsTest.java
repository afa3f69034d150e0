/*
 * Robolectric tests of the activity's buttons, dialogs and back key. Each test starts the activity
 * through TestSupport, either with no server or with the theme list served and loaded. It then
 * clicks views or dialog buttons, runs the main looper, and checks the intents started, the
 * dialogs shown, the clipboard and the "_theme" preferences. Tests that need the server serve it
 * themselves, and tearDown stops it.
 */
package com.elbelix.studio;

import static com.elbelix.studio.TestSupport.answer;
import static com.elbelix.studio.TestSupport.idle;
import static com.elbelix.studio.TestSupport.serveThemes;
import static com.elbelix.studio.TestSupport.start;
import static com.elbelix.studio.TestSupport.startLoaded;
import static com.elbelix.studio.TestSupport.stopServer;
import static com.elbelix.studio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;

import com.elbelix.studio.extra.ThemeApiCall;
import com.elbelix.studio.ui.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    @After
    public void tearDown() {
        // Frees the server's address so the next test can serve on it again.
        stopServer();
    }

    /**
     * Checks that the newest dialog has the expected title, ignoring an "(Ad)" mark in the shown
     * title, then clicks the button and runs what the click posted at the current time.
     */
    private static void press(Activity activity, int title, int button) {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(title), shadowOf(alert).getTitle().toString().replace("(Ad)", ""));
        alert.getButton(button).performClick();
        idle(0);
    }

    private static SharedPreferences preferences() {
        // The preferences file the activity keeps its apply and rate records in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("_theme", Context.MODE_PRIVATE);
    }

    @Test
    public void applyStartsTheLauncherThemeActionRecordsItAndCloses() throws Exception {
        Activity activity = startLoaded(null);
        activity.findViewById(R.id.btn_apply).performClick();
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.launcher.APPLY_THEME", apply.getAction());
        assertEquals("org.example.launcher", apply.getPackage());
        assertEquals(activity.getPackageName(), apply.getStringExtra("package"));
        assertTrue(preferences().getBoolean("applied", false));
        assertTrue(preferences().getLong("_apply_time", 0) > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyWithoutTheLauncherOffersItsStorePageAndTheClipboardOrThePanel() throws Exception {
        Activity activity = startLoaded(null);
        // From now on, starting an intent that nothing resolves throws. The apply intent then
        // fails and the launcher dialog appears instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_apply).performClick();
        // Registered before the click on the positive button so that the store intent it starts
        // resolves.
        answer("market://details?id=org.example.launcher");
        press(activity, R.string.alert_title_launcher, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=org.example.launcher", shadowOf(activity).getNextStartedActivity().getDataString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getPackageName(), clipboard.getPrimaryClip().getItemAt(0).getText());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_apply).performClick();
        // The negative button opens the theme panel; idle(1000) lets the slide finish.
        press(activity, R.string.alert_title_launcher, DialogInterface.BUTTON_NEGATIVE);
        idle(1000);
        assertTrue(((SlidingUpPanelLayout) activity.findViewById(R.id.slidingpanel)).isExpanded());
    }

    @Test
    public void applyWithNoThemeListOffersToRetryTheLoad() throws Exception {
        Activity activity = start();
        // With no server the list is empty, so apply starts nothing and shows the error dialog.
        activity.findViewById(R.id.btn_apply).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Served before the retry, so the reload it starts can succeed.
        serveThemes();
        press(activity, R.string.alert_title_error, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ((GridView) activity.findViewById(R.id.gv_more_themes)).getCount() > 0);
        // The launcher package comes from the loaded list, so setting it proves the reload worked.
        assertEquals("org.example.launcher", ThemeApiCall._PACKAGENAME);
    }

    @Test
    public void shareOffersAChooserWithTextNamingThisPackage() {
        Activity activity = start();
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.sns_share_theme, activity.getPackageName()),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Saves a past apply and a rate count before the start, clears earlier dialogs so that showing
     * none reads as null, and stops the server the start used so the next call can serve again.
     */
    private static Activity startAppliedMinutesAgo(long minutes, int rateCount) throws Exception {
        preferences().edit().putBoolean("applied", true)
                .putLong("_apply_time", System.currentTimeMillis() - minutes * 60000)
                .putInt("_rate_count", rateCount).apply();
        ShadowDialog.reset();
        Activity activity = startLoaded(null);
        stopServer();
        return activity;
    }

    @Test
    public void theRateAlertShowsOnlyOverFiveMinutesAfterApplyAndBelowFiveRates() throws Exception {
        // 4 minutes ago: too soon for the prompt. 6 minutes with 5 rates: the count has reached
        // the limit. 6 minutes with 4 rates: the prompt shows.
        startAppliedMinutesAgo(4, 0);
        assertNull(ShadowDialog.getLatestDialog());
        startAppliedMinutesAgo(6, 5);
        assertNull(ShadowDialog.getLatestDialog());
        Activity activity = startAppliedMinutesAgo(6, 4);
        press(activity, R.string.alert_title_rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The positive button raises the count from 4 to 5 and clears the applied flag.
        assertEquals(5, preferences().getInt("_rate_count", 0));
        assertFalse(preferences().getBoolean("applied", true));
    }

    @Test
    public void backSendsTheUserToTheLauncherHomeUnlessOpenedFromIt() throws Exception {
        Activity activity = startLoaded(null);
        activity.onBackPressed();
        // Back from a normal start opens the launcher's home screen.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals("org.example.launcher", home.getPackage());
        assertTrue(activity.isFinishing());

        // Stopped because startLoaded serves again on the same address.
        stopServer();
        activity = startLoaded(new Intent().putExtra("fromLauncher", true));
        activity.onBackPressed();
        // Opened from the launcher, back only finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
