/*
 * Checks from Java the map casts in CastChecksKt and ImageLoaderBuilder.decode on a large JPEG.
 * readmeExample covers the plain successes and a null passing through asMutableMap, plus a decode
 * that keeps the 4:3 shape and which half holds which colour. castErrorsStartAtTheCaller checks
 * the ClassCastException message and checks that the exception's top stack frame is the test
 * method itself. The two nested map classes carry Kotlin's read-only and mutable markers, which
 * decide whether a cast succeeds.
 */
package com.TelleTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableMap;

import app.image.ImageLoaderBuilder;
import app.util.CastChecksKt;

/** The map casts of app.util.CastChecksKt and their errors, and the bounded decode (the README's example). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryCallsTest {

    /**
     * A Java HashMap that carries only Kotlin's read-only marker, so asMutableMap is expected to
     * reject it even though it is mutable in Java.
     */
    static class ReadOnlyMap extends HashMap<String, String> implements KMappedMarker {
    }

    /**
     * Carries both markers, so the mutable cast accepts it and returns the same instance.
     */
    static class ReadOnlyMutableMap extends ReadOnlyMap implements KMutableMap {
    }

    @Test
    public void readmeExample() throws Exception {
        Map<String, Integer> counts = new HashMap<>();
        assertSame(counts, CastChecksKt.asMap(counts));
        assertSame(counts, CastChecksKt.asMutableMap(counts));
        assertNull(CastChecksKt.asMutableMap(null));

        // The left half is red and the right half blue, at 2400 by 1800. Decoding to 612 by 459
        // keeps the 4:3 ratio, with the split at x 306, so x 100 lies in red and x 500 in blue.
        Bitmap photo = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas left = new Canvas(photo);
        left.clipRect(0, 0, 1200, 1800);
        left.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Bitmap bounded = new ImageLoaderBuilder(RuntimeEnvironment.getApplication()).decode(file);
        assertEquals(612, bounded.getWidth());
        assertEquals(459, bounded.getHeight());
        // Loose thresholds absorb the colour drift of JPEG compression at quality 90.
        assertTrue(Color.red(bounded.getPixel(100, 200)) > 200 && Color.blue(bounded.getPixel(100, 200)) < 60);
        assertTrue(Color.blue(bounded.getPixel(500, 200)) > 200 && Color.red(bounded.getPixel(500, 200)) < 60);
    }

    @Test
    public void castErrorsStartAtTheCaller() {
        ReadOnlyMutableMap both = new ReadOnlyMutableMap();
        assertSame(both, CastChecksKt.asMutableMap(both));
        try {
            CastChecksKt.asMutableMap(new ReadOnlyMap());
            fail();
        } catch (ClassCastException e) {
            assertEquals(ReadOnlyMap.class.getName() + " cannot be cast to kotlin.collections.MutableMap", e.getMessage());
            // The first frame must be this very method, so no frame from the cast helper sits
            // above the caller.
            assertEquals(getClass().getName() + ".castErrorsStartAtTheCaller",
                    e.getStackTrace()[0].getClassName() + "." + e.getStackTrace()[0].getMethodName());
        }
        try {
            CastChecksKt.asMap("not a map");
            fail();
        } catch (ClassCastException e) {
            assertEquals(getClass().getName(), e.getStackTrace()[0].getClassName());
        }
    }
}
