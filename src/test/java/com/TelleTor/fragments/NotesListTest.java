/*
 * Exercises the main notes list after seeding notes through Screens helpers and launching through
 * AppLaunch. It covers the sort chips and the stored order choice, search with highlighted
 * matches, the empty view and a drawer label's filtered list. It also covers the add-button tip
 * shown once and what a card binds. chip() clicks a sort chip by its text, and text() reads a
 * TextView inside the card at a given adapter position. Several tests launch the app a second time
 * to check that what the first run stored, such as the sort order or the tip having been shown,
 * carries into the new activity.
 */
package com.TelleTor.fragments;

import static com.TelleTor.testsupport.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TelleTor.MainActivity;
import com.TelleTor.R;
import com.TelleTor.model.Label;
import com.TelleTor.model.Note;
import com.TelleTor.testsupport.AppLaunch;
import com.google.android.material.chip.ChipGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Arrays;

/** The notes list, its sort chips, search, empty view, a label's notes and the one-time tip; its cards. */
@RunWith(RobolectricTestRunner.class)
public class NotesListTest {
    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    /**
     * Clicks every chip whose text equals the given text, then idles so the list reloads in the
     * new order; a text no chip has clicks nothing.
     */
    private static void chip(MainActivity main, String text) {
        ChipGroup chips = main.findViewById(R.id.entry_chip_group);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(text)) {
                chips.getChildAt(i).performClick();
            }
        }
        idle();
    }

    private static CharSequence text(MainActivity main, int position, int id) {
        // The holder must be laid out at that position, else findViewHolderForAdapterPosition
        // returns null and this throws.
        return ((TextView) list(main).findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText();
    }

    @Test
    public void sortChipsOrderTheListAndTheChoiceIsKept() {
        // Notes are created in the order A, B, C, while the numbers passed are 30, 90, 60; the
        // expected orders show that Recently Updated follows the numbers (B, C, A) and Newest or
        // Oldest First follows creation.
        putNote("A", "first", 30);
        putNote("B", "second", 90);
        putNote("C", "third", 60);
        MainActivity main = AppLaunch.start();
        assertEquals("Recently Updated by default", Arrays.asList("B", "C", "A"), titles(main));
        // The sort action is what makes the chip group visible.
        toolbarItem(main, R.id.action_sort);
        assertEquals(View.VISIBLE, main.findViewById(R.id.entry_chip_group).getVisibility());
        chip(main, "Newest First");
        assertEquals(Arrays.asList("C", "B", "A"), titles(main));
        chip(main, "Oldest First");
        assertEquals(Arrays.asList("A", "B", "C"), titles(main));
        // The choice is stored under "order_pref" in the "p" preferences, and a fresh launch reads
        // it back, giving the same order.
        assertEquals("Oldest First", main.getSharedPreferences("p", Context.MODE_PRIVATE).getString("order_pref", ""));
        assertEquals(Arrays.asList("A", "B", "C"), titles(AppLaunch.start()));
    }

    @Test
    public void searchShowsMatchesInTitleOrTextWithTheMatchHighlighted() {
        putNote("Shopping", "buy milk", 30);
        putNote("Work", "Milk the project", 40);
        putNote("Other", "nothing", 50);
        // A note with no title; it never matches and only counts in the unfiltered total of four
        // at the end.
        putNote(null, "untitled", 20);
        MainActivity main = AppLaunch.start();
        // Matching ignores case and looks at both title and text, so "MILK" finds "buy milk" and
        // "Milk the project"; the results keep the default order, Work ahead of Shopping.
        search(main, "MILK");
        assertEquals(Arrays.asList("Work", "Shopping"), titles(main));
        Spanned desc = (Spanned) text(main, 1, R.id.textViewNoteDescription);
        // The highlight covers the text as stored, in its own case: in "buy milk" the span covers
        // the lower-case "milk".
        BackgroundColorSpan mark = desc.getSpans(0, desc.length(), BackgroundColorSpan.class)[0];
        assertEquals("milk", desc.subSequence(desc.getSpanStart(mark), desc.getSpanEnd(mark)).toString());
        search(main, "hop");
        assertEquals(Arrays.asList("Shopping"), titles(main));
        Spanned title = (Spanned) text(main, 0, R.id.textViewNoteTitle);
        mark = title.getSpans(0, title.length(), BackgroundColorSpan.class)[0];
        // In "Shopping", "hop" starts at index 1, so the span runs from 1 to 4.
        assertEquals(1, title.getSpanStart(mark));
        assertEquals(4, title.getSpanEnd(mark));
        // An empty query shows every active note again, the untitled one included.
        search(main, "");
        assertEquals(4, titles(main).size());
    }

    @Test
    public void emptyViewShowsWhenNoNoteIsActive() {
        // A note in the bin is not active, so with it alone the list is empty and the empty view
        // shows.
        Note binned = putNote("Gone", "x", 30);
        binned.setIs_deleted(true);
        notes().put(binned);
        MainActivity main = AppLaunch.start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noNotes).getVisibility());
        putNote("Kept", "y", 40);
        // The app is launched again so the visibility is checked on a new activity that loads the
        // added note.
        main = AppLaunch.start();
        assertEquals(View.GONE, main.findViewById(R.id.noNotes).getVisibility());
    }

    @Test
    public void drawerLabelShowsOnlyThatLabelsNotes() {
        Label work = putLabel("Work");
        putNote("Plan", "x", 30, work);
        putNote("Loose", "y", 40);
        MainActivity main = AppLaunch.start();
        // Choosing a label's drawer item shows NotesFragment filtered to that label, with the
        // label's title in the toolbar.
        drawer(main, (int) work.getId());
        assertTrue(shown(main) instanceof NotesFragment);
        assertEquals(Arrays.asList("Plan"), titles(main));
        assertEquals("Work", main.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getTitle().toString());
    }

    @Test
    public void addButtonTipShowsOnceForItsId() {
        MainActivity main = AppLaunch.start();
        // The tip appears only after a delay, so the looper is advanced before the latest dialog
        // is looked for.
        idleFor(600);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        ViewGroup tipView = (ViewGroup) tip.findViewById(android.R.id.content);
        // The tip's content view holds a group whose first child is the message and whose second
        // child dismisses it.
        assertEquals("Add Note (Text, Image) & Save to PDF", ((TextView) ((ViewGroup) tipView.getChildAt(0)).getChildAt(0)).getText().toString());
        ((ViewGroup) tipView.getChildAt(0)).getChildAt(1).performClick();
        assertFalse(tip.isShowing());
        AppLaunch.start();
        idleFor(600);
        // A second launch shows no new dialog, so the latest dialog is still the first tip.
        assertSame("no second tip", tip, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cardShowsTitleTextImagesTagsDateAndColour() {
        Label work = putLabel("Work");
        Label home = putLabel("Home");
        Note note = putNote("Trip", "pack bags", 30, work, home);
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
        // An inline data URI image in the HTML text must become exactly one ImageSpan in the
        // card's description.
        note.setShortDescription("<p>pack bags</p><img src=\"data:image/png;base64," + png + "\">");
        note.setBkColor("#3366CC");
        notes().put(note);
        MainActivity main = AppLaunch.start();
        View card = list(main).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Trip", text(main, 0, R.id.textViewNoteTitle).toString());
        Spanned desc = (Spanned) text(main, 0, R.id.textViewNoteDescription);
        assertTrue(desc.toString().startsWith("pack bags"));
        assertEquals(1, desc.getSpans(0, desc.length(), ImageSpan.class).length);
        ViewGroup tags = card.findViewById(R.id.tag_group);
        // Tags follow the order the labels were given to putNote.
        assertEquals(2, tags.getChildCount());
        assertEquals("Work", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("Home", ((TextView) tags.getChildAt(1)).getText().toString());
        // The date is shown in the default locale's date-time format.
        assertEquals(DateFormat.getDateTimeInstance().format(note.getDate()), text(main, 0, R.id.textViewNoteDate).toString());
        // "#3366CC" carries no alpha, so the card's background is filled fully opaque with
        // 0xFF3366CC.
        assertEquals(0xFF3366CC, ((GradientDrawable) card.findViewById(R.id.layout1).getBackground()).getColor().getDefaultColor());
    }
}
