package com.TelleTor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.d_2;

import com.TelleTor.R;

public class AboutFragment extends d_2 {
    private String firstParam;
    private String secondParam;




    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        c(true);

        // Arguments are optional; without them both params stay null.
        if (s() != null) {
            firstParam = s().getString("param1");
            secondParam = s().getString("param2");
        }

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The toolbar lies outside this fragment's own view, so its title is set again each time
        // the view is created.
        Toolbar toolbar = x().findViewById(R.id.toolbar);
        toolbar.setTitle("About");

        return inflater.inflate(R.layout.about, container, false);
    }

}
