/*
 * Shows the configured website full-screen in a WebView and restyles every loaded page with colors
 * read from shared preferences. Until colors are stored, it falls back to the defaults in
 * MainActivity. The options menu opens ColorConfigActivity for a result. A result of OK reloads
 * the page, so the finished-load hook runs again and injects the newly stored colors.
 */
package com.draberio.darkmode.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This class shows the web site in the stored colors.
 */
public class GlobalDarkModeMain extends AppCompatActivity {
    /**
     * Request code that ties the color screen's result back to onActivityResult; a result with any
     * other code does not reload the page.
     */
    static final int COLOR_CONFIG_REQUEST = 1;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setUserAgentString(BuildConfig.USER_AGENT);
        // The color style is injected as script run in the page, so JavaScript must stay enabled
        // for any styling to appear.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A new load replaces the document and its injected style, so it is added after
                // every finished load.
                SharedPreferences sharedPref = getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE);
                // Preferences are read again on each finished load, so colors stored while this
                // screen was in the background apply to the next page without restarting the
                // activity.
                ColorConfigActivity.injectCSS(view,
                        sharedPref.getInt("backgroundColor", MainActivity.DEFAULT_BACKGROUND_COLOR),
                        sharedPref.getInt("textColor", MainActivity.DEFAULT_TEXT_COLOR),
                        sharedPref.getInt("specialTextColor", MainActivity.DEFAULT_SPECIAL_TEXT_COLOR));
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(BuildConfig.WEBSITE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item gets no id, and onOptionsItemSelected does not check which item was chosen, so
        // any item added here would also open the color screen.
        menu.add("Colors").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivityForResult(new Intent(this, ColorConfigActivity.class), COLOR_CONFIG_REQUEST);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel leaves the page as it is; new colors show with the next finished load.
        if (requestCode == COLOR_CONFIG_REQUEST && resultCode == Activity.RESULT_OK) {
            // Reloading is what applies the new colors, because injection happens only in
            // onPageFinished.
            webView.reload();
        }
    }
}
