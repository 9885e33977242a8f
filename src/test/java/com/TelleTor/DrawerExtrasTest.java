/*
 * Tests drawer entries other than the notes list, and the back button, on a launched MainActivity.
 * Night mode is checked through the default preferences and through the theme of a second launch.
 * Share and rate are checked through the intents MainActivity starts. appFor registers activities
 * for a scheme so that the link rate picks becomes visible. The back test moves the looper clock
 * with idleFor so the two-second exit window can be measured.
 */
package com.TelleTor;

import static com.TelleTor.testsupport.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TelleTor.fragments.AboutFragment;
import com.TelleTor.fragments.HelpFragment;
import com.TelleTor.testsupport.AppLaunch;
import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Night mode, share, rate, About and Help from the drawer; the back button. */
@RunWith(RobolectricTestRunner.class)
public class DrawerExtrasTest {
    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    /** An app that opens the given scheme's links (a store app for market:, a browser for https:). */
    private static void appFor(String scheme) {
        // A made-up activity that accepts VIEW intents for this scheme. Adding it to the package
        // manager makes such links resolvable.
        ComponentName app = new ComponentName("app." + scheme, "app." + scheme + ".Open");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void nightSwitchStoresNightAndRestartsIntoTheDarkTheme() {
        MainActivity main = AppLaunch.start();
        // The switch sits in the navigation view's header, not in its menu.
        SwitchCompat night = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0)
                .findViewById(R.id.switchdarkMode);
        night.performClick();
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("night", false));
        Intent restart = shadowOf(main).getNextStartedActivity();
        // Turning night on starts the app again at ConsentActivity.
        assertEquals(ConsentActivity.class.getName(), restart.getComponent().getClassName());

        // A second launch must pick up the stored night flag: colorPrimary resolves to
        // colorPrimaryNight and the switch shows checked.
        MainActivity dark = AppLaunch.start();
        TypedValue primary = new TypedValue();
        dark.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(ContextCompat.getColor(dark, R.color.colorPrimaryNight), primary.data);
        assertTrue(((SwitchCompat) ((NavigationView) dark.findViewById(R.id.navigation_view)).getHeaderView(0)
                .findViewById(R.id.switchdarkMode)).isChecked());
    }

    @Test
    public void shareSendsTheLinkAndRateFallsBackToTheWebPage() {
        MainActivity main = AppLaunch.start();
        drawer(main, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.TelleTor", share.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities on, starting an intent that no activity resolves throws, so each
        // rate tap needs a registered handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        appFor("https");
        // With only an https handler present, rate opens the store's web page.
        drawer(main, R.id.rate);
        assertEquals("https://play.google.com/store/apps/details?id=com.TelleTor",
                shadowOf(main).getNextStartedActivity().getDataString());
        appFor("market");
        // Once a market: handler exists as well, rate opens the store app link instead.
        drawer(main, R.id.rate);
        assertEquals("market://details?id=com.TelleTor", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutAndHelpOpen() {
        MainActivity main = AppLaunch.start();
        drawer(main, R.id.about);
        assertTrue(shown(main) instanceof AboutFragment);
        drawer(main, R.id.help);
        assertTrue(shown(main) instanceof HelpFragment);
    }

    @Test
    public void backClosesTheDrawerFirstThenLeavesOnASecondPressWithinTwoSeconds() {
        MainActivity main = AppLaunch.start();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        drawer.openDrawer(Gravity.START, false);
        // Let the opening settle before pressing back.
        idle();
        // Back first closes the drawer without a toast. The slide is animated, so the clock is
        // moved on and computeScroll runs its last frame before the test checks that the drawer is
        // closed.
        main.onBackPressed();
        idleFor(1000);
        drawer.computeScroll(); // the frame that ends the slide
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(null, ShadowToast.getLatestToast());

        main.onBackPressed();
        // The first back with the drawer closed only warns and starts the two-second window.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms later the window has lapsed, so this press does not exit and instead opens a new
        // window. The press 1900 ms after it, still inside that window, exits.
        idleFor(2100);
        main.onBackPressed();
        assertFalse("two presses more than two seconds apart", main.isFinishing());
        idleFor(1900);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
