/*
 * Screen that signs the user into a Google account with the Drive file scope, builds a Drive
 * client for that account, and lists, creates, restores and deletes backups through
 * DriveBackupHelper. onCreate starts sign-in, and the result comes back in onActivityResult under
 * request code 1. Until initDriveService sets driveHelper, the list, backup and import actions do
 * nothing. Each Drive call is an asynchronous Task: the progress bar is shown before the call and
 * hidden in its callbacks, usually after a list reload. A biometric check runs on each resume and
 * from a button.
 */
package com.TelleTor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.backup.BackupAdapter;
import com.TelleTor.backup.DriveBackupHelper;
import com.TelleTor.backup.DriveFileInfo;
import com.TelleTor.utils.BiometricLockHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.Collections;

public class BackupActivity extends AppCompatActivity implements BackupAdapter.ItemActionListener {
    Button backupButton;
    /**
     * Built in initDriveService after sign-in succeeds and stays null before then.
     */
    Drive driveService;
    ProgressBar progressBar;
    /**
     * Null until sign-in succeeds; loadBackupList, createBackupFile and importBackup check it, so
     * they do nothing before the Drive client exists.
     */
    private DriveBackupHelper driveHelper;
    private EditText titleField;
    private EditText contentField;
    private RecyclerView backupList;
    private BackupAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private SharedPreferences preferences;
    private Button biometricButton;
    private boolean nightMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be chosen before setContentView inflates the layout, or the views would
        // not pick it up.
        this.nightMode = this.preferences.getBoolean("night", false);
        if (this.nightMode) {
            setTheme(R.style.MainThemeDarkActivity);
        } else {
            setTheme(R.style.MainThemeActivity);
        }
        setContentView(R.layout.backup_drive_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Backup");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Backup");
        // The folder button only reloads the backup list from Drive.
        findViewById(R.id.activity_backup_drive_button_folder).setOnClickListener(view -> onFolderButtonClick(view));
        this.progressBar = (ProgressBar) findViewById(R.id.progressBarBrowser);
        this.backupList = (RecyclerView) findViewById(R.id.activity_backup_drive_listview_restore);
        this.backupButton = (Button) findViewById(R.id.activity_backup_drive_button_backup);
        this.backupButton.setOnClickListener(view -> onBackupButtonClick(view));
        this.layoutManager = new LinearLayoutManager(this);
        this.backupList.setLayoutManager(this.layoutManager);
        // Passing this as the ItemActionListener routes taps on list rows to onItemClick and long
        // presses to onItemLongClick.
        this.adapter = new BackupAdapter(getApplicationContext(), this);
        this.backupList.setAdapter(this.adapter);
        this.biometricButton = (Button) findViewById(R.id.openBiometric);
        this.biometricButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackupActivity.this.checkBiometric();
            }
        });
        // Sign-in is launched each time onCreate runs, before any Drive action is possible.
        signIn();
    }

    private void onFolderButtonClick(View v) {
        loadBackupList();
    }

    private void onBackupButtonClick(View v) {
        createBackupFile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Code 1 carries the sign-in result started by signIn; code 2 carries a picked file whose
        // Uri is handed to importBackup.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                    break;
                }
            case 2:
                if (resultCode == RESULT_OK && resultData != null) {
                    Uri uri = resultData.getData();
                    if (uri != null) {
                        importBackup(uri);
                        break;
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    private void signIn() {
        // Asks for the email and the per-file Drive scope; request code 1 ties the returned result
        // to onActivityResult.
        startActivityForResult(GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/drive.file")).build()).getSignInIntent(), 1);
    }

    private void handleSignInResult(Intent result) {
        // A failed sign-in is only logged, so driveHelper stays null and the guarded actions stay
        // inert.
        GoogleSignIn.getSignedInAccountFromIntent(result).addOnSuccessListener(account -> initDriveService(account)).addOnFailureListener(exception -> logSignInError(exception));
    }

    private void initDriveService(GoogleSignInAccount googleAccount) {
        // The credential uses the same scope that was requested at sign-in and is bound to the
        // signed-in account.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccount(googleAccount.getAccount());
        // The "drive_root_url" preference can override the service root; otherwise the library
        // default is used.
        this.driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setApplicationName("Drive API Migration").setRootUrl(this.preferences.getString("drive_root_url", Drive.DEFAULT_ROOT_URL)).build();
        this.driveHelper = new DriveBackupHelper(this.driveService, this);
        if (this.driveHelper != null) {
            // Loads the list as soon as the client is ready, so it fills without the folder
            // button.
            loadBackupList();
        }
    }

    private static void logSignInError(Exception exception) {
        Log.e("BackupActivity", "Unable to sign in.", exception);
    }

    private void importBackup(Uri uri) {
        if (this.driveHelper != null) {
            // readFileContents yields a title and content pair for the picked Uri; failures are
            // only logged.
            this.driveHelper.readFileContents(getContentResolver(), uri).addOnSuccessListener(result -> populateFields(result)).addOnFailureListener(exception -> logPickerError(exception));
        }
    }

    private void populateFields(Pair<String, String> result) {
        String backupTitle = result.first;
        String backupContent = result.second;
        this.titleField.setText(backupTitle);
        this.contentField.setText(backupContent);
    }

    private static void logPickerError(Exception exception) {
        Log.e("BackupActivity", "Unable to open file from picker.", exception);
    }

    private void createBackupFile() {
        if (this.driveHelper != null) {
            // 0 is View.VISIBLE. The spinner is hidden again through hideProgress once the list
            // reload triggered by a successful backup finishes, or when the backup fails.
            this.progressBar.setVisibility(View.VISIBLE);
            // On success the list is reloaded, and that reload hides the spinner; on failure
            // logCreateError hides it.
            this.driveHelper.backupNotes().addOnSuccessListener(result -> onBackupCreated(result)).addOnFailureListener(exception -> logCreateError(exception));
        }
    }

    private void onBackupCreated(String result) {
        // The returned string is not used; a fresh listing shows the new backup.
        loadBackupList();
    }

    private void logCreateError(Exception exception) {
        Log.e("BackupActivity", "Couldn't create file.", exception);
        Toast.makeText(this, "Could not create backup", Toast.LENGTH_SHORT).show();
        hideProgress();
    }

    private void loadBackupList() {
        if (this.driveHelper != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            // A new list is made for each load and captured by the callback, so each load replaces
            // the adapter's items instead of appending to them.
            ArrayList<DriveFileInfo> driveFileInfoList = new ArrayList<>();
            this.driveHelper.listBackups().addOnSuccessListener(files -> onBackupsListed(driveFileInfoList, files)).addOnFailureListener(e -> onListFailed(e));
        }
    }

    private void onBackupsListed(ArrayList driveFileInfoList, FileList files) {
        for (File file : files.getFiles()) {
            // Each listed Drive file becomes a row built from its id, modified time and size.
            driveFileInfoList.add(new DriveFileInfo(file.getId(), file.getModifiedTime(), file.getSize().longValue()));
        }
        this.adapter.setItems(driveFileInfoList);
        // The adapter is told its whole data set changed so the RecyclerView redraws, then the
        // spinner shown by loadBackupList is hidden.
        this.adapter.notifyDataSetChanged();
        hideProgress();
    }

    private void onListFailed(Exception e) {
        Toast.makeText(this, "Unable to query files", Toast.LENGTH_SHORT).show();
        hideProgress();
    }

    @Override
    public void onItemClick(final int position) {
        // The tapped row's DriveFileInfo drives the dialog: its content text is shown as the
        // creation info, and its size is shown in human-readable units by Formatter.
        final DriveFileInfo item = this.adapter.getItem(position);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_backup_restore);
        TextView createdView = (TextView) dialog.findViewById(R.id.dialog_backup_restore_created);
        TextView sizeView = (TextView) dialog.findViewById(R.id.dialog_backup_restore_size);
        Button restore = (Button) dialog.findViewById(R.id.dialog_backup_restore_button_restore);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_backup_restore_button_cancel);
        Button delete = (Button) dialog.findViewById(R.id.dialog_backup_restore_button_delete);
        createdView.setText(item.getContent().toString());
        sizeView.setText(Formatter.formatFileSize(this, item.getSize()));
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restore first opens a separate confirmation dialog; this detail dialog closes
                // right after, and the confirmation stays on screen.
                BackupActivity.this.confirmRestore(item);
                // Dismisses only while the activity is not finishing, since the dialog's window
                // goes away with the activity.
                if (!BackupActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BackupActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes as soon as the delete request is sent. Success reloads the
                // list, while failure only shows a toast and leaves the list as it was.
                BackupActivity.this.driveHelper.deleteFile(item.getName()).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        BackupActivity.this.loadBackupList();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Toast.makeText(BackupActivity.this, "Could not delete backup", Toast.LENGTH_SHORT).show();
                    }
                });
                if (!BackupActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void confirmRestore(final DriveFileInfo item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Restore !");
        builder.setMessage("Restore will clear all your current data and take you back in history");
        // Back and outside taps cannot close this dialog, so the user must choose Yes or No.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackupActivity.this.progressBar.setVisibility(View.VISIBLE);
                // The spinner stays visible until a callback below hides it after a 3000 ms delay,
                // in both the success and failure cases.
                BackupActivity.this.driveHelper.restoreBackup(item.getName()).addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(BackupActivity.this, "Backup restored successfully. Application will restart now.", Toast.LENGTH_LONG).show();
                        // The delay lets the long toast show before restartApp ends the process.
                        // Task listeners added without an executor run on the main thread, so this
                        // Handler posts to the main looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BackupActivity.this.hideProgress();
                                BackupActivity.this.restartApp();
                            }
                        }, 3000);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(BackupActivity.this, "Could not restore backup", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BackupActivity.this.hideProgress();
                            }
                        }, 3000);
                    }
                });
                // The confirmation closes immediately, and the restore continues in the
                // background.
                if (!BackupActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public void onItemLongClick(int position) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, closes this screen.
        finish();
        return true;
    }

    public void hideProgress() {
        // Skips touching the view once the activity is finishing.
        if (!isFinishing()) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    private void restartApp() {
        // makeRestartActivityTask clears the task and starts the app's launcher activity, then
        // exit(0) ends the current process so the app starts again in a new one.
        Intent mStartActivity = Intent.makeRestartActivityTask(getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName()).getComponent());
        getBaseContext().startActivity(mStartActivity);
        Runtime.getRuntime().exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so returning to this
        // screen triggers the biometric check again.
        checkBiometric();
    }

    public void checkBiometric() {
        // A new helper is created for each check, bound to the application context and this
        // activity.
        new BiometricLockHelper(getApplicationContext(), this).authenticate(false);
    }
}
