/*
 * Drives MainActivity's note editor through the NoteEditing and Screens helpers, then checks both
 * the ObjectBox store and the list cards. Each test starts the app, creates or opens a note, sets
 * the title field and the editor content, and goes back. Only then does it read the Note box, so
 * saving is checked as a result of leaving the editor. A note put into the box before the start
 * shows as the first card, and text stored under "share_url" in the "p" preferences becomes a new
 * note.
 */
package com.TelleTor;

import static com.TelleTor.testsupport.NoteEditing.back;
import static com.TelleTor.testsupport.NoteEditing.card;
import static com.TelleTor.testsupport.NoteEditing.editor;
import static com.TelleTor.testsupport.NoteEditing.pageReports;
import static com.TelleTor.testsupport.NoteEditing.settle;
import static com.TelleTor.testsupport.NoteEditing.shown;
import static com.TelleTor.testsupport.NoteEditing.tapAdd;
import static com.TelleTor.testsupport.NoteEditing.text;
import static com.TelleTor.testsupport.Screens.putLabel;
import static com.TelleTor.testsupport.Screens.search;
import static com.TelleTor.testsupport.Screens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.TelleTor.fragments.LabelsFragment;
import com.TelleTor.fragments.NoteDetailsFragment;
import com.TelleTor.fragments.NotesFragment;
import com.TelleTor.model.Note;
import com.TelleTor.testsupport.AppLaunch;
import com.TelleTor.utils.EditorExtend;
import com.jkcarino.rtexteditorview.RTextEditorView;

