/*
 * Tests the BackupActivity Drive flow end to end against the local server from DriveStandIn.start,
 * which keeps uploaded files and their content. Each test first signs in and waits for the
 * progress bar to hide. It then clicks buttons and waits with DriveBackupRun.await until the list
 * or a toast changes, since the Drive work completes asynchronously. Backups are told apart from
 * their folder by the application/db mime type. Their bytes are compared with the ObjectBox store
 * file on disk.
 */
package com.TelleTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.model.Note;
import com.TelleTor.testsupport.AppLaunch;
import com.TelleTor.testsupport.DriveBackupRun;
import com.TelleTor.testsupport.Screens;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.drive.DriveStandIn;

/** Drive backup from the drawer's Backup entry, against the Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriveBackupTest {
    private DriveStandIn drive;
    private BackupActivity backup;
    private RecyclerView list;

    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    @Before
    public void signIn() throws Exception {
        // The server is started first because DriveBackupRun.open is given it.
        drive = DriveStandIn.start();
        backup = DriveBackupRun.open(drive);
        list = backup.findViewById(R.id.activity_backup_drive_listview_restore);
        DriveBackupRun.signIn(backup, "notes.user@example.com");
        View progress = backup.findViewById(R.id.progressBarBrowser);
        // Wait until the progress bar is GONE, so that the work following sign-in has finished
        // before any test acts.
        DriveBackupRun.await(() -> progress.getVisibility() == View.GONE);
    }

    @After
    public void stopDrive() {
        // Shut the server down after each test.
        drive.stop();
    }

    private void backUp(int listed) {
        backup.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        // listed is the number of rows expected once the new backup appears; waiting on it covers
        // the whole upload and reload.
        DriveBackupRun.await(() -> list.getAdapter().getItemCount() == listed);
    }

    private List<JsonObject> backups() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject file : drive.files()) {
            // Only backup files carry application/db; the folder is left out.
            if (file.get("mimeType").getAsString().equals("application/db")) {
                found.add(file);
            }
        }
        return found;
    }

    private Dialog openEntry(int position) {
        // Measure and lay out the list by hand so it binds view holders; without this,
        // findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_history).performClick();
        // The tapped row's dialog is the most recent one shown.
        return ShadowDialog.getLatestDialog();
    }

    private File store() {
        // The Notes store's data file, which a backup uploads and a restore overwrites.
        return new File(backup.getFilesDir(), "objectbox/Notes/data.mdb");
    }

    @Test
    public void backUpTwiceListsBothNewestFirstInOneFolder() throws Exception {
        backUp(1);
        // Moving the clock a minute gives the second backup a later time, so the row order is
        // fixed.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        backUp(2);

        List<JsonObject> folders = new ArrayList<>(drive.files());
        // What remains after removing the backups must be the single folder both were put in.
        folders.removeAll(backups());
        assertEquals(1, folders.size());
        assertEquals("Notes backup", folders.get(0).get("name").getAsString());
        byte[] stored = Files.readAllBytes(store().toPath());
        for (JsonObject file : backups()) {
            assertEquals(folders.get(0).get("id").getAsString(), file.getAsJsonArray("parents").get(0).getAsString());
            assertArrayEquals(stored, drive.content(file.get("id").getAsString()));
        }
        for (int row = 0; row < 2; row++) {
            // Rows are newest first, so row 0 is compared with the last backup file that
            // drive.files() returns.
            JsonObject file = backups().get(1 - row);
            TextView time = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_history_time);
            TextView size = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_history_type);
            assertEquals(file.get("modifiedTime").getAsString(), time.getText().toString());
            // The size shown is Formatter.formatFileSize of the store file's length.
            assertEquals(Formatter.formatFileSize(backup, stored.length), size.getText().toString());
        }
    }

    @Test
    public void deleteRemovesBackupAndReloadsList() {
        backUp(1);
        openEntry(0).findViewById(R.id.dialog_backup_restore_button_delete).performClick();
        DriveBackupRun.await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, backups().size());
    }

    @Test
    public void restoreWritesBackupOverStoreBeforeRestart() throws Exception {
        backUp(1);
        byte[] saved = drive.content(backups().get(0).get("id").getAsString());
        ((MainApp) backup.getApplication()).getBoxStore().boxFor(Note.class).put(new Note(0, "After the backup", "text", new Date()));
        // Adding a note after the backup makes the store differ from it, so a match after the
        // restore shows the backup was written back.
        assertFalse(Arrays.equals(saved, Files.readAllBytes(store().toPath())));

        Dialog entry = openEntry(0);
        // Let the dialog lay out before line counts and widths are read.
        Screens.idle();
        // Created date, size and the three buttons each show whole on one line, wide enough to tap.
        for (int id : new int[]{R.id.dialog_backup_restore_created, R.id.dialog_backup_restore_size,
                R.id.dialog_backup_restore_button_delete, R.id.dialog_backup_restore_button_cancel,
                R.id.dialog_backup_restore_button_restore}) {
            assertEquals(1, ((TextView) entry.findViewById(id)).getLineCount());
            assertTrue(entry.findViewById(id).getWidth() > 0);
        }
        entry.findViewById(R.id.dialog_backup_restore_button_restore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DriveBackupRun.await(() -> "Backup restored successfully. Application will restart now.".equals(ShadowToast.getTextOfLatestToast()));
        // The store file holds the backup's bytes again, from before the note was added.
        assertArrayEquals(saved, Files.readAllBytes(store().toPath()));
    }

    @Test
    public void unreachableDriveFailsEachActionAndKeepsTheStore() throws Exception {
        backUp(1);
        byte[] stored = Files.readAllBytes(store().toPath());
        openEntry(0).findViewById(R.id.dialog_backup_restore_button_restore).performClick();
        // The server stops after the restore dialog opens but before the restore is confirmed, so
        // the download itself fails.
        drive.stop();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DriveBackupRun.await(() -> "Could not restore backup".equals(ShadowToast.getTextOfLatestToast()));
        // A failed restore leaves the store file as it was.
        assertArrayEquals(stored, Files.readAllBytes(store().toPath()));

        // Refresh and backup then fail with their own toasts, and the progress bar is hidden again
        // afterwards.
        backup.findViewById(R.id.activity_backup_drive_button_folder).performClick();
        DriveBackupRun.await(() -> "Unable to query files".equals(ShadowToast.getTextOfLatestToast()));
        backup.findViewById(R.id.activity_backup_drive_button_backup).performClick();
        DriveBackupRun.await(() -> "Could not create backup".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, backup.findViewById(R.id.progressBarBrowser).getVisibility());
    }
}
