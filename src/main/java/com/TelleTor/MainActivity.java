/*
 * Hosts the notes app's drawer navigation and its single fragment container, backed by the
 * BoxStore that MainApp builds. onCreate applies the theme from the "night" preference, builds the
 * drawer with one menu item per stored label, loads a banner ad and shows NotesFragment. It also
 * registers a layout listener that hides the ad while the soft keyboard is up. Drawer choices pass
 * through navigateTo into showFragment, which puts a fragment into R.id.main under a tag.
 * onBackPressed, onActivityResult and onColorSelected later look fragments up by those same tags,
 * so the tag strings must stay in step. Storage permissions are requested read first, then write,
 * and each resume checks for a downloaded update and runs biometric authentication.
 */
package com.TelleTor;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.TelleTor.fragments.AboutFragment;
import com.TelleTor.fragments.ArchiveFragment;
import com.TelleTor.fragments.HelpFragment;
import com.TelleTor.fragments.NotesLabelsFragment;
import com.TelleTor.fragments.NoteDetailsFragment;
import com.TelleTor.fragments.NotesFragment;
import com.TelleTor.fragments.SavedFilesFragment;
import com.TelleTor.fragments.SecurityFragment;
import com.TelleTor.fragments.SettingsFragment;
import com.TelleTor.fragments.TrashFragment;
import com.TelleTor.model.Label;
import com.TelleTor.model.LabelInfo;
import com.TelleTor.utils.AesCipher;
import com.TelleTor.utils.AppUpdateHelper;
import com.TelleTor.utils.BiometricLockHelper;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import io.objectbox.BoxStore;

public class MainActivity extends AppCompatActivity implements SavedFilesFragment.OnSavedFileListener, HelpFragment.OnHelpInteractionListener, SecurityFragment.OnFragmentInteractionListener, SettingsFragment.SettingsListener, ColorPickerDialogListener {

    /**
     * Default shared preferences holding the "night" flag, read in onCreate and written by the
     * dark mode switch.
     */
    private SharedPreferences preferences;
    //Night Mode
    public boolean nightMode = false;
    private Toolbar toolbar;
    NavigationView navigationView;
    AdView adView;
    /**
     * Set by the first back press at the exit point and cleared by a delayed task 2000 ms later; a
     * second press while it is still true finishes the activity.
     */
    private boolean backPressedOnce;
    private SharedPreferences startupPreferences;
    //keyboard visible
    Boolean keyboardVisible = false;
    LinearLayout rootLayout;
    RelativeLayout adsLayout;
    //Labels
    TextView manageLabelsView;
    /**
     * Kept in a field so that onDestroy can remove the same instance that onCreate added to
     * rootLayout's view tree.
     */
    ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private SwitchCompat darkModeSwitch;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the read and write permission
     * replies apart.
     */
    private int readPermissionRequestCode = 23;
    private int writePermissionRequestCode = 24;
    private boolean storagePermissionGranted = false;

    private AppUpdateHelper appUpdateHelper;

    private Button biometricButton;


