/*
 * Checks that SettingsFragment writes each PDF option to the "p" preferences and reloads them when
 * the screen is reopened. It also checks that the version line either opens the ad-consent form or
 * is hidden. SWITCHES and KEYS are parallel arrays: the switch at index i stores the boolean key
 * at the same index, so the two arrays must change together.
 */
package com.TelleTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.TelleTor.fragments.SettingsFragment;
import com.TelleTor.testsupport.AppLaunch;
import com.TelleTor.testsupport.Foreground;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Settings screen keeps the PDF options and opens the ad-consent form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final int[] SWITCHES = {R.id.switchRemoveBg, R.id.switchPageNumber, R.id.switchGrayScale,
            R.id.switchBookPrinting, R.id.switchDisableJavascript, R.id.switchDisableLinks};
    private static final String[] KEYS = {"RemoveBackground", "PageNumbers", "Grayscale", "BookPrintingStandard",
            "Disable Java Script", "DisableLinks"};

    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    @Test
    public void settingsKeepTheirValuesAndVersionLineOpensConsentForm() {
        MainActivity main = AppLaunch.start();
        SharedPreferences p = main.getSharedPreferences("p", 0);
        Foreground.drawer(main, R.id.settings);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main) instanceof SettingsFragment);
        // Each switch starts off, so one click must store true.
        for (int i = 0; i < SWITCHES.length; i++) {
            main.findViewById(SWITCHES[i]).performClick();
            assertTrue(KEYS[i], p.getBoolean(KEYS[i], false));
        }
        ((Spinner) main.findViewById(R.id.spinnerSize)).setSelection(4);
        ((Spinner) main.findViewById(R.id.spinnerOrientation)).setSelection(1);
        // Spinner selections reach their listeners through the main looper, so Size and
        // Orientation are stored only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A4", p.getString("Size", null));
        assertEquals("landscape", p.getString("Orientation", null));

        // Leaving for the notes screen and coming back rebuilds the fragment, so the checks below
        // read values loaded back from preferences.
        Foreground.drawer(main, R.id.notes);
        Foreground.drawer(main, R.id.settings);
        for (int id : SWITCHES) {
            assertTrue(((CompoundButton) main.findViewById(id)).isChecked());
        }
        assertEquals("A4", ((Spinner) main.findViewById(R.id.spinnerSize)).getSelectedItem());
        assertEquals("landscape", ((Spinner) main.findViewById(R.id.spinnerOrientation)).getSelectedItem());
        main.findViewById(R.id.switchRemoveBg).performClick();
        // A second click turns the option off and stores false, which the default of true makes
        // visible.
        assertEquals(false, p.getBoolean("RemoveBackground", true));

        main.findViewById(R.id.text_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // Item 1 of the form's list is the choice that the assertion expects to yield
        // NON_PERSONALIZED.
        shadowOf(form).clickOnItem(1);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
    }

    @Test
    public void versionLineHiddenWhereConsentDoesNotApply() {
        // The consent stand-in's stored answer to isRequestLocationInEeaOrUnknown.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.ads.consent", 0).edit()
                .putBoolean("request_location_in_eea_or_unknown", false).commit();
        MainActivity main = AppLaunch.start();
        Foreground.drawer(main, R.id.settings);
        // With the stored answer set to false, the version line is GONE.
        assertEquals(View.GONE, main.findViewById(R.id.text_version).getVisibility());
    }
}
