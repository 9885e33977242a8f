/*
 * Exercises the Downloads screen through the drawer. SavedPdfs helpers write PDFs into folder(),
 * read the listed names, pick an option from a row's dialog and answer the follow-up dialog. Each
 * test checks both the list and the files on disk, because every action changes the folder itself.
 * The sort order is stored under "sort" in the "p" preferences, so it survives leaving and
 * reopening the screen.
 */
package com.TelleTor;

import static com.TelleTor.testsupport.SavedPdfs.answer;
import static com.TelleTor.testsupport.SavedPdfs.drawer;
import static com.TelleTor.testsupport.SavedPdfs.folder;
import static com.TelleTor.testsupport.SavedPdfs.names;
import static com.TelleTor.testsupport.SavedPdfs.option;
import static com.TelleTor.testsupport.SavedPdfs.pdf;
import static com.TelleTor.testsupport.SavedPdfs.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.TelleTor.testsupport.AppLaunch;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The Downloads screen lists, sorts, opens, shares, renames, deletes and protects the saved PDFs. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private MainActivity main;

    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    @Before
    public void start() {
        // A fresh MainActivity for each test, so no screen or list state carries over.
        main = AppLaunch.start();
    }

    private void openDownloads() {
        // Opens the screen through its drawer entry, the same path a user takes.
        drawer(main, R.id.downloads);
    }

    @Test
    public void listShowsDateAndSizeAndTheSortTogglesAndIsKept() throws Exception {
        folder().mkdirs();
        File alpha = new File(folder(), "alpha.pdf");
        try (FileOutputStream out = new FileOutputStream(alpha)) {
            // 1536 bytes, so the size column shows 1536 / 1024 = 1.5 kB.
            out.write(new byte[1536]);
        }
        // alpha gets the older timestamp, so the default order, newest first, puts beta above it.
        alpha.setLastModified(1_500_000_000_000L);
        pdf("beta.pdf", 1_600_000_000_000L);
        SharedPreferences prefs = main.getSharedPreferences("p", Context.MODE_PRIVATE);
        openDownloads();

        assertEquals(List.of("beta.pdf", "alpha.pdf"), names(main));
        View alphaRow = row(main, 1);
        // The expected date uses the default locale and time zone, so the test holds on any
        // machine.
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss a").format(new Date(1_500_000_000_000L)),
                ((TextView) alphaRow.findViewById(R.id.date)).getText().toString());
        // String.format follows the default locale, so the expected decimal separator does too.
        assertEquals(String.format("%.1f kB", 1.5), ((TextView) alphaRow.findViewById(R.id.size)).getText().toString());

        View byName = main.findViewById(R.id.layoutSortName);
        View byDate = main.findViewById(R.id.layoutSortDate);
        // A first tap on name sorts ascending and stores nameAsc, and a second tap reverses it. A
        // tap on date then sorts oldest first and stores dateAsc.
        byName.performClick();
        assertEquals(List.of("alpha.pdf", "beta.pdf"), names(main));
        assertEquals("nameAsc", prefs.getString("sort", null));
        byName.performClick();
        assertEquals(List.of("beta.pdf", "alpha.pdf"), names(main));
        byDate.performClick();
        assertEquals(List.of("alpha.pdf", "beta.pdf"), names(main));
        assertEquals("dateAsc", prefs.getString("sort", null));

        // Leaving for notes and coming back rebuilds the list, which still uses the stored dateAsc
        // order.
        drawer(main, R.id.notes);
        openDownloads();
        assertEquals(List.of("alpha.pdf", "beta.pdf"), names(main));
    }

    @Test
    public void openAndShareHandTheFileOverThroughTheFileProvider() throws Exception {
        File file = pdf("trip.pdf", 1_600_000_000_000L);
        // Register pdf with the shadow MimeTypeMap so the intents can carry application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // The FileProvider URI for trip.pdf. Read back through the content resolver, it must give
        // the file's own bytes.
        Uri uri = Uri.parse("content://com.TelleTor.fileprovider/telletor/trip.pdf");
        openDownloads();

        option(main, 0, R.id.opendialog);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("application/pdf", view.getType());
        // The viewer gets only read access to the URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }

        option(main, 0, R.id.sharedialog);
        // Share goes through a chooser, so the send intent is unwrapped from EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void renameDropsForbiddenCharactersAndRefusesEmptyOrTakenNames() throws Exception {
        pdf("old.pdf", 1_500_000_000_000L);
        pdf("trip.pdf", 1_600_000_000_000L);
        openDownloads();

        option(main, 0, R.id.renamedialog);
        // The colon, quotes and question mark are dropped and .pdf is added, giving sea day 1.pdf.
        // The renamed file is still the newest, so it stays in row 0.
        answer(new int[]{R.id.renametext}, "sea: \"day\" 1?");
        assertEquals(List.of("sea day 1.pdf", "old.pdf"), names(main));
        assertTrue(new File(folder(), "sea day 1.pdf").exists());
        assertFalse(new File(folder(), "trip.pdf").exists());

        option(main, 0, R.id.renamedialog);
        // "old" collides with old.pdf, and "<|>" has no allowed character left. Both are refused
        // with a toast, and the list and folder are left unchanged.
        answer(new int[]{R.id.renametext}, "old");
        assertEquals("File already exists.", ShadowToast.getTextOfLatestToast());
        option(main, 0, R.id.renamedialog);
        answer(new int[]{R.id.renametext}, "<|>");
        assertEquals("Invalid File Name.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("sea day 1.pdf", "old.pdf"), names(main));
        // folder().list() has no set order, so it is sorted before comparing.
        assertEquals(List.of("old.pdf", "sea day 1.pdf"), Arrays.asList(folder().list()).stream().sorted().toList());
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        pdf("old.pdf", 1_500_000_000_000L);
        pdf("trip.pdf", 1_600_000_000_000L);
        openDownloads();

        option(main, 0, R.id.deletedialog);
        assertEquals(List.of("old.pdf"), names(main));
        assertArrayEquals(new String[]{"old.pdf"}, folder().list());
    }

    @Test
    public void passwordMakesAProtectedCopyThatOpensOnlyWithIt() throws Exception {
        pdf("trip.pdf", 1_500_000_000_000L);
        openDownloads();

        option(main, 0, R.id.passworddialog);
        // The old password field is left empty and the new one gets "secret".
        answer(new int[]{R.id.oldpassword, R.id.newpassword}, "", "secret");
        String copy = names(main).get(0);
        // The protected copy is named trip_protected_ plus digits and listed first. The original
        // stays, so the folder holds two files.
        assertTrue(copy, copy.matches("trip_protected_\\d+\\.pdf"));
        assertEquals(2, folder().list().length);
        File protectedPdf = new File(folder(), copy);
        // Opening without the password must throw BadPasswordException; reaching the next line
        // fails the test.
        try {
            new PdfReader(protectedPdf.getPath());
            throw new AssertionError("opened without the password");
        } catch (BadPasswordException expected) {
        }
        assertTrue(new PdfReader(protectedPdf.getPath(), "secret".getBytes()).isEncrypted());
    }
}
