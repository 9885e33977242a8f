/*
 * Stand-in for Play services' token call (com.google.android.gms.auth.GoogleAuthUtil in play-services-auth-base), which
 * asks Google's servers through Play services, neither of which this host has. It REPLACES the library class: aapt.sh
 * (generate-sources) unpacks the AAR classes into target/classes, and the compile phase that follows always writes this
 * class over the unpacked one (R.java is regenerated on every build, and the unpacked class keeps its 2022 jar timestamp,
 * so the compiler never skips it). Only the members GoogleAccountCredential calls are here: getToken hands out an access
 * token naming the account and scope, which the Drive stand-in (standin.drive.DriveStandIn) takes as a Bearer token;
 * clearToken has nothing to clear, as no token is cached.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        String grant = accountName + " " + scope + " " + System.currentTimeMillis();
        return "standin." + Base64.encodeToString(grant.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static void clearToken(Context context, String token) {
    }
}
