/*
 * Tests long-press selection actions on the three note lists. On the active list it covers
 * archive, move to bin after confirming, and recolour. On the archive it covers search, unarchive,
 * bin and recolour. On the bin it covers search, restore, permanent delete of the selection, and
 * emptying through the toolbar. Each test seeds notes, launches through AppLaunch, opens the
 * screen, drives the fragment's selection menu with action() and checks both the reloaded list and
 * the stored notes. Recolouring goes through the colour dialog, found by its fragment tag and
 * accepted by pickColour.
 */
package com.TelleTor.fragments;

import static com.TelleTor.testsupport.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.TelleTor.MainActivity;
import com.TelleTor.R;
import com.TelleTor.model.Note;
import com.TelleTor.testsupport.AppLaunch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Long press in the notes list, the archive and the bin. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    /** Taps an item of the selection's action bar. */
    private static void action(Menu menu, int id) {
        // Flags of 0 run the item plainly; idling lets the list reload before the caller checks
        // it.
        menu.performIdentifierAction(id, 0);
        idle();
    }

    /** Takes the colour the colour dialog offers (black, its default). */
    private static void pickColour(MainActivity main, int dialogId) {
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("color-picker-dialog");
        // The dialog's "id" argument tells which screen opened it: the active list passes 3 and
        // the archive 4.
        assertEquals(dialogId, picker.requireArguments().getInt("id"));
        ((AlertDialog) picker.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads the note back from the store by id so checks see what was saved, not the test's own
     * object; null once the note is deleted for good.
     */
    private static Note stored(Note note) {
        return notes().get(note.getId());
    }

    private static Note putIn(String title, boolean archived, boolean deleted) {
        // All notes made here share the number 30, and the lists below show them newest created
        // first.
        Note note = putNote(title, title + " text", 30);
        note.setIs_archive(archived);
        note.setIs_deleted(deleted);
        // The flags are set after putNote has stored the note, so it is put again to save them.
        notes().put(note);
        return note;
    }

    @Test
    public void longPressArchivesMovesToBinAfterConfirmAndRecolours() {
        Note a = putNote("A", "first", 30);
        Note b = putNote("B", "second", 40);
        Note c = putNote("C", "third", 50);
        MainActivity main = AppLaunch.start();
        NotesFragment list = (NotesFragment) shown(main);
        longPress(main, 0);
        // Row 0 is C, the newest; archiving takes it out of the active list.
        action(list.menu, R.id.action_archive);
        assertTrue(stored(c).is_archive);
        assertEquals(Arrays.asList("B", "A"), titles(main));

        longPress(main, 0);
        action(list.menu, R.id.action_delete);
        // Nothing changes until the confirm dialog's positive button is pressed.
        assertEquals(Arrays.asList("B", "A"), titles(main));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(stored(b).is_deleted);
        assertEquals(Collections.singletonList("A"), titles(main));

        longPress(main, 0);
        action(list.menu, R.id.action_color);
        pickColour(main, 3);
        assertEquals("#000000", stored(a).getBkColor());
        // Recolouring changes only the colour; the stored description is kept as it was.
        assertEquals("the stored text is kept", "<p>first</p>", stored(a).getDescription());
    }

    @Test
    public void archiveSearchesUnarchivesMovesToBinAndRecolours() {
        Note a = putIn("Alpha", true, false);
        Note b = putIn("Beta", true, false);
        Note g = putIn("Gamma", true, false);
        putIn("Active", false, false);
        MainActivity main = AppLaunch.start();
        drawer(main, R.id.archivenotes);
        ArchiveFragment archive = (ArchiveFragment) shown(main);
        // Only archived notes are listed, newest first; the active note is absent.
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titles(main));
        search(main, "bet");
        assertEquals(Collections.singletonList("Beta"), titles(main));
        longPress(main, 0);
        action(archive.menu, R.id.action_unarchive);
        assertEquals(false, stored(b).is_archive);
        // Beta leaves the archive, and the reloaded list is no longer filtered by the search.
        assertEquals(Arrays.asList("Gamma", "Alpha"), titles(main));

        longPress(main, 0);
        action(archive.menu, R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(stored(g).is_deleted);

        longPress(main, 0);
        action(archive.menu, R.id.action_color);
        pickColour(main, 4);
        assertEquals("#000000", stored(a).getBkColor());
        // Gamma went to the bin, so Alpha alone remains in the archive.
        assertEquals(Collections.singletonList("Alpha"), titles(main));
    }

    @Test
    public void binSearchesRestoresDeletesSelectedAndEmpties() {
        Note a = putIn("Alpha", false, true);
        Note b = putIn("Beta", false, true);
        Note g = putIn("Gamma", false, true);
        Note d = putIn("Delta", false, true);
        Note kept = putIn("Kept", false, false);
        MainActivity main = AppLaunch.start();
        drawer(main, R.id.deletednotes);
        TrashFragment bin = (TrashFragment) shown(main);
        // Only binned notes are listed, newest first; Kept is not.
        assertEquals(Arrays.asList("Delta", "Gamma", "Beta", "Alpha"), titles(main));
        search(main, "gam");
        assertEquals(Collections.singletonList("Gamma"), titles(main));
        longPress(main, 0);
        action(bin.menu, R.id.action_restore);
        // Restoring clears the deleted flag, so Gamma leaves the bin.
        assertEquals(false, stored(g).is_deleted);

        longPress(main, 0);
        // After the restore the rows are Delta, Beta, Alpha, so row 0 is Delta; deleting in the
        // bin removes it from the store once confirmed.
        action(bin.menu, R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(stored(d));
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(main));

        // The toolbar's delete empties the whole bin after confirmation; the two notes left, Gamma
        // and Kept, are outside it.
        toolbarItem(main, R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(stored(a));
        assertNull(stored(b));
        assertEquals(2, notes().count());
        assertEquals(0, titles(main).size());
    }
}
