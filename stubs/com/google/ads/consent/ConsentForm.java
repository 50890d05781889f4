// Stand-in for Google's consent SDK (part of an ad service, not available here): the consent form
// is a plain dialog listing the choices the builder asked for; the choice, or UNKNOWN when the
// dialog is cancelled, goes to the listener.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private static final String PERSONALIZED = "Yes, show me relevant ads";
    private static final String AD_FREE = "Pay for the ad-free version";

    private final Context context;
    private final ConsentFormListener listener;
    private final List<String> choices;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        choices = builder.choices;
    }

    /**
     * Reports the form loaded at once, on the calling thread; the SDK loads its form
     * asynchronously first.
     */
    public void load() {
        listener.onConsentFormLoaded();
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Ads and your data")
                .setItems(choices.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean adFree = AD_FREE.equals(choices.get(which));
                        listener.onConsentFormClosed(adFree ? ConsentStatus.UNKNOWN : ConsentStatus.PERSONALIZED, adFree);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onConsentFormClosed(ConsentStatus.UNKNOWN, false);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private final List<String> choices = new ArrayList<>();
        private ConsentFormListener listener = new ConsentFormListener() {
        };

        /**
         * The privacy policy URL is ignored; the SDK's form links to it.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            choices.add(PERSONALIZED);
            return this;
        }

        public Builder withAdFreeOption() {
            choices.add(AD_FREE);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