import io.objectbox.Box;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The note editor writes, reopens, edits and keeps notes, and its tools reach the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteEditorTest {

    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    /**
     * Reads the same BoxStore the app writes to, through the MainApp instance.
     */
    private static Box<Note> notes() {
        return ((MainApp) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(Note.class);
    }

    @Test
    public void writtenNoteIsKeptOnBackAndListed() throws Exception {
        MainActivity main = AppLaunch.start();
        tapAdd(main);
        assertTrue(shown(main) instanceof NoteDetailsFragment);
        ((EditText) main.findViewById(R.id.noteTitle)).setText("Shopping");
        // The HTML includes a style block, so the assertions below can show that the description
        // keeps it verbatim while the stripped and short forms drop the markup.
        pageReports(editor(main), "<style>p{margin:0}</style><p>Milk and <b>bread</b></p>");
        // colour dialog 2 hands the picked colour to the activity, which passes it on
        main.onColorSelected(2, 0xFF3366CC);
        back(main);

        List<Note> all = notes().getAll();
        // Exactly one stored note proves that going back saved the new note once.
        assertEquals(1, all.size());
        Note kept = all.get(0);
        assertEquals("Shopping", kept.getTitle());
        assertEquals("<style>p{margin:0}</style><p>Milk and <b>bread</b></p>", kept.getDescription());
        // The tags and the style block are gone from the stripped text, leaving only the words.
        assertEquals("Milk and bread", kept.getStripDescription());
        assertFalse(kept.getShortDescription().contains("style"));
        // The ARGB value 0xFF3366CC is kept as "#3366CC": alpha is dropped and the hex is upper
        // case.
        assertEquals("#3366CC", kept.getBkColor());
        assertTrue(shown(main) instanceof NotesFragment);
        View card = card(main, 0);
        assertEquals("Shopping", text(card, R.id.textViewNoteTitle));
        assertEquals("Milk and bread", text(card, R.id.textViewNoteDescription));
    }

    @Test
    public void reopenedNoteShowsItsTextAndKeepsTheEditWithNewDate() throws Exception {
        // The time is 1000 ms, so any save made now gives a larger value.
        Note old = new Note(0, "Plan", "<p>Day one</p>", new Date(1000));
        old.setBkColor("#FFCC00");
        long id = notes().put(old);
        MainActivity main = AppLaunch.start();
        card(main, 0).findViewById(R.id.layout1).performClick();
        settle();

        assertEquals("Plan", ((EditText) main.findViewById(R.id.noteTitle)).getText().toString());
        EditorExtend editor = editor(main);
        assertEquals("<p>Day one</p>", editor.getHtml());
        // The stored "#FFCC00" reappears as opaque 0xFFFFCC00 on the background of the editor's
        // parent.
        assertEquals(0xFFFFCC00, ((ColorDrawable) ((View) editor.getParent()).getBackground()).getColor());
        pageReports(editor, "<p>Day one</p><p>Day two</p>");
        back(main);

        Note edited = notes().get(id);
        assertEquals("<p>Day one</p><p>Day two</p>", edited.getDescription());
        assertTrue(edited.getDate().getTime() > 1000);
        View card = card(main, 0);
        assertTrue(text(card, R.id.textViewNoteDescription).contains("Day two"));
        // The card formats the updated date with the default date-time format.
        assertEquals(DateFormat.getDateTimeInstance().format(edited.getDate()), text(card, R.id.textViewNoteDate));
    }

    @Test
    public void sharedTextBecomesTheNewNoteOnce() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("p", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is in place before the activity starts.
        prefs.edit().putString("share_url", "Shared words").commit();
        MainActivity main = AppLaunch.start();
        settle();

        assertTrue(shown(main) instanceof NoteDetailsFragment);
        assertEquals("Shared words", editor(main).getHtml());
        // After the text is taken, the key holds an empty string rather than being removed.
        assertEquals("", prefs.getString("share_url", null));
        back(main);

        assertTrue(shown(main) instanceof NotesFragment);
        assertEquals("Shared words", notes().getAll().get(0).getDescription());
    }

    @Test
    public void pickedImageReachesTheEditorDownSampled() throws Exception {
        MainActivity main = AppLaunch.start();
        tapAdd(main);
        EditorExtend editor = editor(main);
        // the WebView has loaded the editor page
        shadowOf(editor).getWebViewClient().onPageFinished(editor, RTextEditorView.EDITOR_PAGE);
        File photo = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The 2000 by 1500 image has the same 4:3 shape as in LibraryCallsTest, so the same
            // 612 by 459 result is expected after down-sampling.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ShadowActivity activity = shadowOf(main);
        activity.clickMenuItem(R.id.action_insert_image);
        // The menu item starts a picker for a result, and answering it with RESULT_OK and the file
        // URI returns that file to the activity.
        Intent picker = activity.getNextStartedActivityForResult().intent;
        activity.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        String script = shadowOf(editor).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("pasteHTML"));
        // The prefix "data:image/png;base64," is 22 characters long, so the payload starts right
        // after it and ends before the escaped quote that precedes the style attribute.
        String base64 = script.substring(script.indexOf("data:image/png;base64,") + 22, script.indexOf("\\\" style="));
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        Bitmap inserted = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(612, inserted.getWidth());
        assertEquals(459, inserted.getHeight());
    }

    @Test
    public void labelsOpenForTheNewNoteKeptOnce() throws Exception {
        // Adds two labels, one with a null name; the search below must still list only "Beach".
        putLabel("Beach");
        putLabel(null);
        MainActivity main = AppLaunch.start();
        tapAdd(main);
        ((EditText) main.findViewById(R.id.noteTitle)).setText("Trip");
        // Opening labels from a note not yet saved stores it first, so LabelsFragment receives
        // that note's real id as "NoteID".
        shadowOf(main).clickMenuItem(R.id.action_note_labels);
        settle();

        assertTrue(shown(main) instanceof LabelsFragment);
        List<Note> all = notes().getAll();
        assertEquals(1, all.size());
        assertEquals("Trip", all.get(0).getTitle());
        assertEquals(all.get(0).getId(), shown(main).getArguments().getLong("NoteID"));
        search(main, "bea");
        assertEquals(Collections.singletonList("Beach"), titles(main));

        back(main);
        assertTrue(shown(main) instanceof NoteDetailsFragment);
        assertEquals("Trip", ((EditText) main.findViewById(R.id.noteTitle)).getText().toString());
        back(main);
        // Leaving the editor again after the labels round trip must not add a second note.
        assertEquals(1, notes().count());
    }
}
