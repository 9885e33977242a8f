/*
 * Lists the notes whose deleted flag is set, read from an ObjectBox box with the highest id first,
 * in a two-column staggered grid through NoteAdapter. A long press starts an action mode for
 * selecting several notes. selectedNotes holds the choice, and reloadNotes re-queries and passes
 * both lists to the adapter after every change. Restore clears the flag on the selected notes.
 * Delete asks for confirmation with dialog code 1 and then removes them, while the toolbar delete
 * asks with code 2 and empties every trashed note. Both answers come back through onPositiveClick.
 * Tapping a note outside selection mode opens NoteDetailsFragment with its id.
 */
package com.TelleTor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.TelleTor.MainActivity;
import com.TelleTor.MainApp;
import com.TelleTor.R;
import com.TelleTor.adapter.NoteAdapter;
import com.TelleTor.model.Note;
import com.TelleTor.model.NoteInfo;
import com.TelleTor.utils.AlertDialogHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the trashed notes and lets them be restored or permanently deleted.
 */
public class TrashFragment extends androidx.fragment.app.Fragment implements NoteAdapter.NoteClickListener, AlertDialogHelper.AlertButtonListener {

    /**
     * Argument keys read in onCreate into argument1 and argument2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    AlertDialogHelper dialogHelper;
    RecyclerView recyclerView;
    RelativeLayout noNotesView;
    Snackbar snackbar = null;
    private NoteAdapter notesAdapter;
    private io.objectbox.Box<Note> noteBox;
    private String argument1;
    private String argument2;
    /**
     * True from the first long press until the action mode is destroyed. While it is true, taps
     * toggle selection instead of opening a note.
     */
    boolean inSelectionMode = false;
    /**
     * Result of the latest reloadNotes query. toggleSelection indexes it by adapter position.
     */
    List<Note> filteredNotes;
    /**
     * Replaced with a new empty list when selection starts and when the action mode ends. The
     * adapter receives it on every reload.
     */
    List<Note> selectedNotes = new ArrayList<>();
    android.view.ActionMode.Callback actionModeCallback = new android.view.ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_multi_select_delete, menu);
            TrashFragment.this.menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            // Returns false because the action menu never changes after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Code 1 tells onPositiveClick to delete only the selected notes.
                    dialogHelper.showDialog("", "Permanently Delete Notes ?", "Delete", "CANCEL", 1, false);
                    return true;

                case R.id.action_restore:
                    if (selectedNotes.size() > 0) {
                        for (Note note : selectedNotes) {
                            // Each note is fetched again by id because the listed copies had their
                            // descriptions blanked in reloadNotes. Putting those copies back would
                            // save the blank description.
                            note = noteBox.get(note.getId());
                            note.setIs_deleted(false);
                            noteBox.put(note);

                        }
                        reloadNotes();
                        if (actionMode != null) {
                            // Finishing the mode runs onDestroyActionMode, which clears the
                            // selection and reloads a second time.
                            actionMode.finish();
                        }
                        snackbar = Snackbar.make(recyclerView, "Notes restored.", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            // Runs however the mode ends, whether through finish(), back, or onDestroyView. It
            // resets every piece of selection state and redraws without highlights.
            actionMode = null;
            inSelectionMode = false;
            selectedNotes = new ArrayList<>();
            reloadNotes();
        }
    };
    android.view.ActionMode actionMode;
    Menu menu;

    public TrashFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Toolbar toolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("Trashed Notes");

        View view = inflater.inflate(R.layout.fragment_notes_main, container, false);
        initViews(view);
        // noteBox must be set before reloadNotes, and initViews must run first so that
        // notesAdapter and noNotesView exist.
        noteBox = ((MainApp) requireActivity().getApplication()).getBoxStore().boxFor(Note.class);
        reloadNotes();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends any open action mode so it does not outlive the list it acts on.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notes_delete_filter, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) menuItem.getActionView();
        // Both submitting and typing filter the adapter, so results update on each keystroke.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                notesAdapter.filter(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                notesAdapter.filter(s);
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Code 2 tells onPositiveClick to remove every trashed note.
            dialogHelper.showDialog("Empty Bin ?", "All notes in Bin will be permanently deleted", "Empty Bin", "CANCEL", 2, false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        ((MainActivity) requireActivity()).showDrawerIndicator();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void reloadNotes() {
        // Selects notes whose deleted flag is true, newest id first. The descriptions are blanked
        // only on these loaded objects and are never put back, so the grid shows no description
        // text.
        filteredNotes = noteBox.query().equal(NoteInfo.isDeletedProperty, true).orderDesc(NoteInfo.idProperty).build().find();
        for (Note note : filteredNotes) {
            note.setDescription("");
        }
        notesAdapter.setNotes(filteredNotes, selectedNotes);
        // Shows the empty-bin placeholder only when the query returns nothing.
        if (filteredNotes.size() == 0) {
            noNotesView.setVisibility(View.VISIBLE);
        } else {
            noNotesView.setVisibility(View.GONE);
        }
    }

    protected void initViews(View view) {
        noNotesView = view.findViewById(R.id.noNotesBin);
        dialogHelper = new AlertDialogHelper(getContext(), this);
        recyclerView = view.findViewById(R.id.listViewNotes);
        // Two vertical columns. Moving items between spans lets the grid close gaps left after
        // notes are removed.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        notesAdapter = new NoteAdapter(requireActivity(), this);
        recyclerView.setAdapter(notesAdapter);
    }

    @Override
    public void onItemClick(int p) {
        Note note = notesAdapter.getNote(p);
        if (inSelectionMode) {
            toggleSelection(p);
        } else {
            Bundle args = new Bundle();
            args.putLong("NoteID", note.getId());
            ((MainActivity) requireActivity()).showFragment(NoteDetailsFragment.class, true, "NoteDetailsFrament", true, args);
        }
    }

    @Override
    public void onItemLongClick(int p) {
        // The first long press starts selection with a fresh list and opens the action mode if
        // none exists. A long press during selection only toggles that note.
        if (!inSelectionMode) {
            selectedNotes = new ArrayList<>();
            inSelectionMode = true;
            if (actionMode == null) {
                actionMode = requireActivity().startActionMode(actionModeCallback);
            }
        }
        toggleSelection(p);

    }

    /**
     * Does nothing without an action mode. Notes are matched by id because each reload creates new
     * objects. For example, selecting positions 0 and 2 sets the title "2", and pressing 0 again
     * removes it and sets "1". Removing the last one finishes the mode. The break right after
     * remove ends the loop before the iterator is used again.
     */
    public void toggleSelection(int p) {
        if (actionMode != null) {
            Boolean isMatchFound = false;
            for (Note note : selectedNotes) {
                if (note.getId() == filteredNotes.get(p).getId()) {
                    isMatchFound = true;
                    selectedNotes.remove(note);
                    break;
                }
            }
            if (!isMatchFound) {
                selectedNotes.add(filteredNotes.get(p));
            }

            if (selectedNotes.size() > 0) {
                actionMode.setTitle(selectedNotes.size() + "");
            } else {
                actionMode.setTitle("");
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
            // Reloads so the adapter redraws the new selection highlights.
            reloadNotes();
        }
    }

    @Override
    public void onPositiveClick(int from) {
        // from 1 deletes only the selected notes; from 2 deletes every note matching the trash
        // query. populateLabelsMenu runs in every case, even when nothing was selected.
        if (from == 1) {
            if (selectedNotes.size() > 0) {
                for (Note note : selectedNotes) {
                    noteBox.remove(note);
                }
                reloadNotes();
                if (actionMode != null) {
                    actionMode.finish();
                }

                snackbar = Snackbar.make(recyclerView, "Notes permanently deleted !", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }

        } else if (from == 2) {
            // Deletes every note with the deleted flag in one query call. No action mode is
            // finished here, since this comes from the toolbar.
            noteBox.query().equal(NoteInfo.isDeletedProperty, true).build().remove();
            reloadNotes();
            snackbar = Snackbar.make(recyclerView, "Notes permanently deleted !", Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
        ((MainActivity) requireActivity()).populateLabelsMenu();
    }

    /**
     * Cancel does nothing for either dialog code.
     */
    @Override
    public void onNegativeClick(int from) {

    }

    /**
     * Neither dialog uses a neutral button action.
     */
    @Override
    public void onNeutralClick(int from) {

    }
}
