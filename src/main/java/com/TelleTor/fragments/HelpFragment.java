package com.TelleTor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.d_2;

import com.TelleTor.R;

/**
 * Activities that use this fragment must implement the
 * {@link HelpFragment.OnHelpInteractionListener} interface.
 */
public class HelpFragment extends d_2 {

    private String firstParam;
    private String secondParam;


    private HelpFragment.OnHelpInteractionListener listener;

    public HelpFragment() {
        // Required empty public constructor
    }


    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        c(true);

        if (s() != null) {
            firstParam = s().getString("param1");
            secondParam = s().getString("param2");
        }

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // Every host must implement OnHelpInteractionListener, even though it declares no methods,
        // or attaching throws.
        if (context instanceof HelpFragment.OnHelpInteractionListener) {
            listener = (HelpFragment.OnHelpInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void n() {
        super.n();
        // Drops the host reference taken when attaching.
        listener = null;
    }


    /**
     * Declares no methods; it only marks which hosts may attach this fragment.
     */
    public interface OnHelpInteractionListener {
    }
}
