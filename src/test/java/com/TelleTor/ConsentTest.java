/*
 * Drives the launch through ConsentActivity and checks how the user's ad consent is recorded. The
 * answer is kept in three places: the ConsentFlag boolean in "adConsent", the ConsentStatus held
 * by ConsentInformation, and whether the ad request MainActivity then builds carries npa = "1".
 * RecordingAdView keeps that request in lastRequest. Each test first writes a starting state to
 * preferences: nothing, a stored flag, a stored status, an outside-EEA answer or an unreadable
 * status. It then follows the intent that ConsentActivity starts.
 */
package com.TelleTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.TelleTor.testsupport.AppLaunch;
import com.TelleTor.testsupport.RecordingAdView;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch's consent check and the ad request MainActivity makes from its answer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAdView.class)
public class ConsentTest {

    @BeforeClass
    public static void needStore() {
        // Every test in the class is skipped unless AppLaunch.assumeStore's condition holds.
        AppLaunch.assumeStore();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences adConsent() {
        return app().getSharedPreferences("adConsent", Context.MODE_PRIVATE);
    }

    /** The consent stand-in's own preferences file. */
    private static SharedPreferences consentStandIn() {
        // Tests seed or read keys such as consent_status and request_location_in_eea_or_unknown
        // here directly.
        return app().getSharedPreferences("com.google.ads.consent", Context.MODE_PRIVATE);
    }

    private static String npaOfAdRequest(Intent mainIntent) {
        // setup() takes MainActivity through to resumed, and RecordingAdView keeps the ad request
        // made on the way.
        Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        Bundle extras = RecordingAdView.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class);
        // A null result means the request has no AdMob network extras, as for a personalized
        // request.
        return extras == null ? null : extras.getString("npa");
    }

    @Test
    public void firstStartFormChoiceNonPersonalizedSendsNpa() {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, AppLaunch.launcherIntent()).setup().get();
        // Let the consent check post its form before looking for it; until a choice is made,
        // nothing has been started.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertNull(shadowOf(consent).peekNextStartedActivity());

        // Picking item 1, the non-personalized choice, stores that status, sets ConsentFlag and
        // starts MainActivity with an npa request.
        shadowOf(form).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(consent).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(adConsent().getBoolean("ConsentFlag", false));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app()).getConsentStatus());
        assertEquals("1", npaOfAdRequest(next));
    }

    @Test
    public void storedFlagSkipsTheCheck() {
        adConsent().edit().putBoolean("ConsentFlag", true).commit();
        Intent next = AppLaunch.throughConsent(AppLaunch.launcherIntent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With the flag already stored, no form is shown and no consent_status is written, so the
        // consent check never ran.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(consentStandIn().contains("consent_status"));
    }

    @Test
    public void storedStatusIsKeptAndFlagged() {
        // A status stored before launch is kept as it is and only the flag is added. A
        // personalized status sends no npa extra.
        ConsentInformation.getInstance(app()).setConsentStatus(ConsentStatus.PERSONALIZED);
        Intent next = AppLaunch.throughConsent(AppLaunch.launcherIntent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(adConsent().getBoolean("ConsentFlag", false));
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app()).getConsentStatus());
        assertNull(npaOfAdRequest(next));

        // Clearing adConsent drops the flag, so the check runs again; this time a stored
        // NON_PERSONALIZED is the one kept.
        ConsentInformation.getInstance(app()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        adConsent().edit().clear().commit();
        AppLaunch.throughConsent(AppLaunch.launcherIntent());
        assertTrue(adConsent().getBoolean("ConsentFlag", false));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app()).getConsentStatus());
    }

    @Test
    public void unknownOutsideTheEeaIsPersonalizedWithoutForm() {
        // The location answer false means outside the EEA, so the status becomes PERSONALIZED
        // without asking.
        consentStandIn().edit().putBoolean("request_location_in_eea_or_unknown", false).commit();
        Intent next = AppLaunch.throughConsent(AppLaunch.launcherIntent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(adConsent().getBoolean("ConsentFlag", false));
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app()).getConsentStatus());
    }

    @Test
    public void failedUpdateIsPersonalizedAndAsksAgainNextStart() {
        // An unrecognised consent_status makes the update fail. The launch goes on as personalized
        // but leaves ConsentFlag unset, so the next start checks again.
        consentStandIn().edit().putString("consent_status", "OTHER").commit();
        Intent next = AppLaunch.throughConsent(AppLaunch.launcherIntent());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(adConsent().getBoolean("ConsentFlag", false));
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app()).getConsentStatus());
    }
}
