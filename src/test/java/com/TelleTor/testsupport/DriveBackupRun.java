package com.TelleTor.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.TelleTor.BackupActivity;
import com.TelleTor.MainActivity;
import com.TelleTor.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Instant;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.drive.DriveStandIn;

/** Reaches BackupActivity from the app's start, pointed at the Drive stand-in, and signs in as the sign-in screen would. */
public final class DriveBackupRun {
    private DriveBackupRun() {
    }

    /** Points the preference at the stand-in, starts the app and taps the drawer's Backup entry. */
    public static BackupActivity open(DriveStandIn drive) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("drive_root_url", drive.rootUrl()).commit();
        MainActivity main = AppLaunch.start();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.backup, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BackupActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BackupActivity.class, next).setup().visible().get();
    }

    /**
     * The sign-in service: answers request 1 with the signed-in account, under the extra that the library's
     * GoogleSignIn.getSignedInAccountFromIntent reads, and lets the answer reach the activity.
     */
    public static void signIn(BackupActivity backup, String email) {
        ShadowActivity.IntentForResult request = shadowOf(backup).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        Intent result = new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.fromAccount(new Account(email, "com.google")));
        shadowOf(backup).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the Drive work (on DriveBackupHelper's own thread) has brought the wanted state, for up to
     * ten seconds of real time. It waits with parkNanos, as Thread.sleep does not wait in real time under Robolectric.
     */
    public static void await(BooleanSupplier done) {
        Instant end = Instant.now().plusSeconds(10);
        while (!done.getAsBoolean() && Instant.now().isBefore(end)) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        assertTrue("Drive work did not finish", done.getAsBoolean());
    }
}
