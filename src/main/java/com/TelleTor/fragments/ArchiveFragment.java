/*
 * Shows archived notes that are not in the bin as a two-column staggered grid, and lets the user
 * select several with a long press to unarchive, recolor or move them to the bin. Selection state
 * lives in selectionMode, selectedNotes and actionMode: a long press starts the action mode, each
 * tap toggles a note, and ending the action mode clears all three and reloads the list. Every
 * change is written to the ObjectBox Note box and followed by refreshNotes, which queries the box
 * again and hands the result and selection to NoteAdapter.
 */
package com.TelleTor.fragments;

import android.os.Bundle;
import android.view.ActionMode;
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

public class ArchiveFragment extends androidx.fragment.app.Fragment implements NoteAdapter.NoteClickListener,
        AlertDialogHelper.AlertButtonListener, com.jaredrummler.android.colorpicker.ColorPickerDialogListener {
    private String mParam1;
    private String mParam2;
    ActionMode actionMode;
    private NoteAdapter noteAdapter;
    private io.objectbox.Box<Note> noteBox;
    List<Note> notes;
    AlertDialogHelper dialogHelper;
    RecyclerView recyclerView;
    boolean selectionMode = false;
    List<Note> selectedNotes = new ArrayList<>();
    Menu menu;
    RelativeLayout emptyView;
    Snackbar snackbar = null;

    /**
     * Contextual action bar for multi-select, with color, delete and unarchive actions.
     */
    private ActionMode.Callback actionCallback = new ActionMode.Callback() {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select_archive, menu);
            ArchiveFragment.this.menu = menu;
            return true;
        }


        // Runs however the mode ends, by back press, finish or an emptied selection, resetting
        // selection state and redrawing so no note stays highlighted.
        public void onDestroyActionMode(ActionMode mode) {
            ArchiveFragment.this.actionMode = null;
            selectionMode = false;
            selectedNotes = new ArrayList<>();
            refreshNotes();
        }


        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }


        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_color:
                    // Dialog id 4 is the one onColorSelected matches before recoloring the
                    // selection.
                    com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder().setDialogId(4).setDialogTitle(R.string.dialog_note_back_color).setShowAlphaSlider(false).setShowColorShades(true).show(ArchiveFragment.this.requireActivity());
                    return true;
                case R.id.action_delete:
                    // The fifth argument, 1, comes back as from in onPositiveClick, which moves
                    // the selection to the bin.
                    dialogHelper.showDialog("", "Delete Notes ?", "Delete", "CANCEL", 1, false);
                    return true;
                case R.id.action_unarchive:
                    if (ArchiveFragment.this.selectedNotes.size() > 0) {
                        for (Note n : selectedNotes) {
                            // Each note is fetched again from the box instead of saving n, because
                            // refreshNotes blanked the description of the objects held in
                            // selectedNotes; saving a fresh copy keeps the stored text.
                            Note no = ArchiveFragment.this.noteBox.get(n.getId());
                            no.setIs_archive(false);
                            ArchiveFragment.this.noteBox.put(no);
                        }
                        ArchiveFragment.this.refreshNotes();

                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        ArchiveFragment.this.snackbar = Snackbar.make(ArchiveFragment.this.recyclerView, "Notes Unarchived.", Snackbar.LENGTH_SHORT);
                        ArchiveFragment.this.snackbar.show();
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("Archive");

        View view = inflater.inflate(R.layout.fragment_notes_main, container, false);
        initViews(view);
        MainApp app = (MainApp) requireActivity().getApplication();
        // noteBox is set before refreshNotes, and initViews runs first because refreshNotes uses
        // noteAdapter and emptyView.
        noteBox = app.getBoxStore().boxFor(Note.class);
        refreshNotes();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends any open action mode with the view; its destroy callback still runs and resets the
        // selection.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notes_archive_filter, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Both submit and every keystroke pass the query to the adapter's filter, so results
        // update while typing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ArchiveFragment.this.noteAdapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                ArchiveFragment.this.noteAdapter.filter(query);
                return true;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        menuItem.getItemId();
        return super.onOptionsItemSelected(menuItem);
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

    private void refreshNotes() {
        this.notes = this.noteBox.query().equal(NoteInfo.isArchiveProperty, true).equal(NoteInfo.isDeletedProperty, false).orderDesc(NoteInfo.idProperty).build().find();
        // Descriptions are blanked only on these loaded objects, which are never put back here, so
        // the box keeps the text; code that saves a note fetches a fresh copy first.
        for (Note note : notes) {
            note.setDescription("");
        }
        noteAdapter.setNotes(notes, selectedNotes);
        if (notes.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);

        }
    }

    protected void initViews(View view) {
        emptyView = (RelativeLayout) view.findViewById(R.id.noNotesArkhive);
        dialogHelper = new AlertDialogHelper(this.getContext(), this);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.listViewNotes);
        // Two vertical columns; moving items between spans fills gaps left when card heights
        // differ.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        this.recyclerView.setLayoutManager(staggeredGridLayoutManager);
        this.noteAdapter = new NoteAdapter(this.requireActivity(), this);
        this.recyclerView.setAdapter(this.noteAdapter);
    }

    @Override
    public void onItemClick(int position) {
        Note note = this.noteAdapter.getNote(position);
        // In selection mode a tap toggles the note instead of opening it; otherwise the note's id
        // is passed under "NoteID" to NoteDetailsFragment.
        if (selectionMode) {
            toggleSelection(position);
        } else {
            Bundle b = new Bundle();
            b.putLong("NoteID", note.getId());
            ((MainActivity) this.requireActivity()).showFragment(NoteDetailsFragment.class, true, "NoteDetailsFrament", true, b);

        }
    }

    @Override
    public void onItemLongClick(int position) {
        // Only the first long press starts a fresh selection and the action mode; later ones just
        // toggle. actionMode is set before toggleSelection, which ignores taps while it is null.
        if (!selectionMode) {
            selectedNotes = new ArrayList<>();
            selectionMode = true;
            if (actionMode == null) {
                actionMode = requireActivity().startActionMode(actionCallback);
            }
        }

        toggleSelection(position);
    }

    /**
     * Toggles the note at position, shows the selection count as the action mode title and
     * redraws. Notes are matched by id because refreshNotes replaces the objects each time.
     * Example: selecting ids 7 then 9 shows "2"; tapping 7 again leaves [9] and shows "1".
     */
    public void toggleSelection(int position) {
        Boolean check = false;
        if (this.actionMode != null) {
            for (Note n : selectedNotes) {
                if (n.getId() == notes.get(position).getId()) {
                    check = true;
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator never advances over the changed list.
                    selectedNotes.remove(n);
                    break;
                }
            }

            if (!check) {
                selectedNotes.add(notes.get(position));
            }
            if (selectedNotes.size() > 0) {
                actionMode.setTitle("" + selectedNotes.size());
            } else {
                // Deselecting the last note finishes the mode, and onDestroyActionMode then clears
                // selectionMode.
                actionMode.setTitle("");
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
            refreshNotes();
        }
    }

    @Override
    public void onPositiveClick(int from) {
        // from 1 is the delete confirmation: selected notes are flagged deleted and kept in the
        // box, then the mode ends; an empty selection returns before any snackbar. from 2 removes
        // every note already flagged deleted from the box for good.
        if (from == 1) {
            if (selectedNotes.size() > 0) {
                for (Note n : selectedNotes) {
                    Note no = noteBox.get(n.getId());
                    no.setIs_deleted(true);
                    noteBox.put(no);
                }
                refreshNotes();
                if (actionMode != null) {
                    actionMode.finish();
                }
                snackbar = Snackbar.make(recyclerView, "Moved to bin.", Snackbar.LENGTH_SHORT);
            } else {
                return;
            }
        } else if (from == 2) {
            noteBox.query().equal(NoteInfo.isDeletedProperty, true).build().remove();
            refreshNotes();
            snackbar = Snackbar.make(recyclerView, "Notes permanently deleted !", Snackbar.LENGTH_SHORT);
        } else {
            return;
        }
        // Reached only from the two handled branches, each of which has just set snackbar.
        snackbar.show();
    }

    @Override
    public void onNegativeClick(int from) {
    }

    @Override
    public void onNeutralClick(int from) {
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The chosen ARGB color is stored as six hex digits without alpha. Example: 0xFF336699
        // masked with 0xFFFFFF gives "#336699".
        if (dialogId == 4) {
            for (Note n : selectedNotes) {
                Note no = noteBox.get(n.getId());
                no.setBkColor(String.format("#%06X", (0xFFFFFF & color)));
                noteBox.put(no);
            }
        }
        // Runs for any dialog id, reloading the list and ending the selection.
        refreshNotes();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }
}
