package com.TelleTor.testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.TelleTor.ConsentActivity;
import com.TelleTor.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app the way Android does, from the launcher intent through ConsentActivity to MainActivity. */
public final class AppLaunch {
    private AppLaunch() {
    }

    /** io.objectbox serves its JVM native library for x86-64 Linux only; MainApp builds the store at start. */
    public static void assumeStore() {
        String arch = System.getProperty("os.arch");
        assumeTrue("io.objectbox serves its JVM native library for x86-64 Linux only, so the store cannot open on " + arch,
                arch.equals("amd64") || arch.equals("x86_64"));
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ConsentActivity.class.getName());
    }

    /** Runs ConsentActivity with the given intent and returns the intent it starts next (null if none). */
    public static Intent throughConsent(Intent intent) {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(consent).getNextStartedActivity();
    }

    /**
     * The launcher path: ConsentActivity and its consent check (on a first start the consent stand-in, whose location is
     * unknown, shows its form: the first choice is taken), then MainActivity set up and visible.
     */
    public static MainActivity start() {
        return start(launcherIntent());
    }

    /** ConsentActivity started by the given intent, its consent check as in start(), then MainActivity. */
    public static MainActivity start(Intent intent) {
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        if (form != null && form.isShowing()) {
            shadowOf(form).clickOnItem(0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(consent).getNextStartedActivity();
        assertNotNull("ConsentActivity started no activity", next);
        return Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
    }
}
