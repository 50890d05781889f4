/*
 * Loads a banner ad into the passed AdView, choosing personalized or non-personalized requests
 * from the user's ad-consent status. checkForConsent is the entry point: it asks the consent
 * library for an updated status and, on success, either loads ads right away or builds and loads a
 * consent form. The form's listener shows the form once it has loaded. When the form closes, the
 * listener either opens a market page and finishes the activity, or loads ads for the chosen
 * status. Both load paths store the status they use in the consent library before initializing the
 * ads SDK and requesting the banner.
 */
package com.oblerio.whereismycar.broadcaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.net.MalformedURLException;
import java.net.URL;

public class Ads {

    private Context context;
    private Activity activity;
    private AdView adView;
    /**
     * Kept as a field so showForm, reached from the form's loaded callback, can get the form that
     * requestConsent builds.
     */
    private ConsentForm form;

    public Ads(Activity activity, AdView adView){
        this.activity = activity;
        // Used only for the region check in the UNKNOWN branch; the other consent calls use the
        // activity.
        this.context = activity.getBaseContext();
        this.adView = adView;
    }

    public void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        // The callback runs later, so no ad is requested until the update finishes.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d("Constraints", "Showing Personalized ads");
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:

                        Log.d("Constraints", "Showing Non-Personalized ads");
                        showNonPersonalizedAds();
                        break;
                    case UNKNOWN:

                        Log.d("Constraints", "Requesting Consent");
                        // An unknown status leads to the form only where the library places the
                        // request in the EEA or cannot place it; anywhere else personalized ads
                        // are loaded, and that status is stored.
                        if (ConsentInformation.getInstance(context).
                                isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            showPersonalizedAds();
                        }
                        break;
                }

            }

            // No ad request is made on this path.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });

    }

    private void requestConsent(){
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://policy.example/policy/policy.txt");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(activity, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // Consent form loaded successfully.
                Log.d("Constraints", "Requesting Consent: onConsentFormLoaded");
                // form is assigned before load() is called, so it is already set when this
                // callback arrives.
                showForm();
            }

            @Override
            public void onConsentFormOpened() {
                // Consent form was displayed.
                Log.d("Constraints", "Requesting Consent: onConsentFormOpened");
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Consent form was closed.
                Log.d("Constraints", "Requesting Consent: onConsentFormClosed");
                if(userPrefersAdFree){
                    // Opens the market details page of the package named here and finishes the
                    // activity, so no ad is loaded on this path.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ "com.oblerio.whereismycarpro"));
                    activity.startActivity(browserIntent);
                    Log.d("Constraints", "Requesting Consent: User prefers AdFree");
                    activity.finish();
                }else {
                    Log.d("Constraints", "Requesting Consent: Requesting consent again");
                    switch (consentStatus) {
                        case PERSONALIZED:
                            showPersonalizedAds();
                            break;
                        case NON_PERSONALIZED:
                            showNonPersonalizedAds();
                            break;
                        // A status that is still unknown after the form closes is treated as
                        // non-personalized.
                        case UNKNOWN:
                            showNonPersonalizedAds();
                            break;
                    }
                }

            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // Consent form error.
                Log.d("Constraints", "Requesting Consent: onConsentFormError. Error - " + errorDescription);

            }
        });
        // These two options add the personalized-ads and ad-free choices to the form; picking
        // ad-free is what sets userPrefersAdFree in the close callback.
        builder.withPersonalizedAdsOption();
        builder.withAdFreeOption();
        form = builder.build();
        // Loading finishes later; the form is shown only when onConsentFormLoaded calls showForm.
        form.load();
    }

    private void showPersonalizedAds() {
        // The status is stored in the consent library before the request, so it matches the kind
        // of ad loaded.
        ConsentInformation.getInstance(activity).
                setConsentStatus(ConsentStatus.PERSONALIZED);
        MobileAds.initialize(activity, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void showNonPersonalizedAds() {
        ConsentInformation.getInstance(activity).
                setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        MobileAds.initialize(activity, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // The extras bundle marks this request as non-personalized for the AdMob adapter;
        // otherwise it matches showPersonalizedAds.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * The "npa" key set to "1" is the AdMob network extra that asks for non-personalized ads.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * When form is null, this only logs and shows nothing.
     */
    private void showForm(){
        if(form == null){
            Log.d("Constraints", "Consent form is null");
        }
        if(form != null) {
            Log.d("Constraints", "Showing consent form");
            form.show();
        }else {
            Log.d("Constraints", "Not Showing consent form");
        }
    }
}
