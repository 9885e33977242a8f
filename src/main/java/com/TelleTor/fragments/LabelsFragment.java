/*
 * Lets the user link labels to one note, unlink them, and create new labels. onCreate reads the
 * "NoteID" argument and fetches that note from ObjectBox. onCreateView builds the label list and
 * the add-label row, then loadLabels fills the adapter with every label plus the labels linked to
 * the note. The adapter reports each checkbox change through onCheckChanged, which writes the
 * relation change, reloads the list and asks the activity to rebuild its labels menu. loadLabels
 * uses notesBox and noteId, which onCreate sets only when arguments are present.
 */
package com.TelleTor.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.MainActivity;
import com.TelleTor.MainApp;
import com.TelleTor.R;
import com.TelleTor.adapter.LabelSelectAdapter;
import com.TelleTor.model.Label;
import com.TelleTor.model.LabelInfo;
import com.TelleTor.model.Note;
import com.TelleTor.model.NoteInfo;
import com.TelleTor.utils.EditLabelDialog;
import com.google.android.material.snackbar.Snackbar;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

public class LabelsFragment extends androidx.fragment.app.Fragment implements LabelSelectAdapter.CheckListener {


    /**
     * Every stored label in the order loadLabels queried it; onLabelSaved treats pendingLabelIndex
     * as a position in this list.
     */
    List<Label> labels;
    /**
     * Labels linked to the note; after the first loadLabels it is never null and is an empty list
     * when no note was found.
     */
    List<Label> noteLabels;
    RecyclerView recyclerView;
    private Box<Label> labelsBox;
    private Box<Note> notesBox;
    private Query<Note> noteQuery;
    private EditText labelInput;
    private ImageView addButton;
    private Long noteId;
    private Note note;
    private LinearLayout addLabelLayout;
    RelativeLayout emptyView;
    private LabelSelectAdapter labelsAdapter;
    boolean selectionMode=false;
    List<Label> checkedLabels=new ArrayList<>();
    Snackbar snackbar = null;
    ActionMode actionMode;
    /**
     * A position in labels, kept as text and parsed in onLabelSaved; it goes back to "" after a
     * successful save.
     */
    private String pendingLabelIndex="";

    public LabelsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            this.notesBox = ((MainApp)requireActivity().getApplication()).getBoxStore().boxFor(Note.class);

            noteId =getArguments().getLong("NoteID");
            if(noteId!=null) {
                // findFirst returns null when no note has this id, so note stays null and check
                // changes later do nothing.
                noteQuery = notesBox.query().equal(NoteInfo.idProperty, noteId.longValue()).build();
                note = noteQuery.findFirst();
            }else{
                ((MainActivity)requireActivity()).popBackStackOrFinish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Toolbar myToolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar);
        myToolbar.setTitle("Labels");
        View view= inflater.inflate(R.layout.fragment_notes_labels, container, false);
        addLabelLayout=(LinearLayout)view.findViewById(R.id.layout_addlabel);
        setupViews(view);
        BoxStore boxStore = ((MainApp) requireActivity().getApplication()).getBoxStore();
        // labelsBox is assigned after setupViews but before loadLabels, which is the first code to
        // query it.
        labelsBox = boxStore.boxFor(Label.class);

        loadLabels();

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(actionMode!=null)
            actionMode.finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.labels_filter, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                labelsAdapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                labelsAdapter.filter(newText);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {


        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        ((MainActivity) requireActivity()).showBackArrow();
        MainActivity.hideKeyboard(requireActivity());
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void loadLabels(){
        // Highest id first, so a newly put label appears at the top of the list.
        labels=labelsBox.query().orderDesc(LabelInfo.idProperty).build().find();
        // The note is fetched again on each load so its linked labels reflect what onCheckChanged
        // just wrote.
        noteQuery = notesBox.query().equal(NoteInfo.idProperty, noteId.longValue()).build();
        note = noteQuery.findFirst();
        if(note!=null)
           noteLabels=note.getLabels();
        // If the note is missing, noteLabels keeps its earlier value, or becomes an empty list on
        // the first load.
        if(noteLabels==null)
            noteLabels=new ArrayList<>();

        labelsAdapter.setLabels(labels,checkedLabels,noteLabels);
        // The empty view depends only on the total label count, not on any search filter applied
        // in the adapter.
        if(labels.size()==0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    protected void setupViews(View v){
        emptyView = (RelativeLayout) v.findViewById(R.id.noNotes);
        recyclerView=(RecyclerView) v.findViewById(R.id.listViewNotes);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        labelsAdapter = new LabelSelectAdapter(requireActivity(),this);
        recyclerView.setAdapter(labelsAdapter);
        // Setting a listener makes the empty view clickable, so taps on it are consumed and do
        // nothing.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        labelInput = (EditText)v. findViewById(R.id.editLabel);
        addButton =(ImageView)v.findViewById(R.id.addLabel);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addLabel();
            }
        });
    }

    private void addLabel() {
        // Only the empty string is rejected; text of spaces, such as "  ", is saved as a label
        // title unchanged.
        if(!labelInput.getText().toString().equals("")) {
            Label label = new Label();
            label.setTitle(labelInput.getText().toString());
            // Putting a new Label inserts it and assigns its id before the list is reloaded.
            labelsBox.put(label);
            loadLabels();
            ((MainActivity)requireActivity()).populateLabelsMenu();
            labelInput.setText("");
            ((MainActivity)requireActivity()).populateLabelsMenu();
            MainActivity.hideKeyboard(requireActivity());
        }
    }



    @Override
    public void onCheckChanged(int v, int type) {
        Label label=labelsAdapter.getLabel(v);
        if(label!=null){
           // type 1 links the label to the note, any other value unlinks it
           if (type==1){
                if(note!=null) {
                    note.labels.add(label);
                    // applyChangesToDb writes the relation change to the store; without it the
                    // link would exist only on this in-memory note.
                    note.labels.applyChangesToDb();
                }
           }else{
                if(note!=null){
                   // getById looks up the linked instance by id, because the adapter's Label
                   // object need not be the same instance held in the relation.
                   note.labels.remove(note.labels.getById(label.getId()));
                   note.labels.applyChangesToDb();
                }
           }
        }
        // The list and the activity menu are refreshed even when no label exists at that position.
        loadLabels();
        ((MainActivity)requireActivity()).populateLabelsMenu();

    }


    private final EditLabelDialog.LabelSaveListener labelSaveListener=new EditLabelDialog.LabelSaveListener() {

        @Override
        public void onLabelSaved(String label) {
            // An empty title is ignored and pendingLabelIndex is left unchanged.
            if(!TextUtils.isEmpty(label)) {
                // Integer.parseInt throws NumberFormatException if pendingLabelIndex is still "",
                // so a position must be stored before this runs.
                Label updatelabel = labels.get(Integer.parseInt(pendingLabelIndex));
                updatelabel.setTitle(label);
                labelsBox.put(updatelabel);
                pendingLabelIndex="";
                loadLabels();
                ((MainActivity)requireActivity()).populateLabelsMenu();
                snackbar = Snackbar.make(recyclerView, "Label Deleted", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    };

}