    /**
     * Hides the soft keyboard for whichever view has focus. The context must be an Activity
     * because it is cast to one, and nothing happens when no view has focus.
     */
    public static void hideKeyboard(final Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        final View view = ((Activity) context).getCurrentFocus();
        if (view == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Variant for callers that already hold the view whose window token owns the keyboard; unlike
     * the one-argument form, it does not check that view for null.
     */
    public static void hideKeyboard(final Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is created only in onCreate, so this check covers a destroy that comes
        // before it was set.
        if (keyboardLayoutListener != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The theme has to be set before setContentView inflates the layout, otherwise the
        // inflated views keep the default theme.
        nightMode = preferences.getBoolean("night", false);
        if (nightMode) {
            setTheme(R.style.MainThemeDark);
        } else {
            setTheme(R.style.MainTheme);
        }
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Notes");
        rootLayout = (LinearLayout) findViewById(R.id.rootlayout);
        adsLayout = (RelativeLayout) findViewById(R.id.layoutAds);
        setSupportActionBar(toolbar);

        // Same "p" preferences file that MainApp opens.
        startupPreferences = getSharedPreferences("p", MODE_PRIVATE);

        // Read access is asked for first; onRequestPermissionsResult then moves on to the write
        // request, and it finishes the activity on any denial.
        if (!hasReadStoragePermission()) {
            requestReadStoragePermission();
        }

        if (getCurrentFocus() != null) {
            InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // This call has to come before the dark mode switch lookup below, because it assigns
        // navigationView.
        setupNavigationDrawer();
        adView = findViewById(R.id.adView);


        AdRequest adRequest = null;
        // With non-personalized consent, the request carries the extras from buildAdRequestExtras;
        // any other consent status gets a plain request.
        if (ConsentInformation.getInstance(getApplicationContext()).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, buildAdRequestExtras())
                    .build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        adView.loadAd(adRequest);

        // This launch NotesFragment is the only fragment added to the back stack, so the stack
        // starts with one entry, and onBackPressed treats a count of one or less as the exit
        // point.
        showFragment(NotesFragment.class, true, "NotesFragment", true, null);

        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                try {
                    if (rootLayout == null) {
                        return;
                    }

                    Rect r = new Rect();
                    rootLayout.getWindowVisibleDisplayFrame(r);

                    int screenHeight = rootLayout.getRootView()
                            .getHeight();

                    // Whatever lies below the visible frame is taken as the keyboard height.
                    // Example: a root height of 2000 and a frame bottom of 1400 give 600, which is
                    // above 15% (300), so the ad layout is hidden. A frame bottom of 1950 gives
                    // 50, so the ad is shown again.
                    int keypadHeight = screenHeight - r.bottom;

                    //Need to check if keyboard is Visible or not
                    //We check if keypadHeight is greater than 15% of screenHeight
                    if (keypadHeight > screenHeight * 0.15) { // if more than 15%
                        // keyboardVisible makes each visibility change happen once per transition,
                        // not on every layout pass.
                        if (!keyboardVisible) {
                            //keyboardVisible is false
                            keyboardVisible = true;
                            if (adsLayout != null) {
                                adsLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        if (keyboardVisible) {
                            //keyboardVisible is true
                            keyboardVisible = false;
                            if (adsLayout != null) {
                                adsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    //Failed to adjust view when keyboard rendered
                }
            }
        };

        darkModeSwitch = (SwitchCompat) navigationView.getHeaderView(0).findViewById(R.id.switchdarkMode);
        darkModeSwitch.setChecked(nightMode);
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the relaunched activity reads the new value.
                // Both branches restart the app.
                if (isChecked) {
                    preferences.edit().putBoolean("night", true).commit();
                } else {
                    preferences.edit().putBoolean("night", false).commit();
                }
                restartApp();
            }
        });

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        appUpdateHelper = new AppUpdateHelper(this);
        // Starts an update check at launch. The update flow's result returns through
        // onActivityResult with UPDATE_REQUEST_CODE, and onResume looks for a finished download.
        appUpdateHelper.checkForUpdate();

        // This button runs checkBiometric, which starts BiometricLockHelper authentication.
        biometricButton = findViewById(R.id.openBiometric);
        biometricButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBiometric();
            }
        });

    }

    /**
     * Starts the package's launch intent with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities
     * above it in the task, so the theme is picked again from "night" when the activity is
     * created.
     */
    private void restartApp() {
        final Intent restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(restartIntent);
    }

    /**
     * Extras that request non-personalized ads.
     *
     * @return the network extras bundle
     */
    public Bundle buildAdRequestExtras() {
        Bundle bundle = new Bundle();
        bundle.putString("npa", "1");
        return bundle;
    }

    /**
     * Sends drawer item clicks to navigateTo, adds the stored labels to the menu, and turns the
     * labels item's action view into a MANAGE link that opens NotesLabelsFragment. It then
     * attaches the hamburger toggle to the toolbar.
     */
    public void setupNavigationDrawer() {
        //Code to find the navigation drawer
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                navigateTo(menuItem.getItemId(), menuItem);
                return true;
            }
        });


        populateLabelsMenu();

        // The cast assumes that the labels item's action view is a TextView.
        manageLabelsView = (TextView) navigationView.getMenu().findItem(R.id.labels).getActionView();
        manageLabelsView.setGravity(Gravity.CENTER_VERTICAL);
        manageLabelsView.setTypeface(null, Typeface.BOLD);
        manageLabelsView.setTextColor(getResources().getColor(R.color.darkGray));
        manageLabelsView.setText("MANAGE");
        manageLabelsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(R.id.labels, null);
            }
        });


        //Drawer code
        navigationView.getHeaderView(0);
        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toolbar indicator to whether the drawer is currently open or
        // closed.
        drawerToggle.syncState();
    }

    /**
     * Adds one drawer item per stored label, in descending id order. The label id, cast to int,
     * becomes the menu item id, so navigateTo's default case can read it back. Items that already
     * exist are kept and only get their title and badge refreshed, so calling this again after an
     * edit adds no duplicates. Removing the items of deleted labels is left to refresh.
     */
    public void populateLabelsMenu() {
        Menu navigationMenu = navigationView.getMenu();

        BoxStore mBoxStore = ((MainApp) getApplication()).getBoxStore();
        List<Label> labelList = mBoxStore.boxFor(Label.class).query().orderDesc(LabelInfo.idProperty).build().find();
        for (Label label : labelList) {
            MenuItem navItem = null;
            try {
                // A failed lookup is treated the same as a missing item.
                navItem = navigationView.getMenu().findItem((int) label.getId());
            } catch (Exception e) {
                //Menu item doesn't exist
            }
            if (navItem == null) {
                // New items go into group12, which refresh scans and which is made checkable
                // below.
                navigationMenu.add(R.id.group12, (int) label.getId(), 3, label.getTitle());
                navItem = navigationView.getMenu().findItem((int) label.getId());
                navItem.setIcon(R.drawable.ic_label);
            }

            if (navItem != null) {
                navItem.setTitle(label.getTitle());
                navItem.setActionView(R.layout.custom_badge_action);
                View actionView = navItem.getActionView();
                TextView labelNotesCount = (TextView) actionView.findViewById(R.id.iv_badge);
                labelNotesCount.setGravity(Gravity.CENTER_VERTICAL);
                labelNotesCount.setTypeface(null, Typeface.BOLD);
                labelNotesCount.setTextColor(getResources().getColor(R.color.darkGray));

                //Display the number of notes in this label
                int labelNumberNotes = label.collectActiveNotes().size();
                String notescount = "";
                if (labelNumberNotes != 0) {
                    notescount += labelNumberNotes;
                }
                labelNotesCount.setText(notescount);
            }
        }
        // The group is made exclusive, so checking one label item unchecks the others.
        navigationMenu.setGroupCheckable(R.id.group12, true, true);
        navigationMenu.setGroupVisible(R.id.group12, true);
        navigationView.invalidate();
    }

    /**
     * Maps a drawer item id to a fragment and tag, or to an outside action (share, rate, backup).
     * Those actions set skip, so no fragment is shown and no item is checked. Any id not matched
     * is taken as a label id and opens NotesFragment with it under "LabelID". A null item, as sent
     * by the MANAGE link, checks the first menu item instead.
     */
    public void navigateTo(int itemId, MenuItem item) {
        Class fragmentClass = null;
        boolean skip = false;
        int labelID = 0;
        String fragmentTag = "NotesFragment";

        // The drawer closes for every id, including the ones that start another activity.
        drawerLayout.closeDrawer(Gravity.START);

        switch (itemId) {
            case R.id.notes:
                fragmentClass = NotesFragment.class;
                break;
            case R.id.share:
                skip = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Text to PDF Converter");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent, "Share link!"));

                break;
            case R.id.rate:
                skip = true;
                openPlayStore();
                break;
            case R.id.deletednotes:
                fragmentClass = TrashFragment.class;
                fragmentTag = "TrashedNotesFragment";
                break;
            case R.id.archivenotes:
                fragmentClass = ArchiveFragment.class;
                fragmentTag = "ArchivedFragment";
                break;
            case R.id.labels:
                fragmentClass = NotesLabelsFragment.class;
                fragmentTag = "NotesLabelsFragment";
                break;
            case R.id.downloads:
                fragmentClass = SavedFilesFragment.class;
                fragmentTag = "DownloadsFragment";
                break;
            case R.id.backup:
                skip = true;
                startActivity(new Intent(this, BackupActivity.class));
                break;
            case R.id.create_label:
                fragmentClass = NotesLabelsFragment.class;
                fragmentTag = "NotesLabelsFragment";
                break;
            case R.id.settings:
                fragmentClass = SettingsFragment.class;
                fragmentTag = "SettingFragment";
                break;
            case R.id.security:
                fragmentClass = SecurityFragment.class;
                fragmentTag = "SecurityFragment";
                break;
            case R.id.about:
                fragmentClass = AboutFragment.class;
                fragmentTag = "InfoFragment";
                break;
            case R.id.help:
                fragmentClass = HelpFragment.class;
                fragmentTag = "HelpFragment";
                break;
            default:
                // Label menu items use the label id as item id
                labelID = itemId;
                fragmentClass = NotesFragment.class;
                fragmentTag = "NotesFragment";
        }

        if (!skip) {
            // A labelID of 0 means a fixed destination; label items pass their id as a long in the
            // bundle.
            if (labelID == 0) {
                // Drawer navigation never adds to the back stack; only the launch NotesFragment in
                // onCreate does.
                showFragment(fragmentClass, false, fragmentTag, true, null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("LabelID", labelID);
                showFragment(fragmentClass, false, fragmentTag, true, bundle);
            }

            if (item != null) {
                item.setChecked(true);

                setTitle(item.getTitle());
            } else {
                navigationView.getMenu().getItem(0).setChecked(true);
            }
        }
    }

    /**
     * Creates the fragment by reflection through its no-argument constructor, attaches args when
     * they are given, and replaces whatever is in R.id.main. The tag serves as both the back stack
     * name and the fragment tag that later findFragmentByTag calls depend on. commit only
     * schedules the transaction, so the new fragment cannot be found by tag until it runs.
     */
    public void showFragment(Class fragmentClass, boolean addToBackStack, String tag, boolean transactionAnimation, Bundle args) {

        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Put arguments to bundle
        if (args != null) {
            fragment.setArguments(args);
        }

        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        // Fade is applied both as a standard transition and as custom animators.
        if (transactionAnimation) {
            fragmentManager.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentManager.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        }
        if (addToBackStack) {
            fragmentManager.addToBackStack(tag);
        }

        fragmentManager.replace(R.id.main, fragment, tag);
        fragmentManager.commit();
    }

    /**
     * Hashes the app's signing certificate with SHA (SHA-1 in Java's naming), Base64-encodes the
     * digest, and passes that string as both AesCipher constructor arguments. The current time,
     * formatted as yyyy-MM-dd HH:mm:ss in a zone fixed on the formatter so the device zone does
     * not matter, is then encrypted and returned as hex. With several signatures, only the last
     * digest is kept. Package and digest errors are swallowed, and an encryption failure returns
     * the initial empty string.
     */
    public String getAppSignatureHash() {
        String signature = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature sign : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sign.toByteArray());
                signature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }

        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        AesCipher aesCipher = new AesCipher(signature, signature);
        String unEncryptedMsg;
        String encryptedMsg = "";


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        unEncryptedMsg = dateFormat.format(date);

        try {
            encryptedMsg = AesCipher.toHex(aesCipher.encrypt(unEncryptedMsg));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedMsg;
    }

    private boolean hasReadStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestReadStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, readPermissionRequestCode);
    }

    /*Android Write External Storage Permission / Methods*/
    private boolean hasWritePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestWritePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, writePermissionRequestCode);
    }

    /**
     * A granted read request leads to a write request when write is missing. Denying either
     * request finishes the activity, and so does an empty result array from an interrupted dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == readPermissionRequestCode) {

            //executed if user responds to the permission popup
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (!hasWritePermission()) {
                    requestWritePermission();
                }
            } else {
                finish();
            }
        } else if (requestCode == writePermissionRequestCode) {
            //executed if user has responded to the permission popup
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            } else {
                //User has denied the permission
                finish();
            }
        }
    }

    /**
     * Back is handled in tiers. An open drawer is closed first. At the exit point (one back stack
     * entry or less, or NotesFragment showing), the first press shows a toast, and a second press
     * within 2000 ms finishes the activity. Otherwise, the note details fragment, if present under
     * its tag, gets its own onBackPressed before the default handling runs.
     */
    @Override
    public void onBackPressed() {

        //If drawer is open, we just close to the drawer on backpress and do no more processing
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {

            if (backPressedOnce) {
                //JUST FINISH THE ACTIVITY
                finish();
                super.onBackPressed();
                return;
            }
            this.backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // The reset is posted on a main-thread Handler, which gives the 2000 ms window for the
            // second press.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        } else {

            Fragment notesFragment = getSupportFragmentManager().findFragmentById(R.id.main);
            if (notesFragment instanceof NotesFragment) {
                if (backPressedOnce) {
                    finish();
                    super.onBackPressed();
                    return;
                }
                this.backPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);

            } else {
                // This tag string has to match the one the details fragment was shown under.
                Fragment noteDetailsFragment = getSupportFragmentManager().findFragmentByTag("NoteDetailsFrament");
                if (noteDetailsFragment instanceof NoteDetailsFragment) {
                    // Exceptions from the fragment's own handler are swallowed, so the default
                    // back handling still runs.
                    try {
                        NoteDetailsFragment noteDetailFragment = (NoteDetailsFragment) getSupportFragmentManager().findFragmentByTag("NoteDetailsFrament");
                        noteDetailFragment.onBackPressed();
                    } catch (Exception e) {

                    }
                    super.onBackPressed();
                } else
                    super.onBackPressed();
            }
        }
    }

    /**
     * Tries the market scheme first and falls back to the web page when no activity can handle it.
     */
    private void openPlayStore() {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The update flow's code goes to appUpdateHelper. Every other result goes to the note details
        // fragment; if that fragment is absent, only a stack trace is printed.
        if (requestCode == AppUpdateHelper.UPDATE_REQUEST_CODE) {
            appUpdateHelper.onActivityResult(requestCode, resultCode, data);
        } else {
            try {
                NoteDetailsFragment noteDetailFragment = (NoteDetailsFragment) getSupportFragmentManager().findFragmentByTag("NoteDetailsFrament");
                noteDetailFragment.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes colour picker results by dialog id: 0 to 2 go to the note details fragment, 3 to
     * NotesFragment and 4 to ArchiveFragment, each found by the tag it was shown under. Other ids
     * are ignored. The target fragment has to be present under that tag when the dialog returns.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        if (dialogId == 0 || dialogId == 1 || dialogId == 2) {

            NoteDetailsFragment noteFragment = (NoteDetailsFragment) getSupportFragmentManager().findFragmentByTag("NoteDetailsFrament");
            noteFragment.onColorSelected(dialogId, color);

        } else if (dialogId == 3) {

            NotesFragment notesFragment = (NotesFragment) getSupportFragmentManager().findFragmentByTag("NotesFragment");
            notesFragment.onColorSelected(dialogId, color);

        } else if (dialogId == 4) {

            ArchiveFragment archiveFragment = (ArchiveFragment) getSupportFragmentManager().findFragmentByTag("ArchivedFragment");
            archiveFragment.onColorSelected(dialogId, color);

        }

    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Drops the drawer items of labels that are no longer stored (populateLabelsMenu only adds and
     * updates items), so a deleted label leaves the drawer.
     */
    public void refresh() {
        Menu navigationMenu = navigationView.getMenu();
        BoxStore mBoxStore = ((MainApp) getApplication()).getBoxStore();
        // Walks backwards so that removing an item does not shift the indices still to be visited.
        // The labels and create label entries share the group but are not labels, so they are
        // skipped.
        for (int i = navigationMenu.size() - 1; i >= 0; i--) {
            MenuItem navItem = navigationMenu.getItem(i);
            if (navItem.getGroupId() == R.id.group12 && navItem.getItemId() != R.id.labels && navItem.getItemId() != R.id.create_label
                    && mBoxStore.boxFor(Label.class).get(navItem.getItemId()) == null) {
                navigationMenu.removeItem(navItem.getItemId());
            }
        }
    }

    /**
     * When the back stack has entries, the fragment in R.id.main is removed with
     * commitAllowingStateLoss, so this also works after state was saved, and then the stack is
     * popped. With an empty stack it falls back to the default back behaviour and bypasses this
     * activity's double-press logic.
     */
    public void popBackStackOrFinish() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment currentFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.main);
            if (currentFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
                getSupportFragmentManager().popBackStack();
            }
        } else
            super.onBackPressed();
    }

    // region - Drawer ActionBar Arrow Transformation
    public void showDrawerIndicator() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerToggle.setDrawerIndicatorEnabled(true);
    }

    /**
     * Swaps the hamburger icon for the up arrow. The click listener acts only while the indicator
     * is disabled, so after showDrawerIndicator the toolbar button opens the drawer again.
     */
    public void showBackArrow() {
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // show back button
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!drawerToggle.isDrawerIndicatorEnabled()) {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another app: it completes a downloaded
        // update and asks for biometric authentication again.
        appUpdateHelper.checkForDownloadedUpdate();
        checkBiometric();
    }

    /**
     * A new helper is created on each call, given both the application context and this activity,
     * and authenticate is passed false.
     */
    public void checkBiometric() {
        BiometricLockHelper biometricLockHelper = new BiometricLockHelper(getApplicationContext(), this);
        biometricLockHelper.authenticate(false);
    }
}
