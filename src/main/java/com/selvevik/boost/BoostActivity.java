/*
 * Runs a timed memory boost screen and sequences ads around it. onCreate binds the views and a
 * loading dialog, then calls boost(), which derives a count from the time since the last stored
 * boost. Above 2, boost() saves the new time and animates a 0 to 100 counter from a Timer whose
 * ticks are posted to the main thread; otherwise it shows an already-optimized result. At the end
 * an interstitial is shown if one is loaded, and its dismissal or absence leads to showNativeAd().
 * Leaving through back goes via openNewApp(), which may show an interstitial first and then
 * relaunches the app's launch activity, with the boost flag, dialog and mInterstitialAd shared by
 * all these callbacks.
 */
package com.selvevik.boost;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.github.bradaza.views.CircularProgressView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.selvevik.R;

import java.util.Date;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BoostActivity extends AppCompatActivity {

    /**
     * Name of the private SharedPreferences file that stores the last boost time.
     */
    private static final String KEY_BOOST_STORAGE = "KEY_BOOST_STORAGE";
    /**
     * Key for the epoch-millisecond time of the last boost that ran the counter; a missing value
     * reads as 0, so a first run counts as a long gap.
     */
    private static final String KEY_BOOST_TIME = "KEY_BOOST_TIME";
    /**
     * One minute in milliseconds, used to turn elapsed time into minutes.
     */
    private static final long MINUTE = 60 * 1000L;
    LinearLayout parent, boostWrapper, btnBack, boostInfo, optimizeView;
    FrameLayout boostProcess;
    CircularProgressView process;
    TextView textProcess, textAppRunning, textOptimize, textPercentOptimize, headerAd, bodyAd;
    Button closeAd, actionAd;
    Timer timer;
    Runnable runnable;
    SharedPreferences sharedPreferences;
    Dialog dialog;

    /**
     * Set when a native ad has been bound into nativeAdView and reset when a load fails;
     * showNativeAd slides the ad in only while it is true.
     */
    Boolean adsLoaded = false;

    InterstitialAd mInterstitialAd;
    Handler timeOut;

    /**
     * Becomes true inside the MobileAds init callback, so later boost() calls skip initialization
     * and only preload the interstitial.
     */
    boolean mobileAdsInit = false;

    /**
     * appRunning is the figure shown as apps and percent freed; cleanProcess counts timer ticks
     * from 0 to 100.
     */
    long appRunning = 0, cleanProcess = 0;

    Integer nativeAdHeight = 0;
    Integer screenHeight = 0;

    /**
     * True once the counter path has run; it decides whether an interstitial's close shows the
     * native ad (stay) or relaunches the app (leave).
     */
    boolean boost = false;
    /**
     * Refreshed by checkSubStatus at each boost(); while true, no ads are loaded or shown.
     */
    boolean isVip = false;

    NativeAdView nativeAdView;
    AdChoicesView adChoicesView;
    MediaView mediaAd;
    ImageView advertiserView, iconSuccess, iconAd;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_screen);
        parent = findViewById(R.id.parent);
        btnBack = findViewById(R.id.btn_back);
        boostWrapper = findViewById(R.id.boost_wrapper);
        boostProcess = findViewById(R.id.boost_process);
        process = findViewById(R.id.process);
        textProcess = findViewById(R.id.text_process);
        boostInfo = findViewById(R.id.boost_info);
        textAppRunning = findViewById(R.id.text_app_running);
        optimizeView = findViewById(R.id.optimize_view);
        progressBar = findViewById(R.id.progress_bar);
        iconSuccess = findViewById(R.id.icon_success);
        textOptimize = findViewById(R.id.text_optimize);
        textPercentOptimize = findViewById(R.id.text_percent_optimize);
        nativeAdView = findViewById(R.id.native_ad);
        adChoicesView = findViewById(R.id.ad_choice_view);
        mediaAd = findViewById(R.id.media_view);
        iconAd = findViewById(R.id.icon_ad);
        headerAd = findViewById(R.id.header_ad);
        bodyAd = findViewById(R.id.body_ad);
        closeAd = findViewById(R.id.close_ad);
        actionAd = findViewById(R.id.action_ad);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        // Records the optimize view's measured height on every layout pass, since the height is
        // only known after layout.
        optimizeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                nativeAdHeight = optimizeView.getMeasuredHeight();
            }
        });

        btnBack.setOnClickListener(v -> {
            openNewApp();
        });

        closeAd.setOnClickListener(v -> {
            // Restores the bottom gap the optimize view has while no ad is shown, then slides the
            // ad out.
            optimizeView.setPadding(0, 0, 0, 120);
            closeNativeAd();
        });

        sharedPreferences = getSharedPreferences(KEY_BOOST_STORAGE, MODE_PRIVATE);
        // Built here, and rebuilt in openNewApp after onPause has dismissed and cleared it.
        dialog = new Dialog(this, R.style.LoadingDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog);
        boost();
    }

    private void checkSubStatus() {
        // VIP only when the stored string is exactly "true"; a missing value defaults to "false".
        isVip = getSharedPreferences("NATIVE_STORAGE", Context.MODE_PRIVATE).getString("SUB_STATUS", "false").equals("true");
    }

    private void openNewApp() {
        // Before a boost has run, leaving first tries to show an interstitial; after a boost, the
        // app is relaunched directly.
        if (!boost) {
            if (dialog == null && !isVip) {
                dialog = new Dialog(this, R.style.LoadingDialogTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_dialog);
            }
            // With an ad already loaded, the dialog shows for 2 seconds, then hides, and the ad
            // appears 300 ms later; its dismiss callback then relaunches the app.
            if (mInterstitialAd != null && !isVip) {
                if (dialog != null) {
                    dialog.show();
                }
                new Handler().postDelayed(() -> {
                    if (dialog != null) {
                        dialog.hide();
                    }
                    new Handler().postDelayed(() -> {
                        mInterstitialAd.show(this);
                    }, 300);
                }, 2000);
            } else {
                // Marks when loading starts so onAdLoaded can keep the dialog up for at least 3
                // seconds in total.
                timeStartLoadAds = new Date().getTime();
                if (dialog != null && !isVip) {
                    dialog.show();
                }
                loadInterAd(true);
            }
        } else {
            // Starts the app's own launch activity, bringing an existing instance to the front,
            // and closes this screen.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(launchIntent);
            finish();
        }
    }

    private void loadNativeAds() {
        Log.e("boost", "adsNativeLoaded: " + adsLoaded);
        // Loads at most one native ad unless a load fails, and never for VIP users.
        if (!adsLoaded && !isVip) {
            AdLoader adLoader = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID")
                    .forNativeAd(nativeAd -> {
                        adsLoaded = true;
                        // The AdChoices view is attached only when the ad carries AdChoices info.
                        if (nativeAd.getAdChoicesInfo() != null) {
                            nativeAdView.setAdChoicesView(adChoicesView);
                        }
                        // requireNonNull throws a NullPointerException if the ad has no media
                        // content.
                        mediaAd.setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));
                        mediaAd.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // The icon is fetched with Glide; errors are caught so the rest of the ad
                        // still binds.
                        if (nativeAd.getIcon() != null) {
                            try {
                                Glide.with(getApplicationContext())
                                        .load(nativeAd.getIcon().getUri())
                                        .into(iconAd);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        headerAd.setText(nativeAd.getHeadline());
                        bodyAd.setText(nativeAd.getBody());
                        actionAd.setText(nativeAd.getCallToAction());

                        // Each asset view is registered with the ad view before setNativeAd, so
                        // clicks and impressions are tracked on those views.
                        nativeAdView.setBodyView(bodyAd);
                        nativeAdView.setHeadlineView(headerAd);
                        nativeAdView.setMediaView(mediaAd);
                        nativeAdView.setIconView(iconAd);
                        nativeAdView.setCallToActionView(actionAd);
                        nativeAdView.setNativeAd(nativeAd);
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Clearing the flag lets a later loadNativeAds call try again.
                            adsLoaded = false;
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .build())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * showAds true means the user is leaving and an ad should appear now; false only preloads an
     * ad for the end of the boost.
     */
    private void loadInterAd(boolean showAds) {
        Log.e("boost", "mInterstitialAd: " + mInterstitialAd);
        // VIP users skip ads entirely; if they are leaving before a boost, the app is relaunched
        // at once.
        if (isVip) {
            if (!boost) {
                if (showAds) {
                    final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(launchIntent);
                    finish();
                }
            }
            return;
        }
        // An ad loaded earlier is shown after the dialog hides, with a 300 ms gap.
        if (mInterstitialAd != null) {
            if (showAds) {
                if (dialog != null) {
                    dialog.hide();
                }
                new Handler().postDelayed(() -> {
                    mInterstitialAd.show(this);
                }, 300);
            }
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // Stored so that the end of the boost or openNewApp can show it.
                            mInterstitialAd = interstitialAd;
                            Log.e("boost", "onAdLoaded");
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d("boost", "Ad dismissed fullscreen content.");
                                    // An interstitial is single-use, so it is dropped once it
                                    // closes.
                                    mInterstitialAd = null;
                                    // Before a boost, the close continues the exit; after a boost,
                                    // it reveals the result and the native ad.
                                    if (!boost) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(launchIntent);
                                        finish();
                                    } else {
                                        showNativeAd();
                                    }
                                }
                            });

                            if (showAds) {
                                Log.e("boost", "show inter ads");
                                long time = new Date().getTime();
                                // Example: a load that took 1200 ms leaves 1800 ms more, so the
                                // dialog stays up 3 seconds in total; a load longer than 3 seconds
                                // gives a negative value, clamped to 0.
                                long delay = 3000 - (time - timeStartLoadAds);
                                if (delay <= 0) {
                                    delay = 0;
                                }

                                // When boost is already true, the ad is shown with no wait.
                                new Handler().postDelayed(() -> {
                                    if (dialog != null) {
                                        dialog.hide();
                                    }
                                    new Handler().postDelayed(() -> {
                                        mInterstitialAd.show(BoostActivity.this);
                                    }, 300);
                                }, boost ? 0 : delay);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.d("boost", loadAdError.toString());
                            mInterstitialAd = null;
                            // A failed preload changes nothing: the boost's own end shows the
                            // native ad when no interstitial has come.
                            if (!showAds) return;
                            if (!boost) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(launchIntent);
                                finish();
                            } else {
                                showNativeAd();
                            }
                        }
                    });
        }
    }

    /**
     * Epoch milliseconds set by openNewApp when a showing load starts; read by onAdLoaded to size
     * the dialog delay.
     */
    private long timeStartLoadAds = 0;

    private void boost() {
        // Refreshed first, because both the ad setup and the counter path read isVip.
        checkSubStatus();
        final long now = new Date().getTime();
        Random rand = new Random();
        // Milliseconds since the stored boost time; the 0 default on a first run gives a very
        // large gap.
        long appTime = now - sharedPreferences.getLong(KEY_BOOST_TIME, 0);
        // Example: 10 minutes gives 5, 5 minutes gives 2 (no counter) and 34 minutes or more gives
        // 17, so at least 6 minutes must pass between full boosts.
        appRunning = appTime >= 34 * MINUTE ? 17 : appTime / MINUTE / 2;

        Log.e("boost", "mobileAdsInit: " + mobileAdsInit);
        // The ads SDK is initialized once per activity; its callback loads the native ad and, when
        // a boost will run, preloads the interstitial.
        if (!mobileAdsInit && !isVip) {
            MobileAds.initialize(this, initializationStatus -> {
                mobileAdsInit = true;
                loadNativeAds();
                if (appRunning > 2) {
                    loadInterAd(false);
                }
            });
        } else {
            if (appRunning > 2) {
                loadInterAd(false);
            }
        }

        // Resets the screen to a spinner before the 1-second delay decides which path to show.
        initViews();
        new Handler().postDelayed(() -> {
            if (appRunning > 2) {
                boost = true;
                // The time is saved only on this path, so a short gap does not restart the wait.
                sharedPreferences.edit().putLong(KEY_BOOST_TIME, now).apply();

                // Adds 0 to 2, so appRunning ends between 3 and 19.
                appRunning += rand.nextInt(3);
                boostWrapper.setVisibility(View.VISIBLE);
                boostProcess.setVisibility(View.VISIBLE);
                boostInfo.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // boost() can run again through onNewIntent, so any earlier timer is stopped
                // first and the count starts again from 0.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                cleanProcess = 0;
                timer = new Timer();
                // The period is 50 / (20 / appRunning) ms: appRunning 3 gives 50/6 = 8 ms, 10
                // gives 25 ms, and 11 to 19 give 50 ms, so 100 ticks take about 0.8 to 5 seconds.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer runs on a background thread, so each tick is posted to the
                        // main looper before it touches views.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                Log.i("boost", "Run every 100 milliseconds");
                                cleanProcess += 1;
                                process.setProgress(cleanProcess);
                                // Ticks posted before the timer was cancelled can still run and
                                // push cleanProcess past 100, so the text is clamped and only the
                                // 100th tick ends the boost.
                                textProcess.setText(Math.min(cleanProcess, 100) + "");
                                // Shows ticks / (100 / appRunning), capped at appRunning; with
                                // appRunning 10 the step is 10, so tick 45 shows 4/10 and tick 100
                                // shows 10/10.
                                textAppRunning.setText(Math.min(cleanProcess / (100 / appRunning > 0 ? 100 / appRunning : 1), appRunning) + "/" + appRunning);
                                if (cleanProcess == 100) {
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                    Log.e("boost", "mInterstitialAd process: " + mInterstitialAd);
                                    // If the preload has not finished, one more check after 1.5
                                    // seconds falls back to the native ad; a shown interstitial
                                    // reaches the native ad through its dismiss callback.
                                    if (mInterstitialAd != null) {
                                        mInterstitialAd.show(BoostActivity.this);
                                    } else {
                                        new Handler().postDelayed(() -> {
                                            if (mInterstitialAd != null) {
                                                mInterstitialAd.show(BoostActivity.this);
                                            } else {
                                                showNativeAd();
                                            }
                                        }, 1500);
                                    }
                                }
                            }
                        });
                    }

                }, 0, 50 / (20 / appRunning));
            } else {
                // Too soon after the last boost, so the success state is shown straight away with
                // no counter.
                boost = false;
                optimizeView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                iconSuccess.setVisibility(View.VISIBLE);
                textOptimize.setVisibility(View.VISIBLE);
                textPercentOptimize.setText("Boosted to best status!");
                textPercentOptimize.setVisibility(View.VISIBLE);

                // A pending reveal from an earlier boost() call is cancelled so that only one
                // runs.
                if (timeOut != null && runnable != null) {
                    timeOut.removeCallbacks(runnable);
                    timeOut = null;
                    runnable = null;
                }
                timeOut = new Handler();
                // After 1.5 seconds, the check icon goes away and the result appears with the
                // native ad.
                runnable = () -> {
                    iconSuccess.setVisibility(View.GONE);
                    optimizeView.setPadding(0, 0, 0, 0);
                    showNativeAd();
                };
                timeOut.postDelayed(runnable, 1500);
            }
        }, 1000);
    }

    /**
     * Shows the boost result and, if a native ad was loaded, slides it in.
     */
    final void showNativeAd() {
        // Hides the counter views and shows the result text in the optimize view.
        boostWrapper.setVisibility(View.GONE);
        boostProcess.setVisibility(View.GONE);
        boostInfo.setVisibility(View.GONE);

        optimizeView.setVisibility(View.VISIBLE);
        textOptimize.setVisibility(View.VISIBLE);
        // appRunning above 2 means the counter ran, so the figure is shown as a percent.
        textPercentOptimize.setText(appRunning > 2 ? appRunning + "% Memory freed up" : "Boosted to best status!");
        textPercentOptimize.setVisibility(View.VISIBLE);
        optimizeView.setPadding(0, 0, 0, 0);
        Log.e("boost", "adsNativeLoaded process: " + adsLoaded);
        // The slide from the bottom is a delayed transition on parent that targets only the ad
        // view.
        if (adsLoaded && !isVip) {
            Transition slide = new Slide(Gravity.BOTTOM);
            slide.setDuration(500);
            slide.addTarget(R.id.native_ad);
            TransitionManager.beginDelayedTransition(parent, slide);
            nativeAdView.setVisibility(View.VISIBLE);
        }
    }

    private void closeNativeAd() {
        // Mirrors the slide in showNativeAd, so the ad leaves downward over 500 ms.
        Transition slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(500);
        slide.addTarget(R.id.native_ad);
        TransitionManager.beginDelayedTransition(parent, slide);

        nativeAdView.setVisibility(View.GONE);
    }

    private void initViews() {
        // Clears the counter text and progress so that a repeated boost() starts from a blank
        // state.
        process.setProgress(0);
        textProcess.setText("0");
        textAppRunning.setText("0/0");
        // The 120-pixel bottom gaps are cleared again in showNativeAd to make room for the ad.
        boostWrapper.setPadding(0, 0, 0, 120);
        boostWrapper.setVisibility(View.GONE);
        boostProcess.setVisibility(View.GONE);
        boostInfo.setVisibility(View.GONE);
        optimizeView.setPadding(0, 0, 0, 120);
        optimizeView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        iconSuccess.setVisibility(View.GONE);
        textOptimize.setVisibility(View.GONE);
        textPercentOptimize.setVisibility(View.GONE);
        // Also hides any native ad left visible from an earlier run.
        closeNativeAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent arrives here when this instance is reused; only one carrying the boost
            // extra restarts the boost.
            if (intent.getBooleanExtra("boost", false)) {
                boost();
            }
        }
    }

    @Override
    public void onBackPressed() {
        openNewApp();
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed and cleared so that no dialog window outlives the paused screen;
        // openNewApp builds a new one when needed.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Stops the counter timer so that no further ticks are scheduled.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
