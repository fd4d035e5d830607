/*
 * Lets the user pick dark-mode colors on sliders, previews them on the live site in a WebView, and
 * saves them to the app's private preferences. Each slider change restarts one shared Timer, so a
 * Task is scheduled only after changes stop. onPageFinished injects the bundled style sheet,
 * recolored from the current slider values. Apply saves at once, or on non-pro builds with a
 * loaded rewarded ad asks the user to watch it and saves from onRewarded. Saving or resetting
 * finishes with RESULT_OK and a true "result" extra, and the menu action finishes with
 * RESULT_CANCELED.
 */
package com.draberio.darkmode.fb;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.divyanshu.colorseekbar.ColorSeekBar;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;

/**
 * This class handles the color configuration.
 */
public class ColorConfigActivity extends AppCompatActivity implements  RewardedVideoAdListener{

    ColorConfigActivity me = this;
    ColorSeekBar backgroundColorSelector;
    ColorSeekBar textColorSelector;
    ColorSeekBar specialTextColorSelector;
    private WebView webViewPreview;
    private ImageView applyIV;
    private ImageView resetIV;
    Timer timer;
    /**
     * Delay in milliseconds between the last slider change and the scheduled Task.
     */
    int PREVIEW_CHECK_DELAY = 1500;
    RewardedVideoAd mRewardedVideoAd;
    AdRequest nonPersonalizedAdRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_config);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        timer = new Timer();

        backgroundColorSelector = findViewById(R.id.background_color_selector);
        backgroundColorSelector.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int color) {
                // Timer.cancel drops the pending Task, and a cancelled Timer accepts no new tasks,
                // hence the fresh Timer. Continuous dragging therefore yields one Task, run 1500
                // ms after the last move.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new Task(me), PREVIEW_CHECK_DELAY);
            }
        });

        textColorSelector = findViewById(R.id.text_color_selector);
        textColorSelector.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int color) {
                // Shares the timer with the background slider, so a change on either slider
                // restarts the wait for both.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new Task(me), PREVIEW_CHECK_DELAY);
            }
        });

        webViewPreview = findViewById(R.id.webViewPreview);

        //Creates a request that only loads non-personalized ads
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        nonPersonalizedAdRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

        applyIV = findViewById(R.id.applyIV);
        applyIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PRO is a Boolean and is unboxed here. When PRO is set or no ad is loaded, the
                // colors are saved directly.
                if (!BuildConfig.PRO && mRewardedVideoAd.isLoaded()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ColorConfigActivity.this);
                    // Set the Alert Dialog Message
                    builder.setTitle("Activate?")
                            .setMessage("To activate the colors, watch a short ad.")
                            .setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.out.println("Yes clicked.");
                                    // Nothing is saved here; saving waits for the reward callback
                                    // in onRewarded.
                                    mRewardedVideoAd.show();

                                }
                            })

                            .setNegativeButton("No.", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining only dismisses the dialog, and the activity stays
                                    // open with the chosen colors unsaved.
                                    System.out.println("No clicked.");
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    applyColors();
                }

            }
        });

        resetIV = findViewById(R.id.resetIV);
        resetIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences sharedPref = getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPref.edit();
                // Stores MainActivity's default background and text colors, then returns the same
                // OK result as applyColors.
                editor.putInt("backgroundColor", MainActivity.DEFAULT_BACKGROUND_COLOR);
                editor.putInt("textColor", MainActivity.DEFAULT_TEXT_COLOR);
                editor.commit();
                System.out.println("colors resetted");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", true);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        webViewPreview.getSettings().setUserAgentString(BuildConfig.USER_AGENT);

        webViewPreview.getSettings().setAppCacheEnabled(true);
        webViewPreview.getSettings().setDatabaseEnabled(true);
        webViewPreview.getSettings().setDomStorageEnabled(true);
        webViewPreview.getSettings().setJavaScriptEnabled(true);
        webViewPreview.setScrollbarFadingEnabled(true);
        webViewPreview.setVerticalScrollBarEnabled(false);
        webViewPreview.getSettings().setGeolocationEnabled(false);
        webViewPreview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Uses hardware layers from KitKat on; older versions render the WebView in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webViewPreview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            webViewPreview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // LOAD_NO_CACHE makes each reload fetch the page anew instead of reading it from the
        // cache.
        webViewPreview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // allow remote debugging of the WebView for debuggable builds
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        webViewPreview.setWebViewClient(new WebViewClient() {
            // Runs for every resource the page loads, so elements added later during the load are
            // processed too.
            @Override
            public void onLoadResource(WebView view, String url) {
                // Removes the "_5msi" class from all elements of the page.
                webViewPreview.loadUrl("javascript:var allElements = " +
                        "document.getElementsByClassName(\"_5msi\");" +
                        "for (var i = 0; i < allElements.length; i++) { " +
                        "   var element = allElements[i]; " +
                        "   element.classList.remove(\"_5msi\");" +
                        "}");
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("onPageStarted");

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("onPageFinished");

                // Injects after each finished load with the current slider colors, so every reload
                // started after a slider change shows the latest choice.
                injectCSS(webViewPreview, backgroundColorSelector.getColor(), textColorSelector.getColor(), textColorSelector.getColor());
                super.onPageFinished(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                URL urlObject = null;
                System.out.println(url);
                try {
                    urlObject = new URL(url);
                } catch (Exception e) {
                }
                // A malformed URL leaves urlObject null and returns false, so the WebView loads it
                // itself. A host containing BuildConfig.DOMAIN as a substring stays in the
                // preview. Any other host opens through ACTION_VIEW, and the preview does not
                // navigate.
                if ((urlObject != null) && (!urlObject.getHost().contains(BuildConfig.DOMAIN))) {
                    System.out.println("Trying to call external url");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }

        });

        //rewarded video ad
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set before the first loadAd so that load and reward callbacks reach this
        // activity.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onResume");
        // Loads a new ad if none is ready, e.g. after a failed load, so the Apply dialog can be
        // offered again.
        if (!mRewardedVideoAd.isLoaded()) {
            loadRewardedVideoAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the timer thread with any pending preview, and lets the ad drop this activity.
        timer.cancel();
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats every menu item, including the up arrow enabled in onCreate, as cancel, so
        // nothing is saved.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
        return true;
    }

    /**
     * Masks off the alpha byte and prints six uppercase hex digits: 0xFF1A2B3C becomes #1A2B3C,
     * and 0xFF0000FF becomes #0000FF through zero-padding.
     */
    public static String intColorToCSSColor(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Adds the style sheet to the page in the given WebView, in the given colors. The main screen
     * injects with the stored colors, the preview with the slider colors.
     */
    static void injectCSS(WebView webView, int backgroundColor, int textColor, int specialTextColor) {
        try {
            InputStream inputStream = webView.getContext().getAssets().open(BuildConfig.CSS_FILE);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            System.out.println("-----------------------------------------------------------------------------------------");
            // The asset's literal colors #000000, #ccc and #9ef serve as placeholders for the
            // background, text and special text colors. The result is Base64-encoded without line
            // breaks, so quotes or newlines in the CSS cannot end the single-quoted JavaScript
            // string, and window.atob decodes it in the page.
            String encoded = Base64.encodeToString((new String(buffer))
                    .replaceAll("#000000", intColorToCSSColor(backgroundColor))
                    .replaceAll("#ccc", intColorToCSSColor(textColor))
                    .replaceAll("#9ef", intColorToCSSColor(specialTextColor))
                    .getBytes(), Base64.NO_WRAP);
            // Each call appends a new style element to head, and later elements come after earlier
            // injected ones in document order.
            webView.loadUrl("javascript:var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style);");
        } catch (Exception e) {
            // A failure reading or injecting the sheet is only logged, and the page stays
            // unstyled.
            e.printStackTrace();
        }
    }

    public void reloadPreview() {
        // post queues the load on the WebView's UI thread, so the method can be called from a
        // background thread such as a Timer thread. It reloads BuildConfig.WEBSITE rather than the
        // current page.
        webViewPreview.post(new Runnable() {
            public void run() {
                webViewPreview.loadUrl(BuildConfig.WEBSITE);
            }
        });
    }

    private void loadRewardedVideoAd() {
        // Uses the non-personalized request built in onCreate, which must exist before the first
        // load.
        mRewardedVideoAd.loadAd(BuildConfig.REWARDED_AD_ID, nonPersonalizedAdRequest);
    }

    /**
     * This callback is the only path from the Apply dialog to saving.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        System.out.println("onRewarded");
        // Reward the user.
        applyColors();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        System.out.println("onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        System.out.println("onRewardedVideoAdClosed");
        // Loads the next ad once one closes, so a later Apply can offer a fresh one.
        loadRewardedVideoAd();
    }

    /**
     * A failed load is not retried here; onResume loads again, and Apply falls back to saving
     * directly.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        System.out.println("rewarded ad loaded");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        System.out.println("rewarded ad opened");
    }

    @Override
    public void onRewardedVideoStarted() {
        System.out.println("rewarded video started");
    }

    @Override
    public void onRewardedVideoCompleted() {
        System.out.println("rewarded video completed");
    }


    /**
     * Shows the ad if one is ready and returns true; otherwise it starts a load and returns false.
     */
    public boolean showRewardedAd() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
            return true;
        } else {
            loadRewardedVideoAd();
            return false;
        }
    }

    public void applyColors() {
        final SharedPreferences sharedPref = getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        // Stores the slider colors as ints with alpha, the form injectCSS accepts. commit writes
        // them before finish.
        editor.putInt("backgroundColor", backgroundColorSelector.getColor());
        editor.putInt("textColor", textColorSelector.getColor());
        editor.putInt("specialTextColor", textColorSelector.getColor());
        editor.commit();
        System.out.println("Colors applied");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

}
