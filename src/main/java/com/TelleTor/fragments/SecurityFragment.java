/*
 * Settings screen for fingerprint unlock and the auto-lock delay, both kept in the private
 * preferences file "p" under "FingerprintSetting" and "AutoLockTime". onCreateView loads the
 * stored values into the switch and radio buttons, then attaches listeners that write changes back
 * with commit(). onResume shows the settings only when the device reports a fingerprint sensor and
 * biometric authentication is available, and a hint layout otherwise. The host must implement
 * OnFragmentInteractionListener or onAttach throws.
 */
package com.TelleTor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.TelleTor.R;
import com.TelleTor.utils.BiometricLockHelper;

/**
 * Activities that contain this fragment must implement the
 * {@link SecurityFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class SecurityFragment extends Fragment {
    /**
     * Keys for optional arguments; both fields stay null when no bundle is supplied.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The host activity, kept from onAttach until onDetach.
     */
    private OnFragmentInteractionListener listener;

    public SecurityFragment() {
        // Required empty public constructor
    }

    private SwitchCompat fingerprintSwitch;
    private SharedPreferences prefs;
    private boolean fingerprintEnabled;
    private RadioGroup autoLockGroup;
    private RadioButton immediateRadio, oneMinRadio, fiveMinRadio, thirtyMinRadio, oneDayRadio;
    private RelativeLayout enableSettingsLayout;
    private LinearLayout allSettingsLayout;
    private String autoLockTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         //Inflate the layout for this fragment
        Toolbar toolbar = (requireActivity().findViewById(R.id.toolbar));
        toolbar.setTitle("Security");
        View rootView = inflater.inflate(R.layout.fragment_security, container, false);

        // Preferences file "p" is opened private. The keys written below must match
        // the ones read at setup.
        prefs = requireActivity().getSharedPreferences("p", Context.MODE_PRIVATE);

        fingerprintSwitch = rootView.findViewById(R.id.switchFingerprint);
        autoLockGroup = rootView.findViewById(R.id.autoLockTimeRadio);
        immediateRadio = rootView.findViewById(R.id.radio_immediate);
        oneMinRadio = rootView.findViewById(R.id.radio_1);
        fiveMinRadio = rootView.findViewById(R.id.radio_5);
        thirtyMinRadio = rootView.findViewById(R.id.radio_30);
        oneDayRadio = rootView.findViewById(R.id.radio_1day);
        enableSettingsLayout = rootView.findViewById(R.id.enable_settings);
        allSettingsLayout = rootView.findViewById(R.id.all_settings);

        // Setting up initial values
        // Fingerprint defaults to off when no value has been stored.
        fingerprintEnabled = prefs.getBoolean("FingerprintSetting", false);
        // Stored values are applied before the listeners are attached, so restoring them neither
        // rewrites preferences nor starts authentication.
        fingerprintSwitch.setChecked(fingerprintEnabled);

        // Missing values default to "immediately"; a stored value outside the five cases leaves no
        // radio button checked.
        autoLockTime = prefs.getString("AutoLockTime", "immediately");
        switch (autoLockTime) {
            case "immediately":
                immediateRadio.setChecked(true);
                break;
            case "1min":
                oneMinRadio.setChecked(true);
                break;
            case "5min":
                fiveMinRadio.setChecked(true);
                break;
            case "30min":
                thirtyMinRadio.setChecked(true);
                break;
            case "1day":
                oneDayRadio.setChecked(true);
                break;
        }

        // Switch click listener. On check, authenticate fingerprint scanner and set switch.
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on starts biometric authentication instead of writing true;
                // only the off path writes the preference directly here.
                if (isChecked) {
                    BiometricLockHelper biometricLockHelper = new BiometricLockHelper(requireActivity().getApplicationContext(), requireActivity());
                    biometricLockHelper.authenticate(true);
                } else {
                    // commit() writes synchronously, so the value is on disk before the listener
                    // returns.
                    prefs.edit().putBoolean("FingerprintSetting", false).commit();
                }
            }
        });

        // Radio Group click listener. On check, Add respective value to the sharedpref.
        autoLockGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to the same string the setup switch above expects, so a saved
                // choice is restored on the next visit.
                switch (checkedId) {
                    case R.id.radio_immediate:
                        prefs.edit().putString("AutoLockTime", "immediately").commit();
                        break;
                    case R.id.radio_1:
                        prefs.edit().putString("AutoLockTime", "1min").commit();
                        break;
                    case R.id.radio_5:
                        prefs.edit().putString("AutoLockTime", "5min").commit();
                        break;
                    case R.id.radio_30:
                        prefs.edit().putString("AutoLockTime", "30min").commit();
                        break;
                    case R.id.radio_1day:
                        prefs.edit().putString("AutoLockTime", "1day").commit();
                        break;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // The check runs on every resume, so fingerprints enrolled in system settings take effect
        // on return without rebuilding the view.
        super.onResume();

        // Check for Finger Print Sensor. If present, enable layout elements.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Both the hardware feature and BIOMETRIC_SUCCESS are required; a sensor with no
            // enrolled fingerprint still shows the hint layout.
            if (requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) && androidx.biometric.BiometricManager.from(requireActivity()).canAuthenticate() == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS) {
                enableSettingsLayout.setVisibility(View.GONE);
                allSettingsLayout.setVisibility(View.VISIBLE);
            } else {
                enableSettingsLayout.setVisibility(View.VISIBLE);
                allSettingsLayout.setVisibility(View.GONE);
            }
        } else {
            // Below API 23 (Android M) fingerprint settings are never offered.
            enableSettingsLayout.setVisibility(View.VISIBLE);
            allSettingsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the interface fails immediately with a RuntimeException
        // naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to its former activity.
        listener = null;
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
