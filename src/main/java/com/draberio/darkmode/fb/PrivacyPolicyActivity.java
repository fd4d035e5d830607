package com.draberio.darkmode.fb;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This class shows the privacy policy, opened from the link in the accept text.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView privacyPolicyTV = new TextView(this);
        privacyPolicyTV.setPadding(32, 32, 32, 32);
        privacyPolicyTV.setText(R.string.privacyPolicyText);
        setContentView(privacyPolicyTV);
    }
}
