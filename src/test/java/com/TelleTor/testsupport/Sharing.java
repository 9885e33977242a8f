package com.TelleTor.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.TelleTor.ConsentActivity;
import com.TelleTor.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Delivers a share intent the way Android does: resolved by the manifest to ConsentActivity, then on to MainActivity. */
public final class Sharing {
    private Sharing() {
    }

    /**
     * Resolves the implicit intent, runs ConsentActivity with it (its image task runs to its end), takes the first choice
     * of the consent form on a first start and starts MainActivity with the intent ConsentActivity started.
     */
    public static MainActivity share(Intent intent) {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity takes " + intent, target);
        assertEquals(ConsentActivity.class.getName(), target.activityInfo.name);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return AppLaunch.start(intent);
    }

    /** The images of base64 <img> HTML, in the order they stand. */
    public static List<Bitmap> images(String html) {
        List<Bitmap> images = new ArrayList<>();
        String start = "data:image/png;base64,";
        for (int at = html.indexOf(start); at >= 0; at = html.indexOf(start, at + 1)) {
            byte[] jpeg = Base64.decode(html.substring(at + start.length(), html.indexOf('"', at)), Base64.DEFAULT);
            images.add(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }
        return images;
    }
}
