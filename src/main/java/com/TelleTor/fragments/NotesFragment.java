/*
 * Shows the notes that are neither deleted nor archived in a two-column staggered grid, optionally
 * limited to one label, with search, sorting, multi-select and batch actions. onCreateView
 * resolves the optional "LabelID" argument, then setupViews builds the grid, preferences and sort
 * chips, and loadNotes queries the store using the "order_pref" value from shared preferences. A
 * long press starts an action mode whose selection lives in selectedNotes; delete (after a confirm
 * dialog), archive and color each update the stored notes, reload and finish the action mode, and
 * its destroy callback clears the selection. Every change of state ends in loadNotes, which
 * rebuilds the adapter contents. Tapping a note, the add button or the empty view opens
 * NoteDetailsFragment.
 */
package com.TelleTor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.TelleTor.MainActivity;
import com.TelleTor.MainApp;
import com.TelleTor.R;
import com.TelleTor.adapter.NoteAdapter;
import com.TelleTor.model.Label;
import com.TelleTor.model.LabelInfo;
import com.TelleTor.model.Note;
import com.TelleTor.model.NoteInfo;
import com.TelleTor.utils.AlertDialogHelper;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class NotesFragment extends androidx.fragment.app.Fragment implements NoteAdapter.NoteClickListener, AlertDialogHelper.AlertButtonListener, com.jaredrummler.android.colorpicker.ColorPickerDialogListener {

    /**
     * Argument keys read in onCreate into param1Value and param2Value.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1Value;
    private String param2Value;
    List<Note> notes;
    RecyclerView recyclerView;
    private Box<Note> notesBox;
    private Box<Label> labelsBox;
    private Query<Label> labelQuery;
    private NoteAdapter notesAdapter;
    AlertDialogHelper confirmDialog;
    /**
     * True from the first long press until the action mode is destroyed; onItemClick uses it to
     * choose between toggling and opening a note.
     */
    boolean selectionMode=false;
    /**
     * Selected notes, matched by id rather than by object, because loadNotes replaces every Note
     * object on each reload.
     */
    List<Note> selectedNotes=new ArrayList<>();
    Snackbar snackbar = null;
    ActionMode actionMode;
    Menu menu;
    RelativeLayout emptyView;
    ChipGroup chipGroup;
    private SharedPreferences prefs;
    /**
     * 0 means no label filter; any other value limits loadNotes to notes linked to that label.
     */
    private long labelId=0;
    private String labelName="";
    /**
     * Expected to hold one of the three chip texts; any other value falls into the date-descending
     * branch of loadNotes.
     */
    String sortOrder="";
    public NotesFragment() {
        // Required empty public constructor


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Toolbar myToolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar);
         myToolbar.setTitle("Notes");
        View view= inflater.inflate(R.layout.fragment_notes_main, container, false);
        BoxStore boxStore =  ((MainApp)requireActivity().getApplication()).getBoxStore();
        notesBox = boxStore.boxFor(Note.class);
        labelsBox = boxStore.boxFor(Label.class);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing key gives 0, which loadNotes treats as "all notes".
            labelId= bundle.getLong("LabelID",0);
            labelQuery = labelsBox.query().equal(LabelInfo.idProperty, labelId).build();
            Label label=labelQuery.findFirst();
            // The query is only needed once, so it is closed right after findFirst to release its
            // resources.
            labelQuery.close();
            if(label!=null) {
                labelName=label.getTitle();
                myToolbar.setTitle(labelName);
            }else {
                ((MainActivity)requireActivity()).navigateTo(R.id.notes,null);
            }

        }
            // setupViews must run first: it creates prefs, the adapter and emptyView, all of which
            // loadNotes uses.
            setupViews(view);
            loadNotes();
         return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(actionMode!=null)
            actionMode.finish();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            menu.clear();
            inflater.inflate(R.menu.notes_filter, menu);
            // Tints every menu icon; mutate gives the drawable its own state so the tint does not
            // spread to other users of the same resource.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                Drawable drawable = item.getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    // BlendModeColorFilter needs API 29 (Q); older devices use the PorterDuff form
                    // with the same SRC_ATOP mode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        drawable.setColorFilter(new BlendModeColorFilter(ContextCompat.getColor(requireActivity(),R.color.colorIcon), BlendMode.SRC_ATOP));
                    }else{
                        drawable.setColorFilter(ContextCompat.getColor(requireActivity(),R.color.colorIcon), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    notesAdapter.filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    notesAdapter.filter(newText);
                    return true;
                }
            });
            // The add button is the custom action view of the addnote item, so it needs its own
            // click listener.
            ImageView addit =(ImageView) menu.findItem(R.id.addnote).getActionView();
            addit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) requireActivity()).showFragment(NoteDetailsFragment.class, true, "NoteDetailsFrament", true, null);
                }
            });

        // singleUse makes the showcase library show this hint only the first time for that id,
        // after a 500 ms delay.
        new MaterialShowcaseView.Builder(requireActivity())
                .setTarget(addit)
                .setDismissText("GOT IT")
                .setContentText("Add Note (Text, Image) & Save to PDF")
                .setDelay(500)
                .setMaskColour(R.color.colorAccent)
                .singleUse("1")
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sort item only toggles the chip row; the actual sort change happens when a chip is
        // clicked.
        if(item.getItemId() == R.id.action_sort){
            if(chipGroup.getVisibility()==View.VISIBLE){
                chipGroup.setVisibility(View.GONE);
            }else{
                chipGroup.setVisibility(View.VISIBLE);

            }
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        ((MainActivity) requireActivity()).showDrawerIndicator();
        MainActivity.hideKeyboard(requireActivity());
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void loadNotes(){
            // Read on every load so a chip click, which stores a new value, takes effect on the
            // next reload.
            sortOrder=prefs.getString("order_pref", "Recently Updated");
        if(labelId == 0) {
            // "Newest First" sorts by id descending, "Oldest First" by id ascending, and anything
            // else, e.g. "Recently Updated", by the date property descending.
            if (sortOrder.equals("Newest First")) {
                notes = notesBox.query().equal(NoteInfo.isDeletedProperty, false).equal(NoteInfo.isArchiveProperty, false)
                        .orderDesc(NoteInfo.idProperty).build().find();
            } else if (sortOrder.equals("Oldest First")) {
                notes = notesBox.query().equal(NoteInfo.isDeletedProperty, false).equal(NoteInfo.isArchiveProperty, false)
                        .order(NoteInfo.idProperty).build().find();
            } else {
                notes = notesBox.query().equal(NoteInfo.isDeletedProperty, false).equal(NoteInfo.isArchiveProperty, false)
                        .orderDesc(NoteInfo.dateProperty).build().find();
            }
        }else {

            QueryBuilder<Note> builder=notesBox.query().equal(NoteInfo.isDeletedProperty, false).equal(NoteInfo.isArchiveProperty, false);

            // only notes linked to the selected label
            builder.link(NoteInfo.labelsRelation).equal(LabelInfo.idProperty, labelId);



            if (sortOrder.equals("Newest First")) {
                notes=builder.orderDesc(NoteInfo.idProperty).build().find();
            }else if (sortOrder.equals("Oldest First")) {
                notes=builder.order(NoteInfo.idProperty).build().find();
            }  else {
                notes=builder.orderDesc(NoteInfo.dateProperty).build().find();
            }


        }


        // Each loaded Note object gets an empty description before the adapter receives the list.
        for(Note note:notes){
            note.setDescription("");
        }

        // The selection is passed along so the adapter can show which notes are selected.
        notesAdapter.setNotes(notes,selectedNotes);
        if(notes.size()==0)
           emptyView.setVisibility(View.VISIBLE);
        else
           emptyView.setVisibility(View.GONE);
    }

    protected void setupViews(View v){
        emptyView = (RelativeLayout) v.findViewById(R.id.noNotes);
        confirmDialog = new AlertDialogHelper(getContext(), this);
        recyclerView=(RecyclerView) v.findViewById(R.id.listViewNotes);
        // Two vertical spans; the gap strategy lets items move between spans to fill gaps left by
        // uneven heights.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(mLayoutManager);
        notesAdapter = new NoteAdapter(requireActivity(),this);
        recyclerView.setAdapter(notesAdapter);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 ((MainActivity) requireActivity()).showFragment(NoteDetailsFragment.class, true, "NoteDetailsFrament", true, null);
            }
        });
        // prefs must be set here, before loadNotes reads the sort order from it.
        prefs = requireActivity().getSharedPreferences("p", Context.MODE_PRIVATE);
        String share=prefs.getString("share_url", "");
        // A non-empty "share_url" preference opens the details screen as soon as this view is
        // built.
        if(!TextUtils.isEmpty(share)) {
            ((MainActivity) requireActivity()).showFragment(NoteDetailsFragment.class, true, "NoteDetailsFrament", true, null);
        }
        // Read before the chips are created, because createSortChip highlights the chip whose text
        // equals sortOrder.
        sortOrder=prefs.getString("order_pref", "Recently Updated");
        chipGroup = v.findViewById(R.id.entry_chip_group);
        Chip chip1 = createSortChip(chipGroup, "Newest First");
        Chip chip2 = createSortChip(chipGroup, "Oldest First");
        Chip chip3 = createSortChip(chipGroup, "Recently Updated");
        chipGroup.addView(chip1);
        chipGroup.addView(chip2);
        chipGroup.addView(chip3);
    }

    @Override
    public void onItemClick(int position) {
        Note selectedNote=notesAdapter.getNote(position);
        if (selectionMode) {

            toggleSelection(position);
        } else {
                Bundle bundle = new Bundle();
                // The note id travels under the "NoteID" key to the details fragment.
                bundle.putLong("NoteID", selectedNote.getId());
                ((MainActivity) requireActivity()).showFragment(NoteDetailsFragment.class, true, "NoteDetailsFrament", true, bundle);
        }
    }

    @Override
    public void onItemLongClick(int v) {
        // Only the first long press resets the selection and starts the action mode; later long
        // presses just toggle the pressed note.
        if (!selectionMode) {
            //do the stuff when pressed the first time;
            selectedNotes = new ArrayList<>();
            selectionMode = true;
            if (actionMode == null)
                actionMode = requireActivity().startActionMode(actionModeCallback);
        }
        toggleSelection(v);

    }

    /**
     * Does nothing unless an action mode is running. Adds the note at position, or removes it if a
     * note with the same id is already selected, then sets the action mode title to the count;
     * e.g. with only note 5 selected, toggling it again empties the list, clears the title and
     * finishes the action mode.
     */
    public void toggleSelection(int position){
     Boolean found=false;
     if(this.actionMode != null){
        for (Note note:selectedNotes){
             if(note.getId()==notes.get(position).getId()){
                 //item Exists
                  found=true;
                  selectedNotes.remove(note);
                  // Leaving the loop right after remove stops the for-each from continuing over a
                  // list it just changed, which would throw ConcurrentModificationException.
                  break;
             }
          }
        if(!found){
            selectedNotes.add(notes.get(position));
        }
         if(selectedNotes.size()>0)
             actionMode.setTitle("" + selectedNotes.size());
         else {
             actionMode.setTitle("");
             if(this.actionMode != null)
                 actionMode.finish();
         }
      // Reload so the adapter redraws the changed selection.
      loadNotes();
     }

    }

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            // Keeps a reference to the action mode menu in the fragment's menu field.
            NotesFragment.this.menu=menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Dialog id 1 is the value onPositiveClick checks before deleting.
                    confirmDialog.showDialog("", "Delete Notes ?", "DELETE", "CANCEL", 1, false);
                    return true;
                case R.id.action_color:
                    // Dialog id 3 is the value onColorSelected checks before recoloring.
                    com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder()
                            .setDialogId(3)
                            .setDialogTitle(R.string.dialog_note_back_color)
                            .setShowAlphaSlider(false)
                            .setShowColorShades(true)
                            .show(requireActivity());
                    return true;
                case R.id.action_archive:
                    for (Note note:selectedNotes){
                        // Each note is fetched fresh from the store, flagged and put back; the
                        // flag keeps it out of the next loadNotes query.
                        Note deleteNote = notesBox.get(note.getId());
                        deleteNote.setIs_archive(true);
                        notesBox.put(deleteNote);
                    }
                    loadNotes();
                    // Finishing triggers onDestroyActionMode, which clears the selection and
                    // reloads once more.
                    if(actionMode != null)
                        actionMode.finish();
                    snackbar = Snackbar.make(recyclerView, "Moved to Archive.", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectionMode = false;
            // A new empty list replaces the selection so no note stays selected in the next action
            // mode.
            selectedNotes = new ArrayList<>();
            loadNotes();
        }
    }; // our action mode call back

    @Override
    public void onDialogDismissed(int value) {
    }

    @Override
    public void onPositiveClick(int dialogId) {
        // Deletion only sets the deleted flag; loadNotes then filters these notes out.
        if (dialogId == 1 && selectedNotes.size()>0) {
            for (Note note:selectedNotes){
                Note deleteNote = notesBox.get(note.getId());
                deleteNote.setIs_deleted(true);
                notesBox.put(deleteNote);
            }
            loadNotes();
            if(actionMode != null)
                   actionMode.finish();
            snackbar = Snackbar.make(recyclerView, "Moved to Bin.", Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    @Override
    public void onNegativeClick(int dialogId) {

    }

    @Override
    public void onNeutralClick(int dialogId) {

    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        if (dialogId == 3) {
            for (Note note:selectedNotes){
                Note bgColorNote = notesBox.get(note.getId());
                // The mask drops the alpha byte and the format prints six uppercase hex digits;
                // e.g. 0xFF336699 becomes "#336699".
                bgColorNote.setBkColor(String.format("#%06X", (0xFFFFFF & color)));
                notesBox.put(bgColorNote);
            }
        }
        // The reload and finish run for any dialog id, not only for id 3.
        loadNotes();
        if(actionMode != null)
               actionMode.finish();

    }

    /**
     * Builds one sort chip but does not add it; the caller adds it to chipGroup.
     */
    private Chip createSortChip(ChipGroup chipGroup, String text) {
        Chip chip = new Chip(getContext());
        chip.setChipDrawable(ChipDrawable.createFromResource(getContext(), R.xml.my_chip));
        // Converts 5 dp to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, getResources().getDisplayMetrics());
        chip.setPadding(padding, padding, padding, padding);
        chip.setText(text);
        if(sortOrder.equals(text)){
            chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark)));
        }
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getContext(),chip.getText()+"",Toast.LENGTH_SHORT).show();
                // commit writes synchronously, so the loadNotes call at the end of this click
                // already reads the new order.
                prefs.edit().putString("order_pref", chip.getText()+"").commit();
                // All chips are reset to gray first so that only the clicked chip stays
                // highlighted.
                for (int i = 0; i < chipGroup.getChildCount(); i++) {
                    Chip chip = (Chip) chipGroup.getChildAt(i);
                    if (chip != null) {
                        chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.darkGray)));
                    }
                }
                // After the loop, chip again refers to the clicked chip captured from
                // createSortChip, not the loop variable.
                chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark)));
                loadNotes();
            }
        });

        return chip;
    }

}
