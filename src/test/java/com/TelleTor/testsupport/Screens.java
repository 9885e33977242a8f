package com.TelleTor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.MainActivity;
import com.TelleTor.MainApp;
import com.TelleTor.R;
import com.TelleTor.model.Label;
import com.TelleTor.model.Note;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.objectbox.Box;

/** Taps and looks at MainActivity's screens the way a user would, and fills the store as the editor would. */
public final class Screens {
    private Screens() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Box<Note> notes() {
        return ((MainApp) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(Note.class);
    }

    public static Box<Label> labels() {
        return ((MainApp) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(Label.class);
    }

    public static Label putLabel(String title) {
        Label label = new Label();
        label.setTitle(title);
        labels().put(label);
        return label;
    }

    /** A note as the editor keeps it: html text, its card text and its plain text; dated the given minute. */
    public static Note putNote(String title, String text, int minute, Label... labels) {
        Note note = new Note(0, title, "<p>" + text + "</p>", new Date(minute * 60_000L));
        note.setShortDescription("<p>" + text + "</p>");
        note.setStripDescription(text);
        for (Label label : labels) {
            note.labels.add(label);
        }
        notes().put(note);
        return note;
    }

    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    /** Taps a drawer entry. */
    public static void drawer(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    public static MenuItem drawerItem(MainActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id);
    }

    /** The count badge of a label's drawer entry. */
    public static String drawerCount(MainActivity main, long labelId) {
        return ((TextView) drawerItem(main, (int) labelId).getActionView().findViewById(R.id.iv_badge)).getText().toString();
    }

    /** Taps an item of the toolbar's menu. */
    public static void toolbarItem(MainActivity main, int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Opens the toolbar's search and types the query. */
    public static void search(MainActivity main, String query) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
        idle();
    }

    public static RecyclerView list(MainActivity main) {
        RecyclerView list = shown(main).requireView().findViewById(R.id.listViewNotes);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The row or card at an adapter position (its clickable card). */
    public static View card(MainActivity main, int position) {
        return list(main).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout1);
    }

    /** The title text of every row, in list order. */
    public static List<String> titles(MainActivity main) {
        RecyclerView list = list(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textViewNoteTitle))
                    .getText().toString());
        }
        return titles;
    }

    public static void longPress(MainActivity main, int position) {
        card(main, position).performLongClick();
        idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog showing last. */
    public static void press(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    public static void tap(MainActivity main, int position) {
        card(main, position).performClick();
        idle();
    }
}
