/*
 * Pins down rules the list's behaviour depends on. It checks how a label's notes are ordered under
 * each stored order preference, and that search matches the shown text rather than the HTML source
 * and highlights positions in the shown text. It also checks that a recycled card takes the text
 * size of the note it is rebound to. Finally, a selection must be tracked by note id, so it
 * survives the list reloading after an action. Each test seeds the store, launches MainActivity
 * through AppLaunch and reads the list through Screens helpers.
 */
package com.TelleTor.fragments;

import static com.TelleTor.testsupport.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

/** The rules the notes list rests on: sort orders, search matching and the id-matched selection. */
@RunWith(RobolectricTestRunner.class)
public class NotesRulesTest {
    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    @Test
    public void aLabelsNotesSortByCreationOrByLastEdit() {
        Label work = putLabel("Work");
        putNote("A", "a", 30, work);
        // An unlabelled note with the highest number; it must never appear in the label's list.
        putNote("Loose", "l", 100);
        putNote("B", "b", 90, work);
        putNote("C", "c", 60, work);
        MainActivity main = AppLaunch.start();
        String[][] orders = {{"Newest First", "C", "B", "A"}, {"Oldest First", "A", "B", "C"}, {"Recently Updated", "B", "C", "A"}};
        for (String[] order : orders) {
            // commit() writes the preference before the label is reopened, and reopening it on
            // each pass picks up the new order.
            main.getSharedPreferences("p", Context.MODE_PRIVATE).edit().putString("order_pref", order[0]).commit();
            drawer(main, (int) work.getId());
            // Newest and Oldest First follow creation order A, B, C; Recently Updated follows the
            // numbers 90, 60, 30, giving B, C, A.
            assertEquals(order[0], Arrays.asList(order[1], order[2], order[3]), titles(main));
        }
    }

    @Test
    public void searchMatchesThePlainTextAndMarksTheMatchWhereItIsShown() {
        Note note = putNote("Memo", "say hello", 30);
        // The stored text is HTML whose shown form is "say hello"; the leading line breaks do not
        // appear.
        note.setShortDescription("<br><br>say <b>hello</b>");
        notes().put(note);
        MainActivity main = AppLaunch.start();
        // "b>" occurs only in the markup, so nothing matches.
        search(main, "b>");
        assertEquals("markup is not searched", 0, titles(main).size());
        search(main, "Hello");
        assertEquals(Arrays.asList("Memo"), titles(main));
        Spanned shown = (Spanned) ((TextView) list(main).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textViewNoteDescription)).getText();
        assertEquals("say hello", shown.toString());
        BackgroundColorSpan mark = shown.getSpans(0, shown.length(), BackgroundColorSpan.class)[0];
        // In the shown "say hello", "Hello" matches regardless of case at 4 through 9.
        assertEquals(4, shown.getSpanStart(mark));
        assertEquals(9, shown.getSpanEnd(mark));
    }

    @Test
    public void aCardReboundToALongNoteDropsTheShortNotesTextSize() {
        // This description is long enough to get the size the card uses for long notes, while "hi"
        // gets the short notes' size.
        putNote("Long", "a note of more than a hundred characters, long enough to be shown at the card's own smaller size", 30);
        putNote("Short", "hi", 40);
        MainActivity main = AppLaunch.start();
        RecyclerView list = list(main);
        // The long note is at position 1 because the short one ranks first in the default order.
        float longSize = ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textViewNoteDescription)).getTextSize();
        RecyclerView.ViewHolder shortCard = list.findViewHolderForAdapterPosition(0);
        // Rebinding the short note's holder to the long note must not keep the size set for "hi".
        list.getAdapter().bindViewHolder(shortCard, 1);
        assertEquals(longSize, ((TextView) shortCard.itemView.findViewById(R.id.textViewNoteDescription)).getTextSize(), 0f);
    }

    @Test
    public void selectionFollowsNoteIdsAcrossReloadsAndEndsWhenEmpty() {
        Note a = putNote("A", "a", 30);
        Note b = putNote("B", "b", 40);
        Note c = putNote("C", "c", 50);
        MainActivity main = AppLaunch.start();
        NotesFragment list = (NotesFragment) shown(main);
        // Rows are C, B, A: the long press selects C and the tap adds B, and the action mode title
        // shows the count.
        longPress(main, 0);
        tap(main, 1);
        assertEquals("2", list.actionMode.getTitle().toString());
        // Tapping C again removes it, leaving only B selected.
        tap(main, 0);
        assertEquals("1", list.actionMode.getTitle().toString());
        // Archiving acts on the selected id, B; A and C stay active.
        list.menu.performIdentifierAction(R.id.action_archive, 0);
        idle();
        assertTrue(notes().get(b.getId()).is_archive);
        assertFalse(notes().get(c.getId()).is_archive);
        assertFalse(notes().get(a.getId()).is_archive);

        // After the reload the rows are C, A: the first long press selects C and the second
        // unselects it.
        longPress(main, 0);
        longPress(main, 0);
        assertNull("unselecting the last note ends the selection", list.actionMode);
        tap(main, 0);
        // With no selection active, a tap opens the note's details, passing its id under "NoteID".
        assertTrue("a tap outside a selection opens the note", shown(main) instanceof NoteDetailsFragment);
        assertEquals(c.getId(), shown(main).requireArguments().getLong("NoteID"));
    }
}
