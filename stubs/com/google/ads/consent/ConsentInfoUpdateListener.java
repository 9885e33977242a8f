/*
 * Stand-in for the ad-consent library (com.google.ads.consent), which is not served: the callback
 * that ConsentInformation.requestConsentInfoUpdate answers on.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
