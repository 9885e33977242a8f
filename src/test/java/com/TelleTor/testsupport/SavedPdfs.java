package com.TelleTor.testsupport;

import static com.TelleTor.testsupport.NoteEditing.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.MainActivity;
import com.TelleTor.R;
import com.google.android.material.navigation.NavigationView;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The app's folder of saved PDFs and the Downloads screen, driven the way a user would. */
public final class SavedPdfs {
    private SavedPdfs() {
    }

    /** Where SavedFilesFragment looks: <external storage>/telletor/. */
    public static File folder() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/telletor/");
    }

    /** An installed app is signed; MainActivity's request token is made from the signature. */
    public static void signApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a2a003020102")};
    }

    /** A one-page PDF in the folder, last changed at the given time. */
    public static File pdf(String name, long lastModified) throws Exception {
        folder().mkdirs();
        File file = new File(folder(), name);
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        document.add(new Paragraph(name));
        document.close();
        file.setLastModified(lastModified);
        return file;
    }

    /** Taps a drawer entry. */
    public static void drawer(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    public static View row(MainActivity main, int position) {
        settle();
        RecyclerView list = main.findViewById(R.id.listDwnld);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The file names the Downloads list shows, top to bottom. */
    public static List<String> names(MainActivity main) {
        settle();
        RecyclerView list = main.findViewById(R.id.listDwnld);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(main, i).findViewById(R.id.filename)).getText().toString());
        }
        return names;
    }

    /** Taps a row, then one of the file options (R.id.opendialog, sharedialog, renamedialog, ...). */
    public static void option(MainActivity main, int position, int buttonId) {
        row(main, position).findViewById(R.id.layout1).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        settle();
    }

    /** Types into the fields of the dialog on top and presses its positive button. */
    public static void answer(int[] fieldIds, String... texts) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < fieldIds.length; i++) {
            ((EditText) dialog.findViewById(fieldIds[i])).setText(texts[i]);
        }
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }
}
