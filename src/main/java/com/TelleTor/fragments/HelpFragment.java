/*
 * Shows the help layout in a fragment whose host activity must implement
 * OnHelpInteractionListener, and attaching it to any other context throws. The listener reference
 * is held only between onAttach and onDetach. The fragment also opts into options-menu callbacks
 * and copies two optional string arguments into fields.
 */
package com.TelleTor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.TelleTor.R;

/**
 * Activities that use this fragment must implement the
 * {@link HelpFragment.OnHelpInteractionListener} interface.
 */
public class HelpFragment extends Fragment {

    private String firstParam;
    private String secondParam;


    private HelpFragment.OnHelpInteractionListener listener;

    public HelpFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false inflates without attaching; the container only supplies layout parameters,
        // and the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked on every attach, so a context that lacks the interface fails right
        // away with a RuntimeException.
        if (context instanceof HelpFragment.OnHelpInteractionListener) {
            listener = (HelpFragment.OnHelpInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment no longer refers to the host activity once it has been
        // detached from it.
        listener = null;
    }


    /**
     * Declares no methods, so it serves only as a type the host must implement.
     */
    public interface OnHelpInteractionListener {
    }
}
