/*
 * Shows a dialog fragment asking for a column count and a row count. When the user taps insert,
 * both are passed as ints to a TableInsertListener. The dialog carries no arguments, and
 * onCreateDialog inflates the two input fields and builds the AlertDialog. Showing is skipped
 * while a fragment with the same tag is attached, and the keyboard is asked to open with the
 * dialog.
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

public class InsertTableDialog extends AppCompatDialogFragment {

    /**
     * Needs no arguments, because both fields start empty.
     */
    public static InsertTableDialog newInstance() {
        return new InsertTableDialog();
    }

    /**
     * Held only in this field; while it is null, tapping insert does nothing.
     */
    private TableInsertListener tableListener;

    public interface TableInsertListener {
        void onTableInserted(int colCount, int rowCount);
    }

    public void setTableListener(TableInsertListener listener) {
        this.tableListener = listener;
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
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_insert_table, null);
        final TextInputEditText columnCount = customView.findViewById(R.id.column_count);
        final TextInputEditText rowCount = customView.findViewById(R.id.row_count);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.title_insert_table);
        builder.setView(customView);
        builder.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed, so an entry of spaces only counts as empty below.
                String colCount = columnCount.getText().toString().trim();
                String rowCountS = rowCount.getText().toString().trim();
                if (tableListener != null) {
                    // A count too large for an int inserts nothing, as an empty one does.
                    if (!colCount.equals("") && !rowCountS.equals("")) {
                        try {
                            // Columns come first, then rows: entries "3" and "4" call
                            // onTableInserted(3, 4). Integer.valueOf also accepts "0" and signed
                            // values such as "-2", which reach the listener unchanged. Text that
                            // is not a number throws, the exception is swallowed, and nothing is
                            // inserted.
                            tableListener.onTableInserted(Integer.valueOf(colCount), Integer.valueOf(rowCountS));
                        } catch (NumberFormatException e) {
                        }
                    }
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
