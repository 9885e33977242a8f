package com.TelleTor.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.MainActivity;
import com.TelleTor.R;
import com.TelleTor.utils.EditorExtend;
import com.jkcarino.rtexteditorview.RTextEditorView;

import java.lang.reflect.Method;

/** Drives the notes list and the note editor the way a user and the editor page would. */
public final class NoteEditing {
    private NoteEditing() {
    }

    /** Runs what the main looper has due, frames included. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    /** Taps the notes list's add button in the toolbar. */
    public static void tapAdd(MainActivity main) {
        settle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.addnote).getActionView().performClick();
        settle();
    }

    public static EditorExtend editor(MainActivity main) {
        return main.findViewById(R.id.editor);
    }

    /** What the editor page does after an edit: it hands the editor's HTML to the Java interface. */
    public static void pageReports(EditorExtend editor, String html) throws Exception {
        Object bridge = shadowOf(editor).getJavascriptInterface(RTextEditorView.BRIDGE_NAME);
        Method onTextChanged = bridge.getClass().getMethod("onTextChanged", String.class);
        onTextChanged.setAccessible(true);
        onTextChanged.invoke(bridge, html);
    }

    public static void back(MainActivity main) {
        main.onBackPressed();
        settle();
    }

    /** The note card at position in the notes list on screen. */
    public static View card(MainActivity main, int position) {
        settle();
        RecyclerView list = main.findViewById(R.id.listViewNotes);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
