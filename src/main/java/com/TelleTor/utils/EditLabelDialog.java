/*
 * Shows a dialog fragment with a text field prefilled with a given string. When the user taps
 * save, it hands the trimmed text to a LabelSaveListener. newInstance stores the starting text in
 * the arguments, and onCreateDialog reads it back to build the AlertDialog. setLabelListener must
 * be called before save for the result to reach anyone. Showing is skipped while a fragment with
 * the same tag is attached, and the keyboard is asked to open with the dialog.
 */
package com.TelleTor.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.TelleTor.R;
import com.google.android.material.textfield.TextInputEditText;

public class EditLabelDialog extends AppCompatDialogFragment {

    /**
     * Held only in this field and not in the arguments; while it is null, tapping save does
     * nothing.
     */
    private LabelSaveListener labelListener;

    public interface LabelSaveListener {
        void onLabelSaved(String label);
    }

    public static EditLabelDialog newInstance(String text) {
        Bundle args = new Bundle();
        // Arguments stored under "selection" survive the fragment being recreated, unlike plain
        // fields.
        args.putString("selection", text);
        EditLabelDialog dialog = new EditLabelDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setLabelListener(LabelSaveListener listener) {
        this.labelListener = listener;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Avoid the same DialogFragment being showed twice
        if (fragmentManager.findFragmentByTag(tag) == null) {
            super.show(fragmentManager, tag);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open as soon as the dialog window
        // appears.
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String text = getArguments().getString("selection");
        // Inflated without a parent, because the AlertDialog hosts the view through setView.
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_label, null);
        final TextInputEditText textToDisplay = customView.findViewById(R.id.text_to_display);
        textToDisplay.setText(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.title_label_edit);
        builder.setView(customView);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only outer whitespace is removed; an empty or blank entry is still passed on, as
                // the empty string.
                String displayText = textToDisplay.getText().toString().trim();

                if (labelListener != null) {
                    labelListener.onLabelSaved(displayText);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel and dismiss dialog
                dialog.cancel();
            }
        });
        return builder.create();
    }
}
