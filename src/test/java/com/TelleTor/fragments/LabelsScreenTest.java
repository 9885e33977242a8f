/*
 * Drives the labels screen and the navigation drawer against the real store, seeding labels and
 * notes through Screens helpers before launching MainActivity. The first test walks one long flow:
 * open the labels screen from the drawer entry's action view, add a label, rename it through the
 * edit dialog, delete it through a dialog, then search and delete two labels under a selection.
 * After each step it checks that the store and the drawer's items agree. The second test checks
 * the drawer's per-label count, which leaves out notes in the bin and shows an empty string at
 * zero.
 */
package com.TelleTor.fragments;

import static com.TelleTor.testsupport.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.TelleTor.MainActivity;
import com.TelleTor.R;
import com.TelleTor.model.Label;
import com.TelleTor.model.Note;
import com.TelleTor.testsupport.AppLaunch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The labels screen and the drawer's label entries. */
@RunWith(RobolectricTestRunner.class)
public class LabelsScreenTest {
    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    /**
     * Scans every stored label and returns the first whose title equals the given one exactly, or
     * null when none does.
     */
    private static Label stored(String title) {
        for (Label label : labels().getAll()) {
            if (label.getTitle().equals(title)) {
                return label;
            }
        }
        return null;
    }

    @Test
    public void labelsAreAddedRenamedDeletedAndSearchedWithTheDrawerKeptCurrent() {
        Label work = putLabel("Work");
        putNote("Plan", "x", 30, work);
        MainActivity main = AppLaunch.start();
        // Drawer items for labels use the label's id, narrowed to int, as their menu item id.
        assertEquals("Work", drawerItem(main, (int) work.getId()).getTitle().toString());
        ((TextView) drawerItem(main, R.id.labels).getActionView()).performClick();
        idle();
        assertTrue(shown(main) instanceof NotesLabelsFragment);

        main.<TextView>findViewById(R.id.editLabel).setText("Home");
        main.findViewById(R.id.addLabel).performClick();
        idle();
        // The expected order puts the newer label first: "Home" was added after "Work".
        assertEquals(Arrays.asList("Home", "Work"), titles(main));
        Label home = stored("Home");
        assertEquals("Home", drawerItem(main, (int) home.getId()).getTitle().toString());

        tap(main, 0);
        // Tapping the first row opens a dialog whose neutral button leads to the edit dialog,
        // which is then found by its fragment tag.
        press(DialogInterface.BUTTON_NEUTRAL);
        DialogFragment edit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("edit-label-dialog");
        ((TextView) edit.requireDialog().findViewById(R.id.text_to_display)).setText("House");
        ((AlertDialog) edit.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("House", labels().get(home.getId()).getTitle());
        assertEquals("House", drawerItem(main, (int) home.getId()).getTitle().toString());

        tap(main, 0);
        // On the same row's dialog the positive button deletes the label; both the store and the
        // drawer must drop it.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(labels().get(home.getId()));
        assertNull("gone from the drawer", drawerItem(main, (int) home.getId()));

        // A label with a null title is stored too; it does not match the search below and is
        // listed later as an empty string.
        putLabel(null);
        Label p = putLabel("Pear");
        Label q = putLabel("Quince");
        drawer(main, R.id.create_label);
        NotesLabelsFragment screen = (NotesLabelsFragment) shown(main);
        // The search ignores case: "E" matches "Pear" and "Quince" but not "Work" or the untitled
        // label, and the newer "Quince" comes first.
        search(main, "E");
        assertEquals(Arrays.asList("Quince", "Pear"), titles(main));
        // A long press starts the selection on row 0 and the tap below adds row 1, so both
        // filtered labels are selected before delete asks for confirmation.
        longPress(main, 0);
        tap(main, 1);
        screen.actionMenu.performIdentifierAction(R.id.action_delete, 0);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        // Afterwards the list is no longer filtered: the untitled label shows as "" ahead of
        // "Work", and those two are all that remain in the store.
        assertEquals(Arrays.asList("", "Work"), titles(main));
        assertEquals(2, labels().count());
        assertNull(drawerItem(main, (int) p.getId()));
        assertNull(drawerItem(main, (int) q.getId()));
        assertEquals("Work", drawerItem(main, (int) work.getId()).getTitle().toString());
    }

    @Test
    public void drawerCountsOnlyActiveNotesAndIsEmptyAtZero() {
        Label work = putLabel("Work");
        Label spare = putLabel("Spare");
        putNote("One", "x", 30, work);
        putNote("Two", "y", 40, work);
        // The third note is in both labels and is then moved to the bin, so Work keeps two active
        // notes and Spare none.
        Note binned = putNote("Three", "z", 50, work, spare);
        binned.setIs_deleted(true);
        notes().put(binned);
        MainActivity main = AppLaunch.start();
        assertEquals("2", drawerCount(main, work.getId()));
        // A label whose notes are all in the bin shows an empty count rather than "0".
        assertEquals("", drawerCount(main, spare.getId()));
        Label again = labels().get(work.getId());
        // The second call on the same instance must still return two notes, so calling it again
        // does not pile up entries.
        again.collectActiveNotes();
        assertEquals(2, again.collectActiveNotes().size());
    }
}
