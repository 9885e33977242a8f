/*
 * Checks when BiometricLockHelper.authenticate(false) locks the app on resume. A lock shows as
 * R.id.main turning GONE, and in the first test also as the lock view turning visible. Each case
 * writes AutoLockTime, CurrentState and LastLockTime into the activity's "p" preferences, runs the
 * helper and drains the main looper. setUp must run first: it builds the activity and the two
 * views the helper looks up, and it switches FingerprintSetting on. The fingerprint sensor switch
 * and ShadowBiometricManager decide whether a lock can happen at all.
 */
package com.TelleTor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.TelleTor.testsupport.Foreground;
import com.TelleTor.utils.BiometricLockHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** BiometricLockHelper's rules for locking on resume, on a plain activity holding R.id.main and the lock view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BiometricLockRulesTest {

    private FragmentActivity activity;
    private SharedPreferences p;

    @Before
    public void setUp() {
        // Every test starts with a sensor present; the last test switches it off to show that no
        // lock happens without one.
        Foreground.fingerprintSensor(true);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // Plain views with only the ids the helper touches: R.id.main is hidden on lock, and
        // openBiometricLayout is shown.
        for (int id : new int[]{R.id.main, R.id.openBiometricLayout}) {
            View view = new View(activity);
            view.setId(id);
            root.addView(view);
        }
        activity.setContentView(root);
        p = activity.getSharedPreferences("p", 0);
        p.edit().putBoolean("FingerprintSetting", true).commit();
    }

    /**
     * Unlocked `seconds` ago (by the host's clock, which the app's System.currentTimeMillis reads here), app state
     * `state`: does a resume lock the app?
     */
    private boolean locks(String autoLockTime, String state, long seconds) {
        // LastLockTime is in seconds since the epoch. For example, seconds = 61 stores now/1000 -
        // 61, which is past a 1min limit.
        p.edit().putString("AutoLockTime", autoLockTime).putString("CurrentState", state)
                .putLong("LastLockTime", System.currentTimeMillis() / 1000 - seconds).commit();
        // Reset main to VISIBLE so that GONE afterwards can only come from this call, since
        // earlier calls in the same test may have hidden it.
        activity.findViewById(R.id.main).setVisibility(View.VISIBLE);
        new BiometricLockHelper(activity.getApplicationContext(), activity).authenticate(false);
        // Run whatever the helper posted to the main looper before reading visibility.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.main).getVisibility() == View.GONE;
    }

    @Test
    public void neverUnlockedLocksWhateverTheChoice() {
        // Unlike locks(), this writes no LastLockTime, so the helper sees an app that was never
        // unlocked; it locks even with Authenticated and 1day.
        p.edit().putString("AutoLockTime", "1day").putString("CurrentState", "Authenticated").commit();
        new BiometricLockHelper(activity.getApplicationContext(), activity).authenticate(false);
        assertEquals(View.GONE, activity.findViewById(R.id.main).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.openBiometricLayout).getVisibility());
    }

    @Test
    public void immediatelyLocksUnlessUnlocked() {
        assertEquals(true, locks("immediately", "Open", 0));
        assertEquals(true, locks("immediately", "Close", 0));
        // Authenticated keeps the app open even 100000 seconds after the last lock.
        assertEquals(false, locks("immediately", "Authenticated", 100000));
    }

    @Test
    public void timedChoicesLockAfterTheirSecondsWhileOpenOrClosed() {
        String[] choices = {"1min", "5min", "30min", "1day"};
        long[] limits = {60, 5 * 60, 30 * 60, 24 * 60 * 60};
        for (int i = 0; i < choices.length; i++) { // a second either side of the limit, as the clock may tick meanwhile
            assertEquals(choices[i], false, locks(choices[i], "Open", limits[i] - 1));
            assertEquals(choices[i], true, locks(choices[i], "Open", limits[i] + 1));
            assertEquals(choices[i], false, locks(choices[i], "Close", limits[i] - 1));
            assertEquals(choices[i], true, locks(choices[i], "Close", limits[i] + 1));
            assertEquals(choices[i], false, locks(choices[i], "Authenticated", limits[i] + 1));
        }
    }

    @Test
    public void noLockWithoutTheSettingOrAUsableSensor() {
        // Three ways to block the lock, tried one at a time and each undone before the next: the
        // setting off, a BiometricManager that reports it cannot authenticate, and no fingerprint
        // sensor.
        p.edit().putBoolean("FingerprintSetting", false).commit();
        assertEquals(false, locks("immediately", "Close", 0));
        p.edit().putBoolean("FingerprintSetting", true).commit();
        ShadowBiometricManager manager = Shadow.extract(activity.getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(false);
        assertEquals(false, locks("immediately", "Close", 0));
        manager.setCanAuthenticate(true);
        Foreground.fingerprintSensor(false);
        assertEquals(false, locks("immediately", "Close", 0));
    }
}
