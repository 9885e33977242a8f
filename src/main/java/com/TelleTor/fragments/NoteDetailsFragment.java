package com.TelleTor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.TelleTor.MainActivity;
import com.TelleTor.MainApp;
import com.TelleTor.R;
import com.TelleTor.model.Note;
import com.TelleTor.model.NoteInfo;
import com.TelleTor.utils.EditorExtend;
import com.TelleTor.utils.FontStyleListener;
import com.TelleTor.utils.InsertLinkDialog;
import com.TelleTor.utils.InsertTableDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import app.image.ImageLoaderBuilder;
import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;

/**
 * The note editor: a new note, or the note whose id comes as "NoteID", with its title and rich
 * text on its background colour, and its tools in the toolbar menu. MainActivity shows it under the
 * tag "NoteDetailsFrament", calls onBackPressed before popping it (the note is kept there), and
 * hands it every activity result but 283 and the colour dialogs 0, 1 and 2.
 */
public class NoteDetailsFragment extends androidx.fragment.app.Fragment implements FontStyleListener {

    /**
     * The image picker is started from the activity, so its result comes back through
     * MainActivity.onActivityResult with this code unchanged.
     */
    private static final int PICK_IMAGE_REQUEST = 7;

    private Box<Note> notesBox;
    /**
     * Kept across the view being rebuilt (e.g. after LabelsFragment is popped); 0 until a new note
     * is first kept.
     */
    private long noteId = 0;
    private Note note;
    private View rootView;
    private EditText titleView;
    private EditorExtend editor;
    private SharedPreferences prefs;
    /** The font at the cursor, as the editor page last reported it. */
    private String currentFont = "";

    public NoteDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            noteId = getArguments().getLong("NoteID", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Toolbar myToolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar);
        myToolbar.setTitle("");
        rootView = inflater.inflate(R.layout.fragment_note_details, container, false);
        titleView = (EditText) rootView.findViewById(R.id.noteTitle);
        editor = (EditorExtend) rootView.findViewById(R.id.editor);
        editor.setFocusListener(this);
        BoxStore boxStore = ((MainApp) requireActivity().getApplication()).getBoxStore();
        notesBox = boxStore.boxFor(Note.class);
        prefs = requireActivity().getSharedPreferences("p", Context.MODE_PRIVATE);

