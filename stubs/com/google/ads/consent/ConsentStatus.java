/*
 * Stand-in for the ad-consent library (com.google.ads.consent), which is not served: the consent
 * states the app stores and reads back.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
