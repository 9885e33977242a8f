/*
 * Shows a static About screen. Each time its view is created it inflates the about layout and sets
 * the host activity's shared toolbar title to "About". In onCreate it also copies two optional
 * string arguments into fields.
 */
package com.TelleTor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.TelleTor.R;

public class AboutFragment extends Fragment {
    private String firstParam;
    private String secondParam;




    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opts this fragment into options-menu callbacks, though it adds no menu items itself.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The toolbar belongs to the host activity, which must contain a view with id toolbar or
        // setTitle throws a NullPointerException.
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("About");

        return inflater.inflate(R.layout.about, container, false);
    }

}
