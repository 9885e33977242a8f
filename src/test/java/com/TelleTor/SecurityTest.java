/*
 * Exercises the fingerprint lock through Robolectric's ShadowBiometricPrompt and the "p"
 * preferences. The Security screen tests check which of its two panels shows with and without a
 * sensor, and that the FingerprintSetting and AutoLockTime keys follow the controls. The lock test
 * walks the CurrentState key through Open, Authenticated and Close while MainActivity and then
 * BackupActivity are resumed, stopped and restarted. Sensor presence is set through Foreground
 * before each activity starts. Each prompt result is followed by idle, so the main-looper
 * callbacks have run before the next assertion.
 */
package com.TelleTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.view.View;

import com.TelleTor.fragments.SecurityFragment;
import com.TelleTor.testsupport.AppLaunch;
import com.TelleTor.testsupport.Foreground;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.time.Duration;

/** The Security screen (fingerprint switch, auto-lock time) and the app lock on resume. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    /**
     * Runs pending main-looper tasks, which is where the prompt callbacks and the screen changes
     * are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Locked means R.id.main is GONE, and the lock panel must be VISIBLE exactly then, so a
     * mismatch between the two fails inside the helper.
     */
    private static boolean locked(Activity activity) {
        boolean hidden = activity.findViewById(R.id.main).getVisibility() == View.GONE;
        assertEquals(hidden, activity.findViewById(R.id.openBiometricLayout).getVisibility() == View.VISIBLE);
        return hidden;
    }

    @Test
    public void securityScreenStoresFingerprintAndAutoLock() {
        Foreground.fingerprintSensor(true);
        MainActivity main = AppLaunch.start();
        SharedPreferences p = main.getSharedPreferences("p", 0);
        Foreground.drawer(main, R.id.security);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main) instanceof SecurityFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.all_settings).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.enable_settings).getVisibility());

        main.findViewById(R.id.switchFingerprint).performClick();
        idle();
        // The click only opens the prompt; the key stays unset until authentication succeeds.
        assertFalse("stored only once the sensor succeeds", p.getBoolean("FingerprintSetting", false));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertTrue(p.getBoolean("FingerprintSetting", false));
        assertFalse("the switch never hides the screen", locked(main));

        main.findViewById(R.id.radio_5).performClick();
        // radio_5 stores the string "5min".
        assertEquals("5min", p.getString("AutoLockTime", null));
        main.findViewById(R.id.switchFingerprint).performClick();
        // Turning the switch off writes false with no prompt, which the default of true makes
        // visible.
        assertFalse(p.getBoolean("FingerprintSetting", true));
    }

    @Test
    public void securityScreenWithoutSensorShowsEnableView() {
        Foreground.fingerprintSensor(false);
        MainActivity main = AppLaunch.start();
        Foreground.drawer(main, R.id.security);
        assertEquals(View.VISIBLE, main.findViewById(R.id.enable_settings).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.all_settings).getVisibility());
    }

    @Test
    public void appLocksOnResumeUntilSensorSucceeds() {
        Foreground.fingerprintSensor(true);
        // Fingerprint is already on before the start, so the activity opens locked.
        RuntimeEnvironment.getApplication().getSharedPreferences("p", 0).edit()
                .putBoolean("FingerprintSetting", true).commit();
        ActivityController<MainActivity> mainController = Foreground.startMain();
        MainActivity main = mainController.get();
        SharedPreferences p = main.getSharedPreferences("p", 0);
        assertTrue("never unlocked yet", locked(main));
        assertEquals("Open", p.getString("CurrentState", null));

        // A cancelled prompt leaves the app locked, and the openBiometric button is how a new
        // prompt is requested.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "");
        idle();
        assertTrue(locked(main));
        main.findViewById(R.id.openBiometric).performClick();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertFalse(locked(main));
        assertEquals("Authenticated", p.getString("CurrentState", null));

        // Backup opens without a new lock: the app was unlocked and has not left the foreground.
        Foreground.drawer(main, R.id.backup);
        Intent backupIntent = shadowOf(main).getNextStartedActivity();
        assertNotNull(backupIntent);
        // Main pauses before Backup is set up and stops only afterwards, as in a real activity
        // switch, so the app never counts as leaving the foreground.
        mainController.pause();
        ActivityController<BackupActivity> backupController =
                Robolectric.buildActivity(BackupActivity.class, backupIntent).setup();
        mainController.stop();
        BackupActivity backup = backupController.get();
        assertFalse(locked(backup));

        // The app leaves the foreground and comes back: "immediately" locks it again.
        backupController.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // ProcessLifecycleOwner waits 700 ms
        // Close records that the app has gone to the background.
        assertEquals("Close", p.getString("CurrentState", null));
        backupController.restart().resume();
        idle();
        assertTrue(locked(backup));
        // On return the lock shows again, and the state is back to Open until the next success.
        assertEquals("Open", p.getString("CurrentState", null));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertFalse(locked(backup));
        backupController.pause().stop(); // see Foreground.startMain
    }
}
