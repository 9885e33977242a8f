package com.TelleTor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.TelleTor.R;

/**
 * The note editor, shown by MainActivity under the tag "NoteDetailsFrament". This first form only
 * shows an empty screen; the editing itself comes later. MainActivity passes it back presses,
 * activity results and color-picker choices for dialogs 0 to 2.
 */
public class NoteDetailsFragment extends Fragment {

    public NoteDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_details, container, false);
    }

    /**
     * Called by MainActivity before it pops this screen. Nothing is kept yet, so there is nothing
     * to save.
     */
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Color-picker choice for dialog ids 0 to 2. Nothing uses a color yet.
     */
    public void onColorSelected(int dialogId, int color) {
    }
}