        note = notesBox.query().equal(NoteInfo.idProperty, noteId).build().findFirst();
        if (note == null) {
            note = new Note();
            // Text shared into the app becomes the new note's text; clearing it keeps the notes
            // list from opening the editor again.
            String share = prefs.getString("share_url", "");
            if (!TextUtils.isEmpty(share)) {
                note.setDescription(share);
                prefs.edit().putString("share_url", "").commit();
            }
        }
        titleView.setText(note.getTitle());
        editor.setHtml(note.getDescription());
        editor.loadCheckboxAssets();
        rootView.setBackgroundColor(Color.parseColor(note.getBkColor()));
        return rootView;
    }

    @Override
    public void onResume() {
        ((MainActivity) requireActivity()).showBackArrow();
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.note_details, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_note_labels:
                // LabelsFragment links labels to a stored note, so a new note is kept first.
                saveNote();
                Bundle bundle = new Bundle();
                bundle.putLong("NoteID", note.getId());
                ((MainActivity) requireActivity()).showFragment(LabelsFragment.class, true, "LabelsFragment", true, bundle);
                return true;
            case R.id.action_text_color:
                showColorDialog(0, R.string.action_text_color);
                return true;
            case R.id.action_highlight_color:
                showColorDialog(1, R.string.action_highlight_color);
                return true;
            case R.id.action_note_color:
                showColorDialog(2, R.string.dialog_note_back_color);
                return true;
            case R.id.action_font:
                showFontDialog();
                return true;
            case R.id.action_checkbox:
                editor.createCheckboxes();
                return true;
            case R.id.action_insert_link:
                InsertLinkDialog linkDialog = InsertLinkDialog.newInstance("");
                linkDialog.setLinkListener(new InsertLinkDialog.LinkInsertListener() {
                    @Override
                    public void onLinkInserted(String label, String url) {
                        editor.insertLink(url, label);
                    }
                });
                linkDialog.show(getParentFragmentManager(), "InsertLinkDialog");
                return true;
            case R.id.action_insert_table:
                InsertTableDialog tableDialog = InsertTableDialog.newInstance();
                tableDialog.setTableListener(new InsertTableDialog.TableInsertListener() {
                    @Override
                    public void onTableInserted(int colCount, int rowCount) {
                        editor.insertTable(colCount, rowCount);
                    }
                });
                tableDialog.show(getParentFragmentManager(), "InsertTableDialog");
                return true;
            case R.id.action_insert_image:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                requireActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_image)), PICK_IMAGE_REQUEST);
                return true;
            case R.id.action_save_pdf:
                savePdf();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showColorDialog(int dialogId, int titleId) {
        ColorPickerDialog.newBuilder()
                .setDialogId(dialogId)
                .setDialogTitle(titleId)
                .setShowAlphaSlider(false)
                .setShowColorShades(true)
                .show(requireActivity());
    }

    private void showFontDialog() {
        final String[] fonts = getResources().getStringArray(R.array.editor_fonts);
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.action_font)
                .setSingleChoiceItems(fonts, Arrays.asList(fonts).indexOf(currentFont), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.setFontStyle(fonts[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onFontStyleChanged(String style) {
        currentFont = style;
    }

    /**
     * Colour-picker choice: dialog 0 colours the text, 1 highlights it, 2 is the note's
     * background, kept as "#RRGGBB" like the notes lists keep it.
     */
    public void onColorSelected(int dialogId, int color) {
        if (dialogId == 0) {
            editor.setTextColor(color);
        } else if (dialogId == 1) {
            editor.setTextBackgroundColor(color);
        } else if (dialogId == 2) {
            note.setBkColor(String.format("#%06X", (0xFFFFFF & color)));
            rootView.setBackgroundColor(Color.parseColor(note.getBkColor()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            insertImage(data.getData());
        }
    }

    /**
     * Copies the picked image to a cache file, decodes it down-sampled to ImageLoaderBuilder's
     * bounds and pastes it at the cursor as a base64 <img>, the way ConsentActivity builds them.
     */
    private void insertImage(Uri uri) {
        try {
            File itemFile = new File(requireActivity().getCacheDir(), "picked.jpg");
            InputStream input = requireActivity().getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(itemFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            input.close();

            Bitmap sampledBitmap = new ImageLoaderBuilder(requireActivity()).decode(itemFile);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            sampledBitmap.recycle();
            String imgString = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
            editor.pasteHtml("<img src=\"data:image/png;base64," + imgString + "\" style=\"max-width:100%\"><br/><br/>");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the note's HTML, the Settings' PDF options (in "p", sent under their own keys, with
     * SettingsFragment's defaults) and MainActivity's request token to the HTML-to-PDF service kept
     * under "pdf_service"; the PDF it answers becomes telletor/<title>.pdf on external storage, where
     * SavedFilesFragment lists it. The title loses \ / : * ? " < > | as Downloads' rename strips them.
     */
    private void savePdf() {
        StringBuilder form = new StringBuilder();
        addField(form, "html", editor.getHtml());
        addField(form, "token", ((MainActivity) requireActivity()).getAppSignatureHash());
        addField(form, "Size", prefs.getString("Size", "Letter"));
        addField(form, "Orientation", prefs.getString("Orientation", "portrait"));
        for (String key : new String[]{"RemoveBackground", "PageNumbers", "Grayscale", "BookPrintingStandard", "Disable Java Script", "DisableLinks"}) {
            addField(form, key, String.valueOf(prefs.getBoolean(key, false)));
        }
        File pdf = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/telletor/" + titleView.getText().toString().replaceAll("[\\\\/:*?\"<>|]", "") + ".pdf");
        new SavePdfTask(prefs.getString("pdf_service", getString(R.string.pdf_service)), form.toString(), pdf, requireActivity().getApplicationContext()).execute();
    }

    private static void addField(StringBuilder form, String name, String value) {
        try {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the form off the main thread; the file is written only from a 200 answer. */
    private static class SavePdfTask extends AsyncTask<Void, Void, Boolean> {
        private final String serviceUrl;
        private final String form;
        private final File pdf;
        private final Context context;

        SavePdfTask(String serviceUrl, String form, File pdf, Context context) {
            this.serviceUrl = serviceUrl;
            this.form = form;
            this.pdf = pdf;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                // the whole answer is read before the file is made, so a broken answer leaves none
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                InputStream input = connection.getInputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) > 0) {
                    answer.write(buffer, 0, count);
                }
                input.close();
                pdf.getParentFile().mkdirs();
                OutputStream file = new FileOutputStream(pdf);
                file.write(answer.toByteArray());
                file.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            Toast.makeText(context, saved ? context.getString(R.string.pdf_saved, pdf.getName()) : context.getString(R.string.pdf_failed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by MainActivity before it pops this screen: the note is kept.
     */
    public void onBackPressed() {
        saveNote();
    }

    /**
     * Keeps the title, the editor's HTML, the HTML a note card shows (shortDescription: text,
     * simple formatting and images), its plain text for search (stripDescription) and the time.
     */
    private void saveNote() {
        String html = editor.getHtml();
        note.setTitle(titleView.getText().toString());
        note.setDescription(html);
        org.jsoup.safety.Whitelist policy = org.jsoup.safety.Whitelist.basicWithImages().addProtocols("img", "src", "data");
        note.setShortDescription(org.jsoup.Jsoup.clean(html, policy));
        note.setStripDescription(org.jsoup.Jsoup.parse(html).text());
        note.setDate(new Date());
        noteId = notesBox.put(note);
    }
}
