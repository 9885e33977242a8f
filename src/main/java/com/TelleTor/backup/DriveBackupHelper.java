/*
 * Backs up and restores the app's ObjectBox data file through the Google Drive v3 API, and lists,
 * deletes and reads files for the backup screen. Each public method wraps a private blocking
 * method in Tasks.call on one single-thread executor, so Drive calls run off the caller's thread,
 * one at a time in submission order, and failures reach the caller as a failed Task. The only
 * state kept between calls is the backup folder id, saved in the activity's preferences by
 * uploadDatabase and read back on the next upload.
 */
package com.TelleTor.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.TelleTor.BackupActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveBackupHelper {
    /**
     * One worker thread serializes every request, so a restore queued after a backup starts only
     * once the upload has finished.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private BackupActivity activity;
    private final Drive drive;
    private SharedPreferences preferences;

    public DriveBackupHelper(Drive driveService, BackupActivity activity2) {
        this.drive = driveService;
        activity = activity2;
        // The saved folder id lives in this activity's own private preferences.
        preferences = activity2.getPreferences(Context.MODE_PRIVATE);
    }

    public Task<String> backupNotes() {
        return Tasks.call(executor, () -> (uploadDatabase()));
    }

    private String uploadDatabase() throws IOException {

        String backup = loadBackupFolder();

        // Lists the non-trashed folders visible to the app, ids and mime types only, to check the
        // saved folder id against; this single request reads only the first page of results.
        FileList query = this.drive.files().list().setFields("nextPageToken, files(id,mimeType)").setQ("mimeType = 'application/vnd.google-apps.folder' and trashed = false").execute();

        // Use the saved folder if it still exists, else an existing one; create a folder if neither is found.
        Boolean create = false;

        // With no saved id, the id of the last folder in the listing is taken if there is any;
        // with a saved id, a folder is created unless that id appears in the listing. Example:
        // saved "A" and listing [B, C] leave create true, so a new folder replaces "A".
        if (TextUtils.isEmpty(backup)) {

            if (query.getFiles().isEmpty()) {
                create = true;
            } else {
                for (File file : query.getFiles()) {
                    backup = file.getId();
                }
            }
        } else {

            create = true;

            for (File file : query.getFiles()) {
                if (file.getId().equals(backup)) {
                    create = false;
                }
            }
        }

        if (create) {
            File file2 = new File();
            file2.setName("Notes backup");
            file2.setMimeType("application/vnd.google-apps.folder");

            File createdFolder = this.drive.files().create(file2).setFields("id").execute();

            System.out.println("Folder ID: " + createdFolder.getId());

            backup = createdFolder.getId();
        }

        // The id is saved on every upload, so a newly created folder is reused next time.
        saveBackupFolder(backup);

        // files().create always adds a new file, so each backup leaves another Notes.db in the
        // folder.
        File metadata = new File().setParents(Collections.singletonList(backup)).setMimeType("application/db").setName("Notes.db");

        java.io.File filePath = new java.io.File(this.activity.getFilesDir() + "/objectbox/Notes/" + "data.mdb");
        FileContent mediaContent = new FileContent("application/db", filePath);
        File uploadedFile = this.drive.files().create(metadata, mediaContent).execute();

        // A null response becomes an IOException, so the Task fails instead of resolving with
        // null.
        if (uploadedFile != null) {
            return uploadedFile.getId();
        }
        throw new IOException("Null result when requesting file creation.");
    }

    /**
     * Resolves with a fixed message once the downloaded bytes have been written over the local
     * data file.
     */
    public Task<String> restoreBackup(String fileId) {
        return Tasks.call(this.executor, () -> (downloadDatabase(fileId)));
    }

    private String downloadDatabase(String fileId) throws IOException {
        java.io.File filePath = new java.io.File(activity.getFilesDir() + "/objectbox/Notes/" + "data.mdb");

        // The download is held fully in memory first, so a failed download leaves data.mdb as it
        // was; opening the file stream then empties it before the backup is written.
        OutputStream outputStream = new ByteArrayOutputStream();
        this.drive.files().get(fileId).executeMediaAndDownloadTo(outputStream);
        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
        ((ByteArrayOutputStream) outputStream).writeTo(fileOutputStream);

        outputStream.flush();
        outputStream.close();
        fileOutputStream.flush();
        fileOutputStream.close();

        return "Backup restored successfully";
    }


    public Task<Void> deleteFile(String fileId) {
        return Tasks.call(executor, () -> (deleteFileSync(fileId)));
    }

    /**
     * Returns null only to fit the Callable used by Tasks.call; the Task resolves with no value.
     */
    private Void deleteFileSync(String fileId) throws IOException {
        this.drive.files().delete(fileId).execute();

        return null;
    }

    public Task<FileList> listBackups() {
        return Tasks.call(executor, () -> (queryBackupFiles()));
    }

    private FileList queryBackupFiles() throws IOException {
        // Matches by mime type alone, not by parent folder, so any application/db file in the
        // Drive is listed, most recently modified first.
        return this.drive.files().list().setFields("nextPageToken, files(id, name,modifiedTime,size,mimeType)").setOrderBy("modifiedTime desc").setQ("mimeType = 'application/db' and trashed = false").execute();
    }

    public Task<Pair<String, String>> readFileContents(final ContentResolver contentResolver, final Uri uri) {
        return Tasks.call(this.executor, () -> (readFileContentsSync(contentResolver, uri)));
    }

    // Returns the display name and the text content of the file behind the uri.
    private static Pair<String, String> readFileContentsSync(ContentResolver contentResolver, Uri uri) throws IOException {
        Cursor c = contentResolver.query(uri, null, null, null, null);
        try {
            String fileName;
            // A null or empty cursor means no row describes the uri, reported as an IOException.
            if (c == null || !c.moveToFirst()) {
                throw new IOException("Empty cursor returned for file.");
            }
            // The display name comes from the first row, and the cursor is closed before the
            // stream is opened.
            fileName = c.getString(c.getColumnIndex("_display_name"));

            if (c != null) {
                c.close();
            }

            InputStream is = contentResolver.openInputStream(uri);
            try {
                // InputStreamReader without a charset decodes with the platform default; lines are
                // rejoined with '\n', so "a\r\nb" becomes "a\nb\n".
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String line = r.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine drops the line break, so it is added back after each line.
                    builder.append(line).append('\n');
                }
                String s = builder.toString();
                r.close();

                if (is != null) {
                    is.close();
                }
                return Pair.create(fileName, s);
            } catch (Throwable th) {
                if (is != null) {
                    is.close();
                }
                throw th;
            }

        } catch (Throwable th2) {
            if (c != null) {
                c.close();
            }
            throw th2;
        }
    }

    private void saveBackupFolder(String folderId) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("backup_folder", folderId);
        editor.apply();
    }

    private String loadBackupFolder() {
        return this.preferences.getString("backup_folder", "");
    }
}
