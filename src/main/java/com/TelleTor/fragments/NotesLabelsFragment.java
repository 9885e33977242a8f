/*
 * Lists the stored labels, newest first, and lets the user add, rename and delete them. Labels
 * live in an ObjectBox box; every change is written there, then refreshLabels() re-queries the box
 * and hands the result to the adapter. After most changes the hosting MainActivity is asked to
 * rebuild its labels menu. A tap opens a dialog with identifier 2, which acts on the label at
 * selectedPosition. A long press starts an action mode that collects selectedLabels. Deleting them
 * goes through a dialog with identifier 1. Both dialogs answer through the AlertButtonListener
 * callbacks below.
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
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.MainActivity;
import com.TelleTor.MainApp;
import com.TelleTor.R;
import com.TelleTor.adapter.LabelAdapter;
import com.TelleTor.model.Label;
import com.TelleTor.model.LabelInfo;
import com.TelleTor.utils.AlertDialogHelper;
import com.TelleTor.utils.EditLabelDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for managing labels list
 */
public class NotesLabelsFragment extends Fragment implements LabelAdapter.LabelClickListener,
        AlertDialogHelper.AlertButtonListener {

    /**
     * Argument keys for the optional bundle values read in onCreate(Bundle); both fields stay null when
     * no arguments are set.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Obtained in onCreateView; must be set before any call to refreshLabels(), which queries it.
     */
    private io.objectbox.Box<Label> labelBox;
    private LabelAdapter labelAdapter;
    private EditText labelEdit;
    private ImageView addLabelButton;

    ActionMode actionMode;
    Menu actionMenu;
    boolean multiSelect = false;
    /**
     * Labels picked in multi-select mode. The list is replaced with a new one whenever selection
     * starts or the action mode ends. It is passed to the adapter on each refresh.
     */
    List<Label> selectedLabels = new ArrayList<>();
    Snackbar snackbar = null;
    /**
     * Latest query result, ordered by descending id; positions from taps and selectedPosition
     * index into this list.
     */
    List<Label> labels;

    /**
     * Position of the tapped label, kept as text; the empty string means no label is pending for
     * edit or delete.
     */
    private String selectedPosition = "";
    /**
     * Reports button presses back to this fragment with the identifier given to showDialog: 1 for
     * bulk delete, 2 for the single-label dialog.
     */
    AlertDialogHelper dialogHelper;


    RelativeLayout noNotesView;
    RecyclerView recyclerView;
    /**
     * Receives the new title from EditLabelDialog and writes it onto the label found at
     * selectedPosition.
     */
    private final EditLabelDialog.LabelSaveListener editListener = new EditLabelDialog.LabelSaveListener() {
        @Override
        public void onLabelSaved(String label) {
            // An empty title is ignored, so the label keeps its old name and selectedPosition is
            // left set.
            if (!TextUtils.isEmpty(label)) {
                Label labelObject = labels.get(Integer.parseInt(selectedPosition));

                labelObject.setTitle(label);
                labelBox.put(labelObject);

                selectedPosition = "";
                refreshLabels();
                ((MainActivity) requireActivity()).populateLabelsMenu();
                snackbar = Snackbar.make(recyclerView, "Label Deleted", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    };

    public NotesLabelsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu below is called to install the search menu.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         //Inflate the layout for this fragment
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("Labels");
        View rootView = inflater.inflate(R.layout.fragment_notes_labels, container, false);
        // initViews must run before refreshLabels(), because refreshing fills labelAdapter and
        // toggles noNotesView, which it creates.
        initViews(rootView);
        labelBox = ((MainApp) requireActivity().getApplication()).getBoxStore().boxFor(Label.class);
        refreshLabels();
        return rootView;
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // Finishing the action mode runs onDestroyActionMode, which resets multiSelect and the
        // selection so they do not carry over to a new view.
        if(actionMode != null){
            actionMode.finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items placed by the activity before inflating this screen's own filter menu.
        menu.clear();
        inflater.inflate(R.menu.labels_filter, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) searchItem.getActionView();

        // The adapter is filtered on each keystroke as well as on submit, so the list narrows
        // while typing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                labelAdapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                labelAdapter.filter(newText);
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
        ((MainActivity) requireActivity()).showDrawerIndicator();
        MainActivity.hideKeyboard(requireActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Re-reads every label from the box and passes it, with the current selection, to the adapter.
     * The empty-state view is shown only when the box holds no labels.
     */
    private void refreshLabels() {
        labels = labelBox.query().orderDesc(LabelInfo.idProperty).build().find();
        labelAdapter.setLabels(labels,selectedLabels);


        if (labels.size() == 0) {
            noNotesView.setVisibility(View.VISIBLE);
        } else {
            noNotesView.setVisibility(View.GONE);
        }
    }

    protected void initViews(View rootView) {
        noNotesView = rootView.findViewById(R.id.noNotes);
        dialogHelper = new AlertDialogHelper(getContext(),this);

        recyclerView = rootView.findViewById(R.id.listViewNotes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);

        labelAdapter = new LabelAdapter(requireActivity(),this);
        recyclerView.setAdapter(labelAdapter);

         labelEdit = rootView.findViewById(R.id.editLabel);

         addLabelButton = rootView.findViewById(R.id.addLabel);

         addLabelButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 addLabel();
             }
         });


    }

    private void addLabel() {
        // Blank input is skipped; text that is only spaces is still saved as a title.
        if (!labelEdit.getText().toString().equals("")) {


                 Label labelObject = new Label();
                 labelObject.setTitle(labelEdit.getText().toString());
                 labelBox.put(labelObject);
                 refreshLabels();
                 ((MainActivity)requireActivity()).populateLabelsMenu();
                 labelEdit.setText("");

//                Here we are calling populateLabelsMenu() to instantly show our new added label in the
//                 nav-drawer

                 ((MainActivity) requireActivity()).populateLabelsMenu();
                 // Closes the keyboard once the field is cleared, since the entry is complete.
                 MainActivity.hideKeyboard(requireActivity());


        }
    }

    @Override
    public void onItemClick(int position) {
        Label labelObject = labelAdapter.getLabel(position);
        // While selecting, a tap only toggles the label; otherwise it opens the edit or delete
        // dialog.
        if (multiSelect) {
            toggleSelection(position);
        } else {
            // The position is stored for later use, because the dialog answers asynchronously in
            // onPositiveClick or onNeutralClick.
            selectedPosition = String.valueOf(position);
            dialogHelper.showDialog("", labelObject.getTitle(), "DELETE", "EDIT", "CANCEL", 2, false);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        if (!multiSelect) {
            // A fresh list is started each time selection mode is entered; a long press during
            // selection just toggles the label.
            selectedLabels = new ArrayList<>();

            multiSelect = true;

            if (actionMode == null) {
                // The action mode must exist before toggleSelection runs, since that method does
                // nothing while actionMode is null.
                actionMode = requireActivity().startActionMode(actionModeCallback);
            }
        }
        toggleSelection(position);
    }

    @Override
    public void onNegativeClick(int identifier) {
        // Do Nothing
    }

    /**
     * The neutral button of the identifier-2 dialog edits: the current title seeds EditLabelDialog
     * and editListener saves the result.
     */
    @Override
    public void onNeutralClick(int identifier) {
        if (identifier == 2) {
            EditLabelDialog dialog = EditLabelDialog.newInstance(labels.get(Integer.parseInt(selectedPosition)).getTitle());
            dialog.setLabelListener(editListener);
            dialog.show(requireActivity().getSupportFragmentManager(), "edit-label-dialog");
        }
    }

    @Override
    public void onPositiveClick(int identifier) {
        // Identifier 1 comes from the action-mode delete prompt and removes every selected label.
        // Identifier 2 comes from the tap dialog and removes just the label at selectedPosition.
        if (identifier == 1) {
            if (selectedLabels.size() > 0) {

                for (Label labelObject : selectedLabels) {
                    labelBox.remove(labelObject);
                }

                refreshLabels();
                ((MainActivity) requireActivity()).refresh();
                ((MainActivity) requireActivity()).populateLabelsMenu();
                // Ending the action mode also clears selectedLabels through onDestroyActionMode.
                if (actionMode != null) {
                    actionMode.finish();
                }

                snackbar = Snackbar.make(recyclerView, "Label(s) Deleted.", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
        else if (identifier == 2) {
            // Guards against a delete with no tapped label recorded, which would otherwise fail in
            // Integer.parseInt.
            if (!TextUtils.isEmpty(selectedPosition)) {
                Label labelObject = labels.get(Integer.parseInt(selectedPosition));

                labelBox.remove(labelObject);

                selectedPosition = "";
                refreshLabels();
                ((MainActivity) requireActivity()).refresh();
                ((MainActivity) requireActivity()).populateLabelsMenu();

                snackbar = Snackbar.make(recyclerView, "Label Deleted", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    }


    /**
     * Drives the multi-select toolbar. Its only action opens the bulk-delete confirmation, and
     * closing it resets all selection state.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_multi_select_label, menu);
            actionMenu = menu;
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
                    dialogHelper.showDialog("", "Delete Label(s) ?", "DELETE", "CANCEL", 1, false);
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode lets the next long press start a new one.
            actionMode = null;
            multiSelect = false;
            selectedLabels = new ArrayList<>();
            refreshLabels();
        }
    };

    /**
     * Adds or removes the label at position, matching by id. The action-mode title is the count of
     * selected labels. With labels A and B, long-pressing A gives "1" and tapping B gives "2".
     * Tapping both again empties the selection, which finishes the mode.
     */
    public void toggleSelection(int position) {
        Boolean contains = false;

        if (actionMode != null) {

            for (Label labelObject : selectedLabels) {
                if (labelObject.getId() == labels.get(position).getId()) {
                    contains = true;
                    // Removing inside the for-each is tolerated only because the loop breaks right
                    // after, before the iterator advances.
                    selectedLabels.remove(labelObject);
                    break;
                }
            }
            if (!contains) {
                selectedLabels.add(labels.get(position));
            }
            if (selectedLabels.size() > 0) {
                actionMode.setTitle(selectedLabels.size() + "");

            } else {
                actionMode.setTitle("");
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
            refreshLabels();
        }
    }
}
