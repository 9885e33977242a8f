/*
 * Decides whether the activity should be locked and, if so, shows a biometric prompt that also
 * accepts the device PIN or pattern. The decision reads preferences file "p": the fingerprint
 * setting, the auto-lock interval, the last unlock time in epoch seconds and a state string.
 * Success writes the time and the state back, so the next call measures from that unlock. In
 * normal mode the main view stays hidden behind openBiometricLayout until success. In forced mode
 * the prompt runs regardless of the lock decision, and success turns the fingerprint setting on.
 */
package com.TelleTor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.TelleTor.R;

import java.util.concurrent.Executor;

public class BiometricLockHelper {

    private Executor executor;

    /**
     * Built anew on each authenticate call that reaches the prompt.
     */
    private BiometricPrompt biometricPrompt;

    private BiometricPrompt.PromptInfo promptInfo;

    Context context;

    FragmentActivity activity;

    public BiometricLockHelper(Context context, FragmentActivity activity) {
        this.context = context;
        this.activity = activity;
    }


    /**
     * When forced is true the prompt appears even with the setting off or no lock due, and the
     * layout is left as it is.
     */
    public void authenticate(Boolean forced) {
// get current epoch seconds and navigate backwards based on the current locktime to determine if the app should be locked again


        SharedPreferences prefs = context.getSharedPreferences("p", Context.MODE_PRIVATE);
        Boolean fingerEnabled = prefs.getBoolean("FingerprintSetting", false);

        String autoLockTime = prefs.getString("AutoLockTime", "immediately");
        // Stored in epoch seconds and written only on successful authentication; 0 means no unlock
        // has been recorded yet.
        Long lastLockTime = prefs.getLong("LastLockTime", 0);

        // Defaults to "Open" when nothing has been stored.
        String currentState = prefs.getString("CurrentState", "Open");

        long now = System.currentTimeMillis() / 1000;
        Boolean shouldLockApp = false;

//        if never been locked then lock it the first time
        if (lastLockTime == 0) {
            shouldLockApp = true;
        }

//         otherwise decide from the auto-lock setting and the current state
        if (!shouldLockApp) {
            // An AutoLockTime value matching no case never locks, apart from the first-time rule
            // above.
            switch (autoLockTime) {
                case "immediately":
                    // In this mode the elapsed time is ignored; every state other than
                    // "Authenticated" locks.
                    if (!currentState.equals("Authenticated")) {
                        shouldLockApp = true;
                    }
                    break;
                case "1min":
                    // In the "Open" or "Close" state, the app locks only after the interval has
                    // passed since the last unlock; in any other state it locks unless that state
                    // is "Authenticated". For example, with the last unlock at 1000 and now 1070,
                    // 70 > 60 locks, while at 1050 it does not.
                    if ((currentState.equals("Open") || currentState.equals("Close")) ? now - lastLockTime > 60 : !currentState.equals("Authenticated")) {
                        shouldLockApp = true;
                    }
                    break;
                case "5min":

                    if ((currentState.equals("Open") || currentState.equals("Close")) ? now - lastLockTime > 60 * 5 : !currentState.equals("Authenticated")) {
                        shouldLockApp = true;
                    }
                    break;

                case "30min":

                    if ((currentState.equals("Open") || currentState.equals("Close")) ? now - lastLockTime > 60 * 30 : !currentState.equals("Authenticated")) {
                        shouldLockApp = true;
                    }
                    break;
                case "1day":

                    // 60 * 60 * 24 = 86400 seconds, one day.
                    if ((currentState.equals("Open") || currentState.equals("Close")) ? now - lastLockTime > 60 * 60 * 24 : !currentState.equals("Authenticated")) {
                        shouldLockApp = true;
                    }
                    break;
            }

        }

        // Needs API 23 or newer, a fingerprint sensor and usable enrolled biometrics; without
        // these nothing is shown, even when forced. Because && binds tighter than ||, the last
        // clause reads (fingerEnabled && shouldLockApp) || forced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) && BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS && (fingerEnabled && shouldLockApp || forced) ) {
            // hide the main content until authenticated
            if (!forced) {
                activity.findViewById(R.id.main).setVisibility(View.GONE);
                activity.findViewById(R.id.openBiometricLayout).setVisibility(View.VISIBLE);

            }

            // The main executor runs the callbacks on the UI thread, so they may change views.
            executor = ContextCompat.getMainExecutor(context);
            biometricPrompt = new BiometricPrompt(activity, executor,
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode,
                                                          @NonNull CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            Toast.makeText(context,
                                    "Authentication error: " + errString, Toast.LENGTH_SHORT)
                                    .show();
                        }

                        @Override
                        public void onAuthenticationSucceeded(
                                @NonNull BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            // now was taken when authenticate began, so the stored time is when
                            // the prompt opened, not when the user succeeded.
                            prefs.edit().putLong("LastLockTime", now).apply();
                            prefs.edit().putString("CurrentState", "Authenticated").apply();
                            if (!forced) {
                                activity.findViewById(R.id.main).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.openBiometricLayout).setVisibility(View.GONE);
                            } else {
                                // In forced mode, success is what switches the fingerprint setting
                                // on.
                                prefs.edit().putBoolean("FingerprintSetting", true).apply();
                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            Toast.makeText(context, "Authentication failed", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });

            // setDeviceCredentialAllowed lets the user unlock with the device PIN, pattern or
            // password in place of biometrics.
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(context.getString(R.string.app_name))
                    .setSubtitle("Write PIN/Pattern or use Biometric to Unlock")
                    .setDeviceCredentialAllowed(true)
                    .setConfirmationRequired(false)
                    .setDescription("Write PIN or use Biometric to Unlock")
                    .build();

            // Any authentication still running on this prompt is cancelled before the new prompt
            // starts.
            biometricPrompt.cancelAuthentication();
            biometricPrompt.authenticate(promptInfo);
        }
    }




}
