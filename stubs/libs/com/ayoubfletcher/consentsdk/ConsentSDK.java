// Stand-in for ConsentSDK (com.ayoubfletcher.consentsdk, a GDPR consent wrapper for AdMob): asks the user
// once with a plain dialog and marks ad requests non-personalised (npa=1) when that was chosen.
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentSDK {
    private static final String PREFS = "consent_sdk";
    private static final String KEY_PERSONALIZED = "personalized";
    // EU member states plus Iceland, Liechtenstein and Norway.
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO");

    private final Builder builder;

    private ConsentSDK(Builder builder) {
        this.builder = builder;
    }

    /** The country comes from the mobile network, else the SIM, else the configured locale. */
    public static boolean isUserLocationWithinEea(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        return EEA.contains(country.toUpperCase(Locale.ROOT));
    }

    /** Shows the choice (held in Builder.dialog), stores the answer, then reports through the callback. */
    public void checkConsent(final ConsentCallback callback) {
        final Context context = builder.context;
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                boolean personalized = which == DialogInterface.BUTTON_POSITIVE;
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putBoolean(KEY_PERSONALIZED, personalized).apply();
                Log.d(builder.logTag, "Consent for " + builder.publisherId + ": "
                        + (personalized ? "personalized" : "non-personalized"));
                // This stub always reports true, whatever the location; the library passes whether
                // the request came from the EEA or from an unknown location.
                callback.onResult(true);
            }
        };
        // The dialog is built and shown on every call, with no check of location or of an earlier
        // stored answer; the library asks only users in the EEA or an unknown location whose
        // consent is still unknown.
        Builder.dialog = new AlertDialog.Builder(context)
                .setTitle("Your privacy")
                .setMessage("May we show you ads that fit your interests? You can also see less relevant ads."
                        + "\n\nPrivacy policy: " + builder.privacyPolicy)
                .setPositiveButton("Yes, personalised", answer)
                .setNegativeButton("No, non-personalised", answer)
                .setCancelable(false)
                .create();
        Builder.dialog.show();
    }

    public static AdRequest getAdRequest(Context context) {
        AdRequest.Builder request = new AdRequest.Builder();
        if (!context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PERSONALIZED, true)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return request.build();
    }

    public abstract static class ConsentCallback {
        public abstract void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {
        public static Dialog dialog;

        private final Context context;
        private String logTag = "ConsentSDK";
        private String privacyPolicy;
        private String publisherId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(this);
        }
    }
}
