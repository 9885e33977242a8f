/*
 * Shows a settings screen that reads six on/off flags and two text choices, page size and
 * orientation, from the private SharedPreferences file "p" and puts them into switches and
 * spinners. Each switch or spinner has its own listener that writes its one key back with commit()
 * as soon as it changes. Tapping the version text calls requestConsent, which builds and loads an
 * ads ConsentForm, shows it once it has loaded, and records the chosen consent status when it
 * closes. The host context must implement SettingsListener, or onAttach throws.
 */
package com.TelleTor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.TelleTor.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingsFragment extends androidx.fragment.app.Fragment {

    private String argument1;
    private String argument2;
    private SettingsListener listener;
    /**
     * Values read once in onCreateView and used only to set the initial switch and spinner states.
     * The listeners write straight to preferences and never update these fields.
     */
    private boolean removeBackground, pageNumbers, bookPrintingStandard, grayscale, disableJavaScript, disableLinks;
    /**
     * These default to "portrait" and "Letter" when the keys are absent. The restore code below
     * maps them to spinner positions.
     */
    private String orientation, size;
    /**
     * Handle that every change listener writes through. It is assigned in onCreateView before any
     * listener is attached.
     */
    private SharedPreferences preferences;
    private SwitchCompat removeBgSwitch, pageNumberSwitch, grayScaleSwitch, bookPrintingSwitch, javaScriptSwitch, linksSwitch;
    private ImageView imageSizeDrop, imageOrientation;
    TextView versionText;
    /**
     * Assigned inside requestConsent and read by showConsentForm once the form has loaded.
     */
    ConsentForm consentForm;

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // "param1" and "param2" are read only when getArguments() is non-null; otherwise both fields stay
        // null.
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title goes on the host activity's toolbar, so the activity layout must contain a
        // view with id toolbar.
        Toolbar toolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("Settings");

        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        preferences = requireActivity().getSharedPreferences("p", Context.MODE_PRIVATE);
        removeBgSwitch = view.findViewById(R.id.switchRemoveBg);
        pageNumberSwitch = view.findViewById(R.id.switchPageNumber);
        grayScaleSwitch = view.findViewById(R.id.switchGrayScale);
        bookPrintingSwitch = view.findViewById(R.id.switchBookPrinting);
        javaScriptSwitch = view.findViewById(R.id.switchDisableJavascript);
        linksSwitch = view.findViewById(R.id.switchDisableLinks);
        // Opens the same preferences file "p" as preferences above. The key names here must match
        // the listener keys exactly, including the spaces in "Disable Java Script".
        final SharedPreferences preferencesO = requireActivity().getSharedPreferences("p", Context.MODE_PRIVATE);
        orientation = preferencesO.getString("Orientation", "portrait");
        size = preferencesO.getString("Size", "Letter");
        removeBackground = preferencesO.getBoolean("RemoveBackground", false);
        pageNumbers = preferencesO.getBoolean("PageNumbers", false);
        grayscale = preferencesO.getBoolean("Grayscale", false);
        disableJavaScript = preferencesO.getBoolean("Disable Java Script", false);
        bookPrintingStandard = preferencesO.getBoolean("BookPrintingStandard", false);
        disableLinks = preferencesO.getBoolean("DisableLinks", false);

        // The checked states are set before any OnCheckedChangeListener is attached, so restoring
        // them does not write anything back.
        removeBgSwitch.setChecked(removeBackground);
        pageNumberSwitch.setChecked(pageNumbers);
        grayScaleSwitch.setChecked(grayscale);
        bookPrintingSwitch.setChecked(bookPrintingStandard);
        javaScriptSwitch.setChecked(disableJavaScript);
        linksSwitch.setChecked(disableLinks);

        versionText = view.findViewById(R.id.text_version);
        // The version text is hidden when isRequestLocationInEeaOrUnknown() returns false. A GONE view gets no taps, so the
        // consent form can only be opened while the text is shown.
        if(!ConsentInformation.getInstance(requireActivity()).isRequestLocationInEeaOrUnknown()){
            versionText.setVisibility(View.GONE);
        }
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestConsent();
            }
        });

        // Each switch listener stores its new state b under one key. commit() writes synchronously
        // on the UI thread, so the value is on disk before the callback returns.
        removeBgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    preferences.edit().putBoolean("RemoveBackground", true).commit();
                } else {
                    preferences.edit().putBoolean("RemoveBackground", false).commit();
                }
            }
        });

        pageNumberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    preferences.edit().putBoolean("PageNumbers", true).commit();
                } else {
                    preferences.edit().putBoolean("PageNumbers", false).commit();
                }
            }
        });
        grayScaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    preferences.edit().putBoolean("Grayscale", true).commit();
                } else {
                    preferences.edit().putBoolean("Grayscale", false).commit();
                }
            }
        });
        bookPrintingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    preferences.edit().putBoolean("BookPrintingStandard", true).commit();
                } else {
                    preferences.edit().putBoolean("BookPrintingStandard", false).commit();
                }
            }
        });
        javaScriptSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    preferences.edit().putBoolean("Disable Java Script", true).commit();
                } else {
                    preferences.edit().putBoolean("Disable Java Script", false).commit();
                }
            }
        });
        linksSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    preferences.edit().putBoolean("DisableLinks", true).commit();
                } else {
                    preferences.edit().putBoolean("DisableLinks", false).commit();
                }
            }
        });

        final Spinner sizeSpinner = view.findViewById(R.id.spinnerSize);
        final Spinner orientationSpinner = view.findViewById(R.id.spinnerOrientation);
        imageOrientation = view.findViewById(R.id.imageOrientation);
        imageSizeDrop = view.findViewById(R.id.imageSizeDrop);

        // The displayed size names come from R.array.size_array. The index table further down
        // depends on that array's order.
        ArrayAdapter<CharSequence> adapterSize = ArrayAdapter.createFromResource(
                requireActivity()
                , R.array.size_array, R.layout.custom_spinner);
        adapterSize.setDropDownViewResource(R.layout.spinner_dropdown_tem);
        sizeSpinner.setAdapter(adapterSize);

        ArrayAdapter<CharSequence> adapterOrientation = ArrayAdapter.createFromResource(
                requireActivity()
                , R.array.orientation_array, R.layout.custom_spinner);
        adapterOrientation.setDropDownViewResource(R.layout.spinner_dropdown_tem);
        orientationSpinner.setAdapter(adapterOrientation);
        // The stored "Size" is the displayed item text, not its index. Because this listener is
        // attached before setSelection below, the restored selection can be written back to the
        // same key.
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String size = parent.getItemAtPosition(position).toString();
                preferences.edit().putString("Size", size).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        orientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item text from R.array.orientation_array is stored as is, so the restore
                // check below compares it with the literal "landscape".
                String orientation = parent.getItemAtPosition(position).toString();
                preferences.edit().putString("Orientation", orientation).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // If the spinner reports no selection, orientation falls back to "portrait", which
                // is also the read default.
                preferences.edit().putString("Orientation", "portrait").commit();
            }
        });
        // Exact, case-sensitive match. "landscape" selects index 1, and any other stored value,
        // including the default "portrait", selects index 0.
        if(orientation.equals("landscape")){
            orientationSpinner.setSelection(1);
        }else{
            orientationSpinner.setSelection(0);
        }

        // Maps the stored size name to its position in R.array.size_array. For example, "B3"
        // selects 13 and "Letter" selects 27. Any unrecognised value also falls back to 27, so
        // this chain must be kept in step with the array's order and text.
        if(size.equals("A0")){
            sizeSpinner.setSelection(0);
        }
        else if(size.equals("A1")){
            sizeSpinner.setSelection(1);
        }
        else if(size.equals("A2")){
            sizeSpinner.setSelection(2);
        }
        else if(size.equals("A3")){
            sizeSpinner.setSelection(3);
        }
        else if(size.equals("A4")){
            sizeSpinner.setSelection(4);
        }
        else if(size.equals("A5")){
            sizeSpinner.setSelection(5);
        }
        else if(size.equals("A6")){
            sizeSpinner.setSelection(6);
        }
        else if(size.equals("A7")){
            sizeSpinner.setSelection(7);
        }
        else if(size.equals("A8")){
            sizeSpinner.setSelection(8);
        }
        else if(size.equals("A9")){
            sizeSpinner.setSelection(9);
        }
        else if(size.equals("B0")){
            sizeSpinner.setSelection(10);
        }
        else if(size.equals("B1")){
            sizeSpinner.setSelection(11);
        }
        else if(size.equals("B2")){
            sizeSpinner.setSelection(12);
        }
        else if(size.equals("B3")){
            sizeSpinner.setSelection(13);
        }
        else if(size.equals("B4")){
            sizeSpinner.setSelection(14);
        }
        else if(size.equals("B5")){
            sizeSpinner.setSelection(15);
        }
        else if(size.equals("B6")){
            sizeSpinner.setSelection(16);
        }
        else if(size.equals("B7")){
            sizeSpinner.setSelection(17);
        }
        else if(size.equals("B8")){
            sizeSpinner.setSelection(18);
        }
        else if(size.equals("B9")){
            sizeSpinner.setSelection(19);
        }
        else if(size.equals("B10")){
            sizeSpinner.setSelection(20);
        }
        else if(size.equals("Comm10E")){
            sizeSpinner.setSelection(21);
        }
        else if(size.equals("DLE")){
            sizeSpinner.setSelection(22);
        }
        else if(size.equals("Executive")){
            sizeSpinner.setSelection(23);
        }
        else if(size.equals("Folio")){
            sizeSpinner.setSelection(24);
        }
        else if(size.equals("Ledger")){
            sizeSpinner.setSelection(25);
        }
        else if(size.equals("Legal")){
            sizeSpinner.setSelection(26);
        }
        else if(size.equals("Letter")){
            sizeSpinner.setSelection(27);
        }
        else if(size.equals("Tabloid")){
            sizeSpinner.setSelection(28);
        }else{
            sizeSpinner.setSelection(27);
        }

        // The icon works as a drop-down arrow: performClick opens the size spinner's popup.
        imageSizeDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeSpinner.performClick();
            }
        });

        // Same as above, for the orientation spinner.
        imageOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationSpinner.performClick();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is only checked against SettingsListener and stored; the interface declares
        // no methods.
        if (context instanceof SettingsListener) {
            listener = (SettingsListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so it is not held after the fragment leaves the activity.
        listener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the settings menu. No item in it is handled here; onOptionsItemSelected only
        // passes items on.
        inflater.inflate(R.menu.settings_filter, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty interface, used only as the type check in onAttach.
     */
    public interface SettingsListener {

    }

    private void requestConsent() {
        // If the URL constructor throws, the stack trace is printed and privacyUrl stays null when
        // it reaches the builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://notes.example/privacy_policy_notes.html");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        (consentForm = new ConsentForm.Builder(requireActivity(), privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // showConsentForm returns false only while consentForm is still null. The
                        // field is assigned inside the same expression, before the trailing load()
                        // call runs.
                        if (!showConsentForm()) {
                            Toast.makeText(requireActivity(), "Something went wrong! Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Toast.makeText(requireActivity(), "Something went wrong! Please try again.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        if (!userPrefersAdFree) {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    grantPersonalizedConsent();
                                    break;
                                case NON_PERSONALIZED:
                                    grantNonPersonalizedConsent();
                                    break;
                                case UNKNOWN:
                                    grantNonPersonalizedConsent();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build()).load();
    }

    /**
     * Records the status on the ConsentInformation instance for this activity's context.
     */
    private void grantPersonalizedConsent() {
        ConsentInformation.getInstance(requireActivity()).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    private void grantNonPersonalizedConsent() {
        ConsentInformation.getInstance(requireActivity()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }

    /**
     * Returns false when no form has been built. Otherwise it calls show() on the form and reports
     * true without checking any result.
     */
    private boolean showConsentForm() {
        if (consentForm == null) {
            return false;
        }
        consentForm.show();

        return true;
    }
}
