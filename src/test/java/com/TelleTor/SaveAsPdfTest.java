/*
 * Checks "Save as PDF" end to end against a local PdfServiceStub. The test sets the service
 * address in preferences, writes a note and clicks the menu item. It then runs the queued
 * background work and settles before reading the file under SavedPdfs.folder. AsyncTask work goes
 * to a paused executor and does nothing until runAll, which fixes the order: click, background
 * request, then handling of the result. Each test gets a fresh service and executor in
 * startService, and stopService shuts both down.
 */
package com.TelleTor;

import static com.TelleTor.testsupport.NoteEditing.editor;
import static com.TelleTor.testsupport.NoteEditing.pageReports;
import static com.TelleTor.testsupport.NoteEditing.settle;
import static com.TelleTor.testsupport.NoteEditing.tapAdd;
import static com.TelleTor.testsupport.SavedPdfs.drawer;
import static com.TelleTor.testsupport.SavedPdfs.folder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import com.TelleTor.testsupport.AppLaunch;
import com.TelleTor.testsupport.SavedPdfs;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pdfservice.PdfServiceStub;

/** The editor's "Save as PDF" posts the note to the PDF service with the Settings' options. */
@RunWith(RobolectricTestRunner.class)
public class SaveAsPdfTest {
    /**
     * Holds AsyncTask work queued until runAll is called.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private PdfServiceStub service;

    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    @Before
    public void startService() throws Exception {
        service = new PdfServiceStub(0);
        // Must be in place before the activity starts any AsyncTask, which is why it is done in
        // @Before.
        ShadowPausedAsyncTask.overrideExecutor(background);
        SavedPdfs.signApp();
    }

    @After
    public void stopService() {
        service.stop();
        background.shutdown();
    }

    /** Writes a note titled "Trip 2024/25" and saves it as PDF with the service at the given address. */
    private MainActivity saveTrip(MainActivity main, String serviceUrl) throws Exception {
        // Written with commit so the address is stored before the save runs.
        main.getSharedPreferences("p", Context.MODE_PRIVATE).edit().putString("pdf_service", serviceUrl).commit();
        tapAdd(main);
        ((EditText) main.findViewById(R.id.noteTitle)).setText("Trip 2024/25");
        pageReports(editor(main), "<p>Day <b>one</b> by the sea</p>");
        shadowOf(main).clickMenuItem(R.id.action_save_pdf);
        // Runs the queued request; settle then lets its outcome reach the main thread before
        // anything is checked.
        background.runAll();
        settle();
        return main;
    }

    @Test
    public void noteLandsInTelletorOnTheSettingsPage() throws Exception {
        MainActivity main = AppLaunch.start();
        drawer(main, R.id.settings);
        ((Spinner) main.findViewById(R.id.spinnerSize)).setSelection(5);
        ((Spinner) main.findViewById(R.id.spinnerOrientation)).setSelection(1);
        settle();
        drawer(main, R.id.notes);
        saveTrip(main, service.url());

        // The "/" in the title is missing from the expected file name.
        File pdf = new File(folder(), "Trip 202425.pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        Rectangle page = reader.getPageSizeWithRotation(1);
        // Width and height swapped against A5 show that the landscape setting reached the service,
        // within 0.5 points.
        assertEquals(PageSize.A5.getHeight(), page.getWidth(), 0.5f);
        assertEquals(PageSize.A5.getWidth(), page.getHeight(), 0.5f);
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 1).contains("Day one by the sea"));
        assertEquals(main.getString(R.string.pdf_saved, "Trip 202425.pdf"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorAnswerLeavesNoFileAndSaysSo() throws Exception {
        // Replacing the path with one the stub does not serve produces an error answer.
        MainActivity main = saveTrip(AppLaunch.start(), service.url().replace("/convert", "/nothing"));

        assertFalse(new File(folder(), "Trip 202425.pdf").exists());
        assertEquals(main.getString(R.string.pdf_failed), ShadowToast.getTextOfLatestToast());
    }
}
