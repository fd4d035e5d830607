/*
 * Asks for policy acceptance on first launch. onCreate reads an acceptance flag from the app's
 * private preferences. If the flag is set, it goes straight to GlobalDarkModeMain through
 * gotoNextWindow without showing any layout. Otherwise it shows the accept screen, whose text
 * holds a clickable policy link. Tapping the accept image stores the flag and an install
 * timestamp, then calls gotoNextWindow. The flag is read and written under one key, so both uses
 * must change together.
 */
package com.draberio.darkmode.fb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * This class handles the accept dialog on first startup.
 */
public class AcceptActivity extends AppCompatActivity {
    static Handler handler;
    WebView privacyPolicyWebView;
    ImageView acceptIV;
    TextView acceptTextTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SharedPreferences sharedPref = getSharedPreferences(BuildConfig.SHARED_CONFIG_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();
        // A missing key reads as false, so a fresh install always takes the else branch and shows
        // the screen.
        if (sharedPref.getBoolean("policyAccepted.09.02.2020", false)) {
            gotoNextWindow();
        } else {

            setContentView(R.layout.activity_accept);
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.mybackgroundcolor));
            handler = new Handler();

            acceptIV = findViewById(R.id.acceptIV);
            acceptIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putBoolean("policyAccepted.09.02.2020", true);
                    // Stored in whole seconds, e.g. 1,600,000,123,456 ms becomes 1,600,000,123.
                    long currentStart = System.currentTimeMillis() / 1000;
                    editor.putLong("installDateNew", currentStart);
                    System.out.println("Setting lastStart to " + currentStart);
                    // commit writes synchronously, so the flag is on disk before the next activity
                    // starts and this task is cleared.
                    editor.commit();
                    gotoNextWindow();
                }
            });

            acceptTextTV = findViewById(R.id.acceptTextTV);
            String acceptText = getResources().getString(R.string.acceptText);
            String privacyPolicyLinkTitle = getResources().getString(R.string.privacypolicy);
            String privacyPolicyUrl = getApplicationContext().getPackageName() + "://test/";
            acceptText = acceptText.replace("#privacypolicy#", "<a href=\"" + privacyPolicyUrl + "\">" + privacyPolicyLinkTitle + "</a>");
            Spanned spanned;
            // The one-argument fromHtml is the only form before API 24; legacy mode gives the same
            // parsing on newer versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(acceptText, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spanned = Html.fromHtml(acceptText);
            }
            acceptTextTV.setText(spanned);
            // Without LinkMovementMethod the anchor would show as a link but not respond to taps.
            acceptTextTV.setMovementMethod(LinkMovementMethod.getInstance());

        }

    }

    public void gotoNextWindow() {
        Intent newIntent = new Intent(getBaseContext(), GlobalDarkModeMain.class);
        // CLEAR_TASK together with NEW_TASK removes this activity from the task, so Back from the
        // main screen cannot return to the accept screen.
        newIntent.setFlags(newIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Accept Activity resume");
    }
}
