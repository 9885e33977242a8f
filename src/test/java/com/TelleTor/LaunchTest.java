/*
 * Starts the app through AppLaunch.start and checks that the returned activity shows a
 * NotesFragment in R.id.main and a navigation drawer holding each listed entry. It then renders
 * the whole window into a bitmap and writes it to launch.png. The store check in needStore runs
 * once before the test. The native graphics mode set on the class is what lets the window draw
 * real pixels into that bitmap.
 */
package com.TelleTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.TelleTor.fragments.NotesFragment;
import com.TelleTor.testsupport.AppLaunch;
import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The launcher intent reaches MainActivity with the notes screen and the drawer. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @BeforeClass
    public static void needStore() {
        // Runs once for the whole class, before the test starts the activity.
        AppLaunch.assumeStore();
    }

    @Test
    public void launcherOpensNotesScreenWithDrawer() throws Exception {
        MainActivity main = AppLaunch.start();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main);
        assertTrue(shown instanceof NotesFragment);

        Menu drawer = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // Each id must resolve to a drawer item, and a failure names the missing item by its
        // resource entry name rather than its number.
        for (int id : new int[]{R.id.notes, R.id.archivenotes, R.id.deletednotes, R.id.labels, R.id.downloads,
                R.id.backup, R.id.settings, R.id.security, R.id.about, R.id.help, R.id.share, R.id.rate}) {
            assertNotNull("drawer entry " + main.getResources().getResourceEntryName(id), drawer.findItem(id));
        }

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the window must already be measured;
        // a zero width or height would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative, so the file lands in the test's working directory, which the
        // printed absolute path reveals.
        File png = new File("launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(true, png.length() > 0);
        System.out.println("Showing " + main.getClass().getSimpleName() + " with " + shown.getClass().getSimpleName()
                + "; screen written to " + png.getAbsolutePath());
    }
}
