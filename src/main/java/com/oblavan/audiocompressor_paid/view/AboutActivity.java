/*
 * Shows an about screen with a fixed version label, a back button and four tappable rows. Each row
 * passes control to an IntentUtil helper: one builds an email to the address in the
 * developer_email resource, one starts the rate-app flow, and two open the terms and privacy URLs
 * from string resources in a browser. All listeners are bound once in onCreate, after the layout
 * is inflated. No state is saved.
 */
package com.oblavan.audiocompressor_paid.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.oblavan.android_util.IntentUtil;
import com.oblavan.android_util.classes.ActivityCompat;
import com.oblavan.audiocompressor_paid.R;

public class AboutActivity extends ActivityCompat {
    private Button btnBack;
    private LinearLayout layContactUs;
    private LinearLayout layRateUs;
    private LinearLayout layTerms;
    private LinearLayout layPrivacy;
    private TextView txtVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity_layout);

        btnBack = findViewById(R.id.btnBack);
        layContactUs = findViewById(R.id.layContactUs);
        layRateUs = findViewById(R.id.layRateUs);
        layTerms = findViewById(R.id.layTerms);
        layPrivacy = findViewById(R.id.layPrivacy);
        txtVersion = findViewById(R.id.txtVersion);

        // The version is a literal, not read from the package, so it changes only when this string
        // is edited; MainActivity repeats the same literal.
        txtVersion.setText("1.1.1.0");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the inherited back handling directly, skipping any onBackPressed override
                // in this class.
                AboutActivity.super.onBackPressed();
            }
        });

        layContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.intentMailTo(AboutActivity.this, getString(R.string.developer_email),
                        "", "", getString(R.string.send_email));
            }
        });

        layRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.intentRateApp(AboutActivity.this);
            }
        });

        layTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms and privacy rows differ only in the URL resource; both pass
                // show_in_browser as the last argument.
                IntentUtil.intentShowOnBrowser(AboutActivity.this,
                        getString(R.string.terms_conditions_url), getString(R.string.show_in_browser));
            }
        });

        layPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.intentShowOnBrowser(AboutActivity.this,
                        getString(R.string.privacy_policy_url), getString(R.string.show_in_browser));
            }
        });
    }
}
