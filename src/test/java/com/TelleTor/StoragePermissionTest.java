/*
 * Checks that MainActivity, started through the launcher path, asks for read storage before write
 * storage and finishes when either is refused. Each test drives the request and answer cycle
 * through answer(). answer() checks which permission was asked last and records a grant when the
 * answer is yes. It then feeds a permission result back through the activity's result dispatch so
 * that onRequestPermissionsResult runs. The write request is only reached once read has been
 * granted.
 */
package com.TelleTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.TelleTor.testsupport.AppLaunch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** Storage permission at launch, read first, then write; refusing either closes the app. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {

    @BeforeClass
    public static void needStore() {
        // Skips the whole class, rather than failing it, on machines where the store cannot open,
        // since every test here launches the app.
        AppLaunch.assumeStore();
    }

    /**
     * The user answers the request shown last: Android records a grant and delivers the answer as the result of the
     * permission request, which Activity hands to onRequestPermissionsResult.
     */
    private static void answer(MainActivity main, String permission, boolean grant) {
        // Each request is expected to carry a single permission; only element 0 is compared.
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        if (grant) {
            // The grant is recorded before the result is dispatched, so a permission check made
            // inside the result handler already sees it as granted.
            shadowOf(main.getApplication()).grantPermissions(permission);
        }
        Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Activity routes a result dispatched with the "@android:requestPermissions:" prefix to
        // onRequestPermissionsResult instead of onActivityResult; the request code must be the one
        // the activity asked with.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    @Test
    public void readThenWriteAskedAndRefusingWriteCloses() {
        MainActivity main = AppLaunch.start();
        answer(main, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // Granting read alone must not close the app; it leads on to the write request answered
        // next.
        assertFalse(main.isFinishing());
        answer(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        assertTrue(main.isFinishing());
    }

    @Test
    public void refusingReadCloses() {
        MainActivity main = AppLaunch.start();
        answer(main, Manifest.permission.READ_EXTERNAL_STORAGE, false);
        assertTrue(main.isFinishing());
        // No further request follows a refusal: the last request on record is still the read one.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
