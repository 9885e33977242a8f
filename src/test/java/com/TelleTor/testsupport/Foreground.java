package com.TelleTor.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.TelleTor.ConsentActivity;
import com.TelleTor.MainActivity;
import com.TelleTor.R;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher path of AppLaunch.start(), keeping MainActivity's controller so a test can send the app to the
 * background and back; the device's fingerprint sensor, which Robolectric's biometric shadows stand in for; and taps on
 * the drawer's entries.
 */
public final class Foreground {
    private Foreground() {
    }

    /** The device has a fingerprint sensor; Robolectric's BiometricManager shadow reports it usable by default. */
    public static void fingerprintSensor(boolean present) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, present);
    }

    /**
     * AppLaunch.start(), done with the controllers as Android runs the activities: the manifest's content providers
     * are created first (Robolectric leaves that out; the lifecycle-process one starts ProcessLifecycleOwner, whose
     * events MainApp records), and ConsentActivity, which finishes once it has started MainActivity, is paused, stopped
     * and destroyed around MainActivity's start. ProcessLifecycleOwner is one per JVM: a test that uses this ends with
     * its activities stopped.
     */
    public static ActivityController<MainActivity> startMain() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.TelleTor.lifecycle-process");
        ActivityController<ConsentActivity> consent =
                Robolectric.buildActivity(ConsentActivity.class, AppLaunch.launcherIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        if (form != null && form.isShowing()) {
            shadowOf(form).clickOnItem(0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(consent.get()).getNextStartedActivity();
        assertTrue(consent.get().isFinishing());
        consent.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        consent.stop().destroy();
        return main;
    }

    public static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
