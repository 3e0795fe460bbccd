/*
 * Builds an information screen whose rows each open an external action through IntentUtils: store
 * page, rating, sharing, terms, privacy policy and email. onCreate binds the six rows and the
 * version label from the layout, hides the ad-removal row for the no_ads flavor, then attaches one
 * click listener per row. Up navigation in the action bar goes to the normal back handling.
 */
package com.oblavan.audiocompressor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.oblavan.audiocompressor.R;
import com.oblavan.audiocompressor.constants.Flavor;
import com.oblavan.utils.IntentUtils;

public class AboutActivity extends AppCompatActivity {
    private LinearLayout layRemoveAds;
    private LinearLayout layRateUs;
    private LinearLayout layShareApp;
    private LinearLayout layTerms;
    private LinearLayout layPrivacy;
    private LinearLayout layContactUs;
    private TextView txtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        layTerms = findViewById(R.id.layTerms);
        layPrivacy = findViewById(R.id.layPrivacy);
        layContactUs = findViewById(R.id.layContactUs);
        layShareApp = findViewById(R.id.layShareApp);
        layRateUs = findViewById(R.id.layRateUs);
        layRemoveAds = findViewById(R.id.layRemoveAds);

        txtVersion = findViewById(R.id.txtVersion);

        // The version text is fixed in code, not read from the package info, so it has to be
        // edited by hand when the version changes.
        txtVersion.setText("1.3.0.1");

        ActionBar actionBar = getSupportActionBar();
        // Assumes the activity theme supplies an action bar, since getSupportActionBar returns
        // null when it does not.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // For any other flavor string the row stays visible. Its click listener below is attached
        // whatever the flavor.
        if(Flavor.get().equals("no_ads")) {
            layRemoveAds.setVisibility(View.GONE);
        }

        layRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for the package named by the paid_app_package_name string
                // resource.
                IntentUtils.intentGooglePlay(AboutActivity.this, getString(R.string.paid_app_package_name));
            }
        });

        layRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.intentRateApp(AboutActivity.this);
            }
        });

        layShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the store URL; the second argument is the share_app text, a space, then
                // app_name in square brackets.
                IntentUtils.intentShare(AboutActivity.this, getString(R.string.google_play_app_url), getString(R.string.share_app) + " [" + getString(R.string.app_name) + "]", getString(R.string.share_app));
            }
        });

        layTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms and privacy rows differ only in which URL resource they pass.
                IntentUtils.intentShowOnBrowser(AboutActivity.this, getString(R.string.terms_conditions_url), getString(R.string.show_in_browser));
            }
        });

        layPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.intentShowOnBrowser(AboutActivity.this, getString(R.string.privacy_policy_url), getString(R.string.show_in_browser));
            }
        });

        layContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends developer_email and app_name, with empty strings for the last two
                // arguments.
                IntentUtils.intentMailTo(AboutActivity.this, getString(R.string.developer_email), getString(R.string.app_name), "", "");
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up arrow behaves like the system back button and closes this screen.
        onBackPressed();
        return false;
    }
}
