/*
 * Shows one button that sets the stored ad consent status back to UNKNOWN through the consent
 * library. Pressing back opens the map screen.
 */
package com.oblerio.whereismycar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Consent user interaction regarding the data usage, Allow consent clearance
 */
public class GDPRSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr_settings);
        Button clearConsent = (Button) findViewById(R.id.gdpr_clear_button);

        final ConsentInformation consentInformation =
                ConsentInformation.getInstance(this);
        clearConsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored status changes; no consent form is shown on this screen.
                consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
        startActivity(intent);
        finish();
    }
}
