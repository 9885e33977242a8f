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
import com.TelleTor.adapters.LabelSelectAdapter;
import com.TelleTor.model.Label;
import com.TelleTor.model.LabelInfo_;
import com.TelleTor.model.Note;
import com.TelleTor.model.NoteInfo_;
import com.TelleTor.utils.EditLabelDialog;
import com.google.android.material.snackbar.Snackbar;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user check which labels belong to one note, add new labels and search the list.
 */
public class LabelsFragment extends androidx.fragment.app.c_2 implements LabelSelectAdapter.CheckListener {


    List<Label> labels;
    List<Label> noteLabels;
    RecyclerView recyclerView;
    private Box<Label> labelsBox;
    private Box<Note> notesBox;
    private Query<Note> noteQuery;
    private EditText labelInput;
    private ImageView addButton;
    /**
     * Read from "NoteID"; loadLabels looks the note up again with it on every reload.
     */
    private Long noteId;
    private Note note;
    private LinearLayout addLabelLayout;
    RelativeLayout emptyView;
    private LabelSelectAdapter labelsAdapter;
    boolean selectionMode=false;
    List<Label> checkedLabels=new ArrayList<>();
    Snackbar snackbar = null;
    ActionMode actionMode;
    private String pendingLabelIndex="";

    public LabelsFragment() {
        // Required empty public constructor
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        c(true);
        if (s() != null) {
            // notesBox is set only here, when the fragment has arguments, and loadLabels needs
            // both it and noteId.
            this.notesBox = ((MainApp)x().getApplication()).getBoxStore().c(Note.class);

            noteId =s().getLong("NoteID");
            if(noteId!=null) {
                noteQuery = notesBox.e().a(NoteInfo_.id, noteId.longValue()).a();
                note = noteQuery.b();
            }else{
                ((MainActivity)x()).popBackStackOrFinish();
            }
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Toolbar myToolbar = (Toolbar) x().findViewById(R.id.toolbar);
        myToolbar.setTitle("Labels");
        View view= inflater.inflate(R.layout.fragment_notes_labels, container, false);
        addLabelLayout=(LinearLayout)view.findViewById(R.id.layout_addlabel);
        // setupViews creates the adapter that loadLabels fills, so it runs first. labelsBox is set
        // after it but before loadLabels, which reads it.
        setupViews(view);
        BoxStore boxStore = ((MainApp) x().getApplication()).getBoxStore();
        labelsBox = boxStore.c(Label.class);

        loadLabels();

        return view;
    }


    @Override
    public void N() {
        super.N();
        if(actionMode!=null)
            actionMode.finish();
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.labels_filter, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean a(String query) {
                labelsAdapter.filter(query);
                return true;
            }

            @Override
            public boolean b(String newText) {
                labelsAdapter.filter(newText);
                return true;
            }
        });
    }

    @Override
    public boolean a(MenuItem item) {

        switch (item.getItemId()) {


        }
        return super.a(item);

    }

    @Override
    public void c_() {
        ((MainActivity) x()).showBackArrow();
        MainActivity.hideKeyboard(x());
        super.c_();

    }

    @Override
    public void e() {
        super.e();

    }

    private void loadLabels(){
        labels=labelsBox.e().b(LabelInfo_.id).a().c();
        // The note is fetched again on each load so its label links reflect the last change.
        noteQuery = notesBox.e().a(NoteInfo_.id, noteId.longValue()).a();
        note = noteQuery.b();
        if(note!=null)
           noteLabels=note.getLabels();
        // A note without labels gives the adapter an empty list rather than null.
        if(noteLabels==null)
            noteLabels=new ArrayList<>();

        labelsAdapter.setLabels(labels,checkedLabels,noteLabels);
        // The empty view follows the total label count, not a search filter.
        if(labels.size()==0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    protected void setupViews(View v){
        emptyView = (RelativeLayout) v.findViewById(R.id.noNotes);
        recyclerView=(RecyclerView) v.findViewById(R.id.listViewNotes);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(x());
        recyclerView.setLayoutManager(mLayoutManager);
        labelsAdapter = new LabelSelectAdapter(x(),this);
        recyclerView.setAdapter(labelsAdapter);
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
        // Only an exactly empty input is ignored; spaces alone still create a label.
        if(!labelInput.getText().toString().equals("")) {
            Label label = new Label();
            label.setTitle(labelInput.getText().toString());
            labelsBox.a(label);
            loadLabels();
            ((MainActivity)x()).populateLabelsMenu();
            // The input is cleared after saving so the next label starts blank.
            labelInput.setText("");
            ((MainActivity)x()).populateLabelsMenu();
            MainActivity.hideKeyboard(x());
        }
    }



    @Override
    public void onLabelCheckChanged(int v, int type) {
        Label label=labelsAdapter.getLabel(v);
        if(label!=null){
           // type 1 links the label to the note, any other value unlinks it
           if (type==1){
                if(note!=null) {
                    note.labels.add(label);
                    note.labels.b();
                }
           }else{
                if(note!=null){
                   note.labels.remove(note.labels.b(label.getId()));
                   note.labels.b();
                }
           }
        }
        // Reload so the check marks follow the note's updated links; the label menu is rebuilt as
        // well.
        loadLabels();
        ((MainActivity)x()).populateLabelsMenu();

    }


    private final EditLabelDialog.LabelSaveListener labelSaveListener=new EditLabelDialog.LabelSaveListener() {

        @Override
        public void onLabelSaved(String label) {
            if(!TextUtils.isEmpty(label)) {
                // pendingLabelIndex must hold a decimal position in labels before this runs, and
                // it is cleared to "" after use. An empty title leaves the label unchanged.
                Label updatelabel = labels.get(Integer.parseInt(pendingLabelIndex));
                updatelabel.setTitle(label);
                labelsBox.a(updatelabel);
                pendingLabelIndex="";
                loadLabels();
                ((MainActivity)x()).populateLabelsMenu();
                snackbar = Snackbar.make(recyclerView, "Label Deleted", Snackbar.LENGTH_SHORT);
                snackbar.d();
            }
        }
    };

}
