package com.TelleTor.testsupport;

import com.google.android.gms.ads.AdRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test-side shadow of the ads SDK's banner view (AdView.loadAd is a bridge to BaseAdView's): keeps the request loadAd got,
 * and hands nothing to the SDK, so no ad is fetched.
 */
@Implements(className = "com.google.android.gms.ads.BaseAdView")
public class RecordingAdView extends ShadowViewGroup {
    public static AdRequest lastRequest;

    @Implementation
    protected void loadAd(AdRequest adRequest) {
        lastRequest = adRequest;
    }

    @Resetter
    public static void reset() {
        lastRequest = null;
    }
}
