/*
 * An abstract activity that previews a theme: a phone-framed pager of asset screenshots that
 * auto-scrolls back and forth, a full-screen pager kept in step with it, a sliding panel of other
 * themes, and buttons to apply or share. onCreate starts the ad SDK with the id from readId, wires
 * the views, and reads the "_theme" preferences to decide whether a rating prompt is due. It then
 * loads the other themes and, when screenshots exist, builds both pagers. mHandler, mRunnable and
 * the direction field drive the auto-scroll: onFullView stops it and onSmallView restarts it,
 * while the animating flag keeps those two switches from overlapping.
 */
package com.elbelix.studio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.startapp.sdk.ads.splash.SplashConfig;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.elbelix.studio.extra.BlurBitmapTransform;
import com.elbelix.studio.extra.ThemeApiCall;
import com.elbelix.studio.ui.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class ParentActivity extends Activity {

    /**
     * Set by the apply button: true once the theme action starts, false when starting it throws.
     */
    static boolean isLauncherInstalled = true;
    private ViewPager mPager, mPagerFull;
    private ImageView imageBlur;
    private SlidingUpPanelLayout mPanelLayout;
    private final List<String> screens = new ArrayList<>();
    /**
     * Holds 0.8 until the layout pass in showPager replaces it with the ratio of small pager width
     * to screen width. It serves as both the start scale and the start alpha of the full pager.
     */
    private float scaleFactor = 0.8f;
    /**
     * Half of the small pager's top margin; the full pager is shifted up by this amount when drawn
     * at small size.
     */
    private int transitionY = 0;
    /**
     * Auto-scroll state read by mRunnable: 0 stops it, 1 steps forward, -1 steps back.
     */
    private int direction = 0;
    private View mDragView;
    private GridView mGridView;
    private ThemeAdapter mAdapter;
    /**
     * Bound to the main looper so mRunnable's page changes run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app id comes from the subclass and is used, with the splash built from the landing
        // layout, before super.onCreate runs, so readId cannot rely on any view.
        String appId = readId();
        StartAppSDK.init(this, appId, true);
        StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.USER_DEFINED).setCustomScreen(R.layout.landing));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The whole content fades from transparent to opaque over two seconds, starting after one
        // second.
        ObjectAnimator opacityAnimator = ObjectAnimator.ofFloat(findViewById(R.id.root_content), View.ALPHA, 0.0f, 1.0f);
        opacityAnimator.setStartDelay(1000);
        opacityAnimator.setDuration(2000);
        opacityAnimator.start();
        // The "applied", "_apply_time" and "_rate_count" keys here are shared with the apply
        // button and showRateAlert.
        SharedPreferences mpref = getSharedPreferences("_theme", Context.MODE_PRIVATE);
        mPager = findViewById(R.id.screen_pager);
        mPagerFull = findViewById(R.id.screen_pager_full);
        imageBlur = findViewById(R.id.blur_image);
        mGridView = findViewById(R.id.gv_more_themes);
        mDragView = findViewById(R.id.dragview);
        mPanelLayout = findViewById(R.id.slidingpanel);

        // Entries are file names under the asset folder "screen"; both pagers and the blurred
        // background load from that path.
        screens.addAll(ThemeApiCall.getScreenShots(getApplicationContext()));

        mAdapter = new ThemeAdapter(this);
        mGridView.setNumColumns(3);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid adapter's items are ThemePojo objects; the cast relies on ThemeAdapter
                // holding only those.
                ThemeApiCall.ThemePojo theme = (ThemeApiCall.ThemePojo) mAdapter.getItem(position);
                ThemeApiCall.gotoTheme(ParentActivity.this, theme);
            }
        });

        final View themeContent = findViewById(R.id.theme_content);
        mDragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPanelLayout.isExpanded()) {
                    mPanelLayout.collapsePane();
                } else {
                    mPanelLayout.expandPane();
                }
            }
        });

        final ImageView imageArrow = findViewById(R.id.im_arrow);
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        final View bar = findViewById(R.id.topbar);
        // Each visual follows the slide offset linearly. At offset 0.5 the theme content is half
        // transparent, the arrow is turned 90 degrees and the bar colour is halfway between
        // 0xE8FFFFFF and 0x3FFFFFFF.
        mPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset, boolean launched) {
                themeContent.setAlpha(slideOffset);
                imageArrow.setRotation(180 * (1 - slideOffset));
                bar.setBackgroundColor((Integer) argbEvaluator.evaluate(slideOffset, 0xE8FFFFFF, 0x3FFFFFFF));
            }
        });

        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null package name leads to the network alert, which offers a retry of load.
                if (ThemeApiCall._PACKAGENAME != null) {
                    // Below Android R the launcher is checked as installed before the intent is
                    // sent. From R on that check is skipped, and a failure to start the activity
                    // is caught and shown with the same alert.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !ThemeApiCall.isInstalled(getApplicationContext(), ThemeApiCall._PACKAGENAME)) {
                        showInstallAlert();
                    } else {
                        try {
                            startActivity(new Intent(ThemeApiCall._THEMEACTION)
                                    .putExtra("package", getPackageName())
                                    .setPackage(ThemeApiCall._PACKAGENAME)
                            );
                            // Recording the apply time lets a later launch decide whether to ask
                            // for a rating.
                            mpref.edit().putBoolean("applied", true).putLong("_apply_time", System.currentTimeMillis()).apply();
                            finish();
                            isLauncherInstalled = true;
                        } catch (Exception e) {
                            showInstallAlert();
                            isLauncherInstalled = false;
                        }
                    }
                } else {
                    showNetworkAlert();
                }
            }
        });

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeApiCall.shareTheme(ParentActivity.this);
            }
        });
        // A rating prompt is due only if a theme was applied, more than 300000 ms (five minutes)
        // have passed since, and fewer than five ratings have been counted. Applied six minutes
        // ago with a count of 2 gives true; applied two minutes ago gives false.
        boolean appliedTheme = mpref.getBoolean("applied", false);
        if (appliedTheme) {
            long apply_time = mpref.getLong("_apply_time", 0L);
            int rateCount = mpref.getInt("_rate_count", 0);
            long delaySinceApply = System.currentTimeMillis() - apply_time;
            appliedTheme = (delaySinceApply > 300000) && (rateCount < 5);
        }
        load(appliedTheme);
        // showPager reads screens.get(0), so it runs only when at least one screenshot exists.
        if (screens.size() > 0) showPager();
    }

    /**
     * Supplies the ad SDK app id; it is called before super.onCreate.
     */
    abstract protected String readId();

    /**
     * Shows an interstitial on about half of the calls, decided by a random boolean.
     */
    private void shouldShowAd() {
        Random random = new Random();
        if (random.nextBoolean()) {
            StartAppAd.showAd(this);
        }
    }

    /**
     * Each press undoes one layer: the expanded panel first, then the full-screen view, and only
     * then does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (mPanelLayout.isExpanded()) {
            mPanelLayout.collapsePane();
            shouldShowAd();
        } else if (mPagerFull.getVisibility() == View.VISIBLE) {
            onSmallView();
            shouldShowAd();
        } else {
            // Unless the activity was started with a "fromLauncher" extra, the launcher's home
            // screen is opened when its package is known and, below R, installed. A failure to
            // start it is ignored and the activity still finishes.
            if (ThemeApiCall._PACKAGENAME != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ThemeApiCall.isInstalled(getApplicationContext(), ThemeApiCall._PACKAGENAME))) {
                Intent intent = getIntent();
                if (!intent.hasExtra("fromLauncher"))
                    try {
                        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).setPackage(ThemeApiCall._PACKAGENAME));
                    } catch (Exception e) {
                    }
            }
            super.onBackPressed();
        }
    }

    /**
     * Mirrors the selected page from one pager to the other. Each pager carries one instance, and
     * the two instances point at each other.
     */
    private static class Page implements ViewPager.OnPageChangeListener {

        private ViewPager otherPager;
        // The listener registered on the other pager.
        private Page otherPage;

        Page(ViewPager otherPager) {
            this.otherPager = otherPager;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Detaching the other pager's listener while moving it stops that listener from
            // calling back into this pager, which would loop between the two.
            otherPager.removeOnPageChangeListener(otherPage);
            otherPager.setCurrentItem(position);
            otherPager.addOnPageChangeListener(otherPage);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Sizes depend on measured heights, which are zero before layout, so they are computed in a
     * global layout listener. The first screenshot is also loaded, blurred, as the background.
     */
    private void showPager() {
        final ImageView imagePhone = findViewById(R.id.frame_image);
        imagePhone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float density = ParentActivity.this.getResources().getDisplayMetrics().density;
                int toolbar = 0;
                // With toolbar at 0, the height is simply the measured height of frame_over.
                int height = findViewById(R.id.frame_over).getHeight() - toolbar;

                // Removing the listener on its first call makes this sizing run only once.
                imagePhone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The phone frame keeps a fixed width-to-height ratio, so a height of 1000 px
                // gives a width of 672 px. A 120 dp bottom margin leaves room below it.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (height * 0.67202574f), height);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.topMargin = 0;
                params.bottomMargin = (int) (120 * density);
                findViewById(R.id.frame).setLayoutParams(params);
                ImageView imageArrow = findViewById(R.id.im_arrow);
                ((AnimationDrawable) imageArrow.getDrawable()).start();

                ImageView bottomBar = findViewById(R.id.bottom_bar);
                DisplayMetrics display = ParentActivity.this.getResources().getDisplayMetrics();
                // The bottom bar height scales with screen width, so 1080 px wide gives a 240 px
                // bar. The bar is tinted with theme_color.
                int barHeight = (int) (display.widthPixels * 0.22314815f);
                bottomBar.setLayoutParams(new FrameLayout.LayoutParams(display.widthPixels, barHeight));
                bottomBar.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.theme_color), PorterDuff.Mode.SRC_ATOP);


                // The pager fills 93.3% of the frame width and 97% of its height, offset down by
                // 4% of the phone image height. A 672 by 1000 frame gives a 626 by 970 pager.
                int widthPager = (int) (params.width * 0.933f);
                params = new FrameLayout.LayoutParams(widthPager, (int) (height * 0.97f));
                params.topMargin = (int) (imagePhone.getHeight() * 0.04f);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                mPager.setLayoutParams(params);
                ParentActivity.this.transitionY = (params.topMargin + toolbar) / 2;
                // Dividing the small pager width by the screen width gives the scale at which the
                // full pager matches it; 626 over 1080 is about 0.58.
                ParentActivity.this.scaleFactor = (float) widthPager / display.widthPixels;
            }

        });


        //noinspection ConstantConditions
        Picasso.with(this)
                .load("file:///android_asset/screen/" + screens.get(0))
                .transform(new BlurBitmapTransform(getApplicationContext()))
                .into(imageBlur);

        // One adapter serves both pagers. Each call inflates a new view, so the same position
        // shows the same screenshot in each, and a tap switches between small and full view.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View itemView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.image, container, false);
                ImageView image = itemView.findViewById(R.id.image);
                //noinspection ConstantConditions
                Picasso.with(ParentActivity.this)
                        .load("file:///android_asset/screen/" + screens.get(position))
                        .into(image);
                container.addView(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPagerFull.getVisibility() == View.VISIBLE) {
                            onSmallView();
                        } else {
                            onFullView();
                        }
                    }
                });
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object view) {
                container.removeView((View) view);
            }

            @Override
            public int getCount() {
                return screens.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself, so an identity check matches the
                // page key.
                return view == o;
            }
        };


        // Each listener targets the opposite pager, and each is given the other's listener so it
        // can detach it while syncing.
        Page page = new Page(mPagerFull);
        Page pageFull = new Page(mPager);
        page.otherPage = pageFull;
        pageFull.otherPage = page;
        mPager.addOnPageChangeListener(page);
        mPagerFull.addOnPageChangeListener(pageFull);

        mPagerFull.setAdapter(pagerAdapter);
        mPager.setAdapter(pagerAdapter);

        // Clearing pending steps before posting keeps a single auto-scroll chain running. The
        // first step comes 2.5 s later, moving forward.
        if (mRunnable != null)
            mHandler.removeCallbacks(mRunnable);
        direction = 1;
        mHandler.postDelayed(mRunnable, 2500);
    }

    /**
     * Bounces between the ends and reposts itself every 2.5 s. With 3 pages it goes 0, 1, 2, 1, 0,
     * 1 and so on, turning at the last page and at the first.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the chain until something posts it again.
            if (direction == 0) return;
            int count = mPager.getAdapter().getCount();
            if (count == 0) {
                return;
            }
            int current = mPager.getCurrentItem();
            if (current >= count - 1) {
                direction = -1;
            } else if (current == 0) {
                direction = 1;
            }
            int next = current + direction;
            // With one page, direction becomes -1 and next is -1, and -1 % 1 is 0, so the pager
            // stays on page 0.
            mPager.setCurrentItem(next % count, true);
            mHandler.postDelayed(this, 2500);
        }
    };

    @Override
    protected void onDestroy() {
        // Auto-scroll ends with the screen, so the step does not keep posting itself.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Shrinks the full pager back over the small one in 200 ms: alpha and scale go from 1 to
     * scaleFactor, and it moves up by transitionY. The phone frame views reappear at once and
     * auto-scroll resumes.
     */
    private void onSmallView() {
        if (animating) return;
        // Auto-scroll, stopped by onFullView, goes on from the current page.
        direction = 1;
        mHandler.postDelayed(mRunnable, 2500);
        // Clearing the flags ends the fullscreen mode set by onFullView.
        getWindow().getDecorView().setSystemUiVisibility(0);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(mPagerFull, "alpha", 1.0f, scaleFactor);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mPagerFull, "scaleX", 1.0f, scaleFactor);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mPagerFull, "scaleY", 1.0f, scaleFactor);
        ObjectAnimator transitionAnimator = ObjectAnimator.ofFloat(mPagerFull, View.TRANSLATION_Y, 0, -transitionY);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(fadeAnimator, scaleXAnimator, scaleYAnimator, transitionAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The full pager is hidden only after the shrink finishes, so the shrink stays
                // visible.
                mPagerFull.setVisibility(View.GONE);
                animating = false;
            }
        });
        animating = true;
        set.start();

        findViewById(R.id.frame_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.frame_over).setVisibility(View.VISIBLE);
    }

    /**
     * Set just before each 200 ms switch starts and cleared when it ends. Both switches return
     * early while it is set, so taps during an animation are ignored.
     */
    private boolean animating = false;

    /**
     * Stops auto-scroll, enters fullscreen, and grows the full pager from the small pager's size
     * and position to full size. The phone frame views are hidden while it shows.
     */
    private void onFullView() {
        if (animating) return;
        direction = 0;
        if (mRunnable != null) mHandler.removeCallbacks(mRunnable);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The pager must be visible before the grow animation starts, because onSmallView left it
        // GONE.
        mPagerFull.setVisibility(View.VISIBLE);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(mPagerFull, "alpha", scaleFactor, 1.0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mPagerFull, "scaleX", scaleFactor, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mPagerFull, "scaleY", scaleFactor, 1.0f);
        ObjectAnimator transitionAnimator = ObjectAnimator.ofFloat(mPagerFull, View.TRANSLATION_Y, -transitionY, 0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(fadeAnimator, scaleXAnimator, scaleYAnimator, transitionAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        animating = true;
        set.start();
        findViewById(R.id.frame_bottom).setVisibility(View.INVISIBLE);
        findViewById(R.id.frame_over).setVisibility(View.INVISIBLE);
    }

    /**
     * Requests the other themes from ThemeApiCall. A non-empty list fills the grid, enables the
     * panel drag, and shows the rating prompt when one is due. An empty list leaves the panel as
     * it was, and an error disables and collapses it.
     */
    private void load(final boolean appliedTheme) {
        ThemeApiCall.loadOtherTheme(getApplicationContext(), new ThemeApiCall.ThemeLoaderCallback() {
            @Override
            public void onThemeLoadedSuccess(List<ThemeApiCall.ThemePojo> themes) {
                if (themes.size() > 0) {
                    mAdapter.setThemes(themes);
                    mPanelLayout.setEnableDragViewTouchEvents(true);
                    mDragView.setEnabled(true);
                    mDragView.setVisibility(View.VISIBLE);
                    if (appliedTheme)
                        showRateAlert();
                }
            }

            @Override
            public void onThemeLoadError() {
                mPanelLayout.setEnableDragViewTouchEvents(false);
                mPanelLayout.collapsePane();
                mDragView.setEnabled(false);
                mDragView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Offers the launcher through gotoLauncher. Declining expands the panel so the other themes
     * are shown instead.
     */
    private void showInstallAlert() {
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert_title_launcher) + "(Ad)")
                .setMessage(R.string.alert_message_launcher)
                .setPositiveButton(R.string.alert_btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ThemeApiCall.gotoLauncher(ParentActivity.this);
                    }
                })
                .setNegativeButton(R.string.alert_btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!mPanelLayout.isExpanded()) {
                            mPanelLayout.expandPane();
                        }
                    }
                })
                .create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });

    }

    /**
     * Retry calls load(false), so it reloads the other themes but never brings up the rating
     * prompt.
     */
    private void showNetworkAlert() {
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_error)
                .setMessage(R.string.alert_message_error)
                .setPositiveButton(R.string.alert_btn_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        load(false);
                    }
                })
                .setNegativeButton(R.string.alert_btn_later, null)
                .create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });

    }

    /**
     * Clearing "applied" and resetting the time means no further prompt until a theme is applied
     * again. Each press of the rate button adds one to "_rate_count", and once the count reaches 5
     * onCreate stops asking.
     */
    private void showRateAlert() {
        final SharedPreferences mpref = getSharedPreferences("_theme", Context.MODE_PRIVATE);
        mpref.edit().putBoolean("applied", false).putLong("_apply_time", System.currentTimeMillis()).apply();
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.alert_title_rate)
                .setMessage(R.string.alert_message_rate)
                .setPositiveButton(R.string.alert_btn_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Passing this app's own package name opens its entry rather than another
                        // theme's.
                        ThemeApiCall.gotoTheme(ParentActivity.this, getPackageName());
                        int rate_count = mpref.getInt("_rate_count", 0);
                        mpref.edit().putInt("_rate_count", rate_count + 1).apply();
                    }
                })
                .setNegativeButton(R.string.alert_btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!mPanelLayout.isExpanded()) {
                            mPanelLayout.expandPane();
                        }
                    }
                })
                .create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });

    }


}
