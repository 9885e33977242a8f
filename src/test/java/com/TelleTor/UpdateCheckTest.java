package com.TelleTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.TelleTor.testsupport.AppLaunch;
import com.TelleTor.testsupport.RecordingAdView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The update check on start and on resume, through Play Core's own manager (no Play Store here). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAdView.class)
public class UpdateCheckTest {

    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    private static long playCoreUpdateQueries() {
        return ShadowLog.getLogsForTag("PlayCore").stream().filter(l -> l.msg.contains("AppUpdateService")).count();
    }

    @Test
    public void checksOnStartAndResumeAndTakesTheUpdateResult() {
        MainActivity main = AppLaunch.start();
        // Play Core answers each AppUpdateInfo query with "Play Store not found": one from onCreate, one from onResume.
        assertEquals(2, playCoreUpdateQueries());
        assertNull(shadowOf(main).getLastIntentSenderRequest());

        shadowOf(main).callOnActivityResult(283, Activity.RESULT_CANCELED, null);
        assertEquals("Update flow failed! Result code: 0", ShadowLog.getLogsForTag("AppUpdateHelper").get(0).msg);
    }
}
