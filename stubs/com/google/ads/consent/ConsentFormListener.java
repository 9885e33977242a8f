/*
 * Stand-in for the ad-consent library (com.google.ads.consent), which is not served: the callbacks
 * a ConsentForm reports to. Each one does nothing unless overridden.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
