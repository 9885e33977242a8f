/*
 * Stand-in for the ad-consent library (com.google.ads.consent), which is not served. It keeps the
 * consent status in its own SharedPreferences file. With no consent server to ask,
 * requestConsentInfoUpdate answers from the stored status (UNKNOWN until one is set; a stored
 * value that names no status leaves it nothing to answer, so the update fails), and
 * isRequestLocationInEeaOrUnknown answers from a stored flag that defaults to true (location
 * unknown).
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final String PREFERENCES_FILE = "com.google.ads.consent";
    private static final String KEY_CONSENT_STATUS = "consent_status";
    private static final String KEY_IN_EEA_OR_UNKNOWN = "request_location_in_eea_or_unknown";

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /** The state lives in preferences, so every instance for the same app answers alike. */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        String stored = preferences.getString(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN.name());
        try {
            return ConsentStatus.valueOf(stored);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(KEY_CONSENT_STATUS, consentStatus.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return preferences.getBoolean(KEY_IN_EEA_OR_UNKNOWN, true);
    }

    /**
     * The publisher ids are not used: the answer is the stored status, delivered on the main
     * thread after the caller returns, as an update from a server would be.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final String stored = preferences.getString(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN.name());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConsentStatus consentStatus : ConsentStatus.values()) {
                    if (consentStatus.name().equals(stored)) {
                        listener.onConsentInfoUpdated(consentStatus);
                        return;
                    }
                }
                listener.onFailedToUpdateConsentInfo("Stored consent status \"" + stored + "\" names no status");
            }
        });
    }
}
