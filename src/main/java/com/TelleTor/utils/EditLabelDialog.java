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

    private LabelSaveListener labelListener;

    public interface LabelSaveListener {
        void onLabelSaved(String label);
    }

    public static EditLabelDialog newInstance(String text) {
        Bundle args = new Bundle();
        args.putString("selection", text);
        EditLabelDialog dialog = new EditLabelDialog();
        dialog.f(args);
        return dialog;
    }

    public void setLabelListener(LabelSaveListener listener) {
        this.labelListener = listener;
    }

    @Override
    public void a(FragmentManager fragmentManager, String tag) {
        // Avoid the same DialogFragment being showed twice
        if (fragmentManager.a(tag) == null) {
            super.a(fragmentManager, tag);
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        if(k().getWindow() != null) {
            k().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

    }

    @NonNull
    @Override
    public Dialog a_(Bundle savedInstanceState) {
        String text = s().getString("selection");
        View customView = LayoutInflater.from(v()).inflate(R.layout.dialog_edit_label, null);
        final TextInputEditText textToDisplay = customView.findViewById(R.id.text_to_display);
        textToDisplay.setText(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(x());
        builder.a(R.string.title_label_edit);
        builder.b(customView);
        builder.a(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String displayText = textToDisplay.getText().toString().trim();

                if (labelListener != null) {
                    labelListener.onLabelSaved(displayText);
                }
            }
        });
        builder.b(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel and dismiss dialog
                dialog.cancel();
            }
        });
        return builder.b();
    }
}
