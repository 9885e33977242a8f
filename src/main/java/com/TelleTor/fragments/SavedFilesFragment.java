/*
 * Lists the files in the telletor folder under external storage and lets the user sort, open,
 * share, rename, delete or password-protect them, treating each as a PDF. sortFiles reads the
 * folder, orders it by one of four modes and fills three index-aligned lists of names, dates and
 * sizes for a FileAdapter. It saves the chosen mode in shared preferences so the next view opens
 * in that order. A row tap returns through onItemClick to an options dialog, whose actions rebuild
 * each file's path from storageRoot, saveSubPath and the stored name, then edit the lists or call
 * sortFiles again.
 */
package com.TelleTor.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.MainActivity;
import com.TelleTor.R;
import com.TelleTor.adapter.FileAdapter;
import com.TelleTor.utils.FileUtils;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Implements FileAdapter.FileClickListener so the adapter, built with this as its listener, can
 * report row taps back by position.
 */
public class SavedFilesFragment extends Fragment implements FileAdapter.FileClickListener {

    private String firstParam;
    private String secondParam;

    private RecyclerView recyclerView;
    private FileAdapter fileAdapter;

    /**
     * Evaluated when the fragment object is constructed, as the absolute path of the external
     * storage directory.
     */
    String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    File downloadDir;

    /**
     * These three lists are parallel: index i in each describes the same file, and adapter
     * positions index all three.
     */
    ArrayList<String> fileNames;
    ArrayList<String> fileDates;
    ArrayList<String> fileSizes;
    private Boolean useAsyncSort = false;
    private OnSavedFileListener listener;
    /**
     * Gates the view setup in onCreateView and is also checked before the options dialog is wired.
     */
    private Boolean ready = true;

    private LinearLayout nameSortLayout;
    private  LinearLayout dateSortLayout;
    private  ImageView nameSortArrow;
    private  ImageView dateSortArrow;


    /**
     * Leading and trailing slashes let storageRoot + saveSubPath + name form a full path with no
     * extra separators.
     */
    private String saveSubPath = "/telletor/";
    /**
     * Set in onCreate; holds the saved sort mode under the key "sort".
     */
    private SharedPreferences prefs;
    /**
     * Set true in onResume and false in onPause.
     */
    private boolean inForeground;
    private boolean showHidden = true;
    private boolean showEmpty = true;


    /**
     * Turns a byte count into a one-decimal string; exp is the largest whole power of the unit
     * that fits, and it picks the prefix letter. For 1500 with useSI, exp = floor(log 1500 / log
     * 1000) = 1, giving "1.5 kB". For 2048 without SI, exp = 1 with prefix "Ki", giving "2.0 KiB".
     * Any size below the unit, including 0, is shown as plain bytes, e.g. 999 gives "999 B". The
     * six prefixes reach E, which covers any long. The decimal separator follows the default
     * locale.
     */
    public static String formatFileSize(long size, boolean useSI) {
        int unit = useSI ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (useSI ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (useSI ? "" : "i");
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
        // The preferences are loaded here because onCreateView passes the saved mode to sortFiles,
        // and onCreate always runs before onCreateView.
        prefs = requireActivity().getSharedPreferences("p", Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("Downloads");

        View view = inflater.inflate(R.layout.fragment_saved_fragment, container, false);

        // Views and lists are set up only when ready is true; otherwise the bare layout is
        // returned and the fields sortFiles uses stay null.
        if (ready) {

            recyclerView = view.findViewById(R.id.listDwnld);
            recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

            nameSortLayout = view.findViewById(R.id.layoutSortName);
            dateSortLayout = view.findViewById(R.id.layoutSortDate);

            nameSortArrow = view.findViewById(R.id.imageArraowName);
            dateSortArrow = view.findViewById(R.id.imageArrowDate);

            // Starting highlight: the date header is grey and the name header uses the theme
            // background. sortFiles below repaints both to match the saved mode whenever the
            // folder can be listed.
            nameSortLayout.setBackgroundColor(getThemeColor(requireActivity(), R.attr.colorBackground));
            dateSortLayout.setBackgroundColor(Color.LTGRAY);

            // The name header toggles: a saved nameAsc becomes nameDesc, and any other saved mode,
            // including a date mode, starts at nameAsc.
            nameSortLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameSortLayout.setBackgroundColor(Color.LTGRAY);
                    dateSortLayout.setBackgroundColor(getThemeColor(requireActivity(), R.attr.colorBackground));

                    Collections.sort(fileNames, String.CASE_INSENSITIVE_ORDER);
                    downloadDir = new File(storageRoot + saveSubPath);

                    if(prefs.getString("sort", "dateDesc").equals("nameAsc")){
                        sortFiles("nameDesc");
                    }else {
                        sortFiles("nameAsc");
                    }

                }
            });

            // The date header toggles on dateAsc only: a saved dateAsc flips to dateDesc, so from
            // the default dateDesc or from a name mode the first tap shows the oldest files first.
            dateSortLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(prefs.getString("sort", "dateDesc").equals("dateAsc")){
                        sortFiles("dateDesc");
                    }else {
                        sortFiles("dateAsc");
                    }

                }
            });


            downloadDir = new File(storageRoot + saveSubPath);


            // The lists must exist before sortFiles runs, since it clears and refills them in
            // place.
            fileNames = new ArrayList<>();
            fileDates = new ArrayList<>();
            fileSizes = new ArrayList<>();

            // With no saved mode this falls back to dateDesc, newest first.
            sortFiles(prefs.getString("sort", "dateDesc"));

        }


        return view;
    }

    /**
     * Resolves a theme attribute with references followed and reads the color resource it points
     * to. If the attribute does not resolve to a color resource, resourceId stays 0 and the lookup
     * throws NotFoundException, so the method logs a warning and returns white.
     */
    public static int getThemeColor(Context context, int themeId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(themeId, typedValue, true);
        int color;
        int colorRes = typedValue.resourceId;
        try {
            color = context.getResources().getColor(colorRes);
        } catch (Resources.NotFoundException e) {
            Log.w("ContentValues", "Not found color resource by id: " + colorRes);
            color = Color.WHITE;
        }
        return color;
    }


    /**
     * position comes from the adapter and indexes fileNames. It is only meaningful while the list
     * matches the rows the adapter last showed.
     */
    @Override
    public void onItemClick(int position) {

        showFileOptionsDialog(fileNames.get(position).toString(), position);

    }


    /**
     * Rebuilds the listing from disk in one of four orders: dateAsc, nameDesc, nameAsc, or any
     * other string, which falls through to newest first. Each branch sorts the File array, greys
     * its own header, sets that header's arrow and commits the mode to prefs. The other header's
     * arrow keeps its previous icon.
     */
    public void sortFiles(String mFilter) {


        // All three lists are emptied first so their indices stay aligned after the refill.
        fileNames.clear();
        fileDates.clear();
        fileSizes.clear();


        // list() returns null when the folder is missing or can't be read. In that case only the
        // clearing above happens: views, prefs and the adapter are left untouched.
        if ((downloadDir.list()) != null) {

            File[] fileList = downloadDir.listFiles();


            if(mFilter.equals("dateAsc")){

                // Oldest first. The comparator uses < and > rather than subtracting the two
                // timestamps, so large gaps between them can't overflow an int.
                Arrays.sort(fileList, new Comparator<Object>() { // SORT BY ASCENDING LAST MODIFIED DATE
                    @Override
                    public int compare(Object o1, Object o2) {

                        if (((File)o1).lastModified() < ((File)o2).lastModified()) {
                            return -1;
                        } else if (((File)o1).lastModified() > ((File)o2).lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                nameSortLayout.setBackgroundColor(getThemeColor(requireActivity(), R.attr.colorBackground));
                dateSortLayout.setBackgroundColor(Color.LTGRAY);
                dateSortArrow.setBackgroundResource(R.drawable.ic_arrow_upward_black_24dp);

                // commit() writes synchronously, so the new mode is stored before the list is
                // drawn.
                prefs.edit().putString("sort", "dateAsc").commit();

            }else if (mFilter.equals("nameDesc")){

                // The descending name order comes from swapping the compareTo operands of the
                // ascending comparator.
                Arrays.sort(fileList, new Comparator<Object>() {  //SORT BY DESCENDING NAME
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByName((File) o1, (File) o2);
                    }

                    public int compareByName(File file1, File file2) {
                        return file2.getName().compareTo(file1.getName());
                    }
                });

                nameSortLayout.setBackgroundColor(Color.LTGRAY);
                dateSortLayout.setBackgroundColor(getThemeColor(requireActivity(), R.attr.colorBackground));
                nameSortArrow.setBackgroundResource(R.drawable.ic_arrow_downward_black_24dp);
                prefs.edit().putString("sort", "nameDesc").commit();

            }else if(mFilter.equals("nameAsc")){

                // String.compareTo is case-sensitive by code point, so in ascending order "B.pdf"
                // sorts before "a.pdf".
                Arrays.sort(fileList, new Comparator<Object>() {   //SORT BY ASCENDING NAME
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByName((File) o1, (File) o2);
                    }

                    public int compareByName(File file1, File file2) {
                        return file1.getName().compareTo(file2.getName());
                    }
                });

                nameSortLayout.setBackgroundColor(Color.LTGRAY);
                dateSortLayout.setBackgroundColor(getThemeColor(requireActivity(), R.attr.colorBackground));
                nameSortArrow.setBackgroundResource(R.drawable.ic_arrow_upward_black_24dp);
                prefs.edit().putString("sort", "nameAsc").commit();

            }else{

                // Default branch: any unrecognised filter, including "dateDesc" itself, sorts
                // newest first and is stored as dateDesc, so an unknown saved value is replaced on
                // the next listing.
                Arrays.sort(fileList, new Comparator<Object>() {   //SORT BY DESCENDING LAST MODIFIED DATE
                    @Override
                    public int compare(Object o1, Object o2) {
                        if (((File)o1).lastModified() > ((File)o2).lastModified()) {
                            return -1;
                        } else if (((File)o1).lastModified() < ((File)o2).lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                nameSortLayout.setBackgroundColor(getThemeColor(requireActivity(), R.attr.colorBackground));
                dateSortLayout.setBackgroundColor(Color.LTGRAY);
                dateSortArrow.setBackgroundResource(R.drawable.ic_arrow_downward_black_24dp);
                prefs.edit().putString("sort", "dateDesc").commit();
            }



            //get all details
            for(int i = 0; i < fileList.length; i++) {

                // Strips the folder prefix from the absolute path, so ".../telletor/a.pdf"
                // becomes "a.pdf". Every later lookup rebuilds the path from storageRoot +
                // saveSubPath + this name.
                String fileName = fileList[i].toString().replace(storageRoot + saveSubPath, "");
                // Both File objects point at the same path; one supplies the timestamp and the
                // other the byte length.
                File fileF = new File(storageRoot + saveSubPath + fileName);
                File fileS = new File(storageRoot + saveSubPath + fileName);

                fileNames.add(fileName.replace(storageRoot + saveSubPath, ""));
                Date lastModDate = new Date(fileF.lastModified());

                // hh together with a gives a 12-hour clock with an AM/PM marker; day and month
                // names follow the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss a");
                fileDates.add(sdf.format(lastModDate));
                // Sizes use SI units, so 1500 bytes is shown as "1.5 kB".
                fileSizes.add(formatFileSize(fileS.length(), true));

            }

            // A new adapter is built on every listing but attached only when at least one file was
            // found. With an empty folder the view keeps whatever adapter it had before.
            fileAdapter = new FileAdapter(requireActivity(), fileNames,fileDates,fileSizes,this);

            if (!fileNames.isEmpty()) {
                recyclerView.setAdapter(fileAdapter);
                fileAdapter.notifyDataSetChanged();

            }

        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnSavedFileListener; any other context makes attaching fail with
        // a RuntimeException.
        if (context instanceof OnSavedFileListener) {
            listener = (OnSavedFileListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Shows the per-file action dialog. Its buttons come from the custom layout rather than from
     * the builder, so the dialog is shown first and each handler closes it through alertDialog
     * when done. fileName and position are captured at tap time and reused by every action.
     */
    void showFileOptionsDialog(String fileName, final int position) {

        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.custom, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(fileName);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Dismissal is skipped while the host activity is finishing.
                if (!requireActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }

        });

        builder.setView(view);
        final AlertDialog alertDialog = builder.show();
        final Button open = view.findViewById(R.id.opendialog);
        final Button share = view.findViewById(R.id.sharedialog);
        final Button delete = view.findViewById(R.id.deletedialog);
        final Button rename = view.findViewById(R.id.renamedialog);
        final Button password = view.findViewById(R.id.passworddialog);


        // Only logs the flag; the dialog is still wired and usable when the fragment is paused or
        // not ready.
        if (!ready || !inForeground) {
            Log.d("mIsInForegroundMode", inForeground + "");
        }
        open.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The file is turned into a Uri by FileUtils and opened with the PDF MIME type.
                // Any exception on the way is treated as no viewer being available, and the user
                // is offered a store page instead.
                File file = new File(storageRoot + saveSubPath + fileName);

                try {
                    Uri path = FileUtils.getShareUri(getContext(), file);
                    FileUtils.openFile(getContext(), path, "application/pdf");
                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle("No Application Found");
                    builder.setMessage("Download one from Android Market?");
                    builder.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            // The market: scheme hands the Uri to an installed app store, which
                            // shows the app named by id.
                            marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                            startActivity(marketIntent);
                        }
                    });
                    builder.setNegativeButton("No, Thanks", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                // Runs whether or not opening succeeded, so the options dialog closes in both
                // cases.
                if (!requireActivity().isFinishing()) {
                    alertDialog.dismiss();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                File file = new File(storageRoot + saveSubPath + fileName);

                // ACTION_SEND with the file's Uri as EXTRA_STREAM; the chooser lets the user pick
                // the receiving app every time.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("application/pdf");
                share.putExtra(Intent.EXTRA_STREAM, FileUtils.getShareUri(getContext(), file));
                startActivity(Intent.createChooser(share, "Share via"));

                if (!requireActivity().isFinishing()) {
                    alertDialog.dismiss();
                }
            }

        });


        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRenameDialog(fileName, position);

                if (!requireActivity().isFinishing()) {
                    alertDialog.dismiss();
                }
            }

        });


        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPasswordDialog(fileName, position);

                if (!requireActivity().isFinishing()) {
                    alertDialog.dismiss();
                }
            }

        });



        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removal is by the position captured when the dialog opened. Each list is
                // bounds-checked on its own so a shorter list can't throw.
                File file = new File(storageRoot + saveSubPath + fileName);
                file.delete();

                if (fileNames.size() > position) {
                    fileNames.remove(position);
                }

                if (fileDates.size() > position) {
                    fileDates.remove(position);
                }

                if (fileSizes.size() > position) {
                    fileSizes.remove(position);
                }

                fileAdapter.notifyDataSetChanged();

                if (!requireActivity().isFinishing()) {
                    alertDialog.dismiss();
                }
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            }
        });
    }



    /**
     * Renames the file on disk and, if that works, updates its entry in fileNames. The new name
     * has forbidden characters stripped and always gets a .pdf extension.
     */
    private void showRenameDialog(final String fileName, final int position) {
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.popup_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setTitle("Rename File");

        final EditText renameField = dialogView.findViewById(R.id.renametext);

        // Expects the name to contain a dot and prefills the text before the last one, e.g.
        // "report.v2.pdf" gives "report.v2"; the cursor is then placed at the end.
        renameField.setText(fileName.substring(0, fileName.lastIndexOf(".")));
        renameField.setSelection(renameField.getText().length());
        builder.setPositiveButton("RENAME", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // Strips \ / : * ? " < > | from the typed name, e.g. "a/b?c" becomes "abc". A name
                // that is empty after stripping takes the "Invalid File Name." branch.
                String newName = renameField.getText().toString().replaceAll("[\\\\/:*?\"<>|]", "");
                if (!newName.equals("")) {

                    File inFile = new File(storageRoot + saveSubPath + fileName);
                    // ".pdf" is always appended, so typing "x.pdf" yields "x.pdf.pdf".
                    File outFile = new File(storageRoot + saveSubPath + newName + ".pdf");

                    // An existing target is never overwritten; the user gets a toast and nothing
                    // changes.
                    if (outFile.exists()) {
                        try {
                            Toast.makeText(requireActivity(), "File already exists.", Toast.LENGTH_LONG).show();
                        } catch (Exception ignored) {
                        }
                    } else if (!inFile.renameTo(outFile)) {
                        Toast.makeText(requireActivity(), "Couldn't rename file!", Toast.LENGTH_LONG).show();
                    } else {
                        if (!requireActivity().isFinishing()) {
                            dialog.dismiss();
                        }
                        // Only the name at position is updated; the date and size entries at that
                        // index are left as they are.
                        fileNames.set(position, newName + ".pdf");
                        fileAdapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(position);
                        Toast.makeText(requireActivity(), "File renamed successfully!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    recyclerView.scrollToPosition(position);
                    Toast.makeText(requireActivity(), "Invalid File Name.", Toast.LENGTH_LONG).show();
                }

                ((MainActivity) requireActivity()).hideKeyboard(requireActivity());
                ((MainActivity) requireActivity()).hideKeyboard(requireActivity(), dialogView);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                if (!requireActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogView);
        builder.show();
    }

    /**
     * Writes a password-protected copy of the file next to the original and relists the folder so
     * the copy appears. The old-password field unlocks the source, and the new password, which
     * must not be empty, protects the copy.
     */
    private void showPasswordDialog(final String fileName, final int position) {
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_view_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setTitle("Set Password");
        final EditText oldPassword = dialogView.findViewById(R.id.oldpassword);
        final EditText newPassword = dialogView.findViewById(R.id.newpassword);

        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // Like the rename dialog, this expects a dot in the name and keeps the text before
                // the last one.
                String fName = fileName.substring(0, fileName.lastIndexOf("."));

                String oldPass = oldPassword.getText().toString();
                String newPass = newPassword.getText().toString();
                if (!newPass.equals("")) {
                    File inFile = new File(storageRoot + saveSubPath + fileName);
                    // The copy is named <base>_protected_<current millis>.pdf, so repeated runs
                    // create distinct files and never overwrite the original.
                    File outFile = new File(storageRoot + saveSubPath + fName + "_protected_" + System.currentTimeMillis() + ".pdf");

                    try {
                        // An empty old-password field passes an empty array. getBytes uses the
                        // platform default charset for both passwords.
                        protectPdf(inFile.getAbsolutePath(), outFile.getAbsolutePath(), newPass.getBytes(), oldPass.getBytes());
                        Toast.makeText(requireActivity(), "Password Set successfully!", Toast.LENGTH_SHORT).show();
                        // Relisting uses the saved mode, so the new file takes its place in the
                        // current order.
                        sortFiles(prefs.getString("sort", "dateDesc"));

                        // Scrolls to the old index, which may now hold a different file after the
                        // relist.
                        recyclerView.scrollToPosition(position);
                    } catch (IOException ioe) {
                        Toast.makeText(requireActivity(), "Unable to protect!", Toast.LENGTH_SHORT).show();
                        ioe.printStackTrace();
                    } catch (DocumentException ex) {
                        Toast.makeText(requireActivity(), "Unable to protect!", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }

                } else {
                    Toast.makeText(requireActivity(), "Operation failed", Toast.LENGTH_LONG).show();
                }
                ((MainActivity) requireActivity()).hideKeyboard(requireActivity());
                ((MainActivity) requireActivity()).hideKeyboard(requireActivity(), dialogView);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                if (!requireActivity().isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        builder.setView(dialogView);
        builder.show();
    }


    /**
     * Copies source to destination with AES-128 encryption and printing as the only permission.
     * userPassword is given as both the user and the owner password of the new file, while
     * ownerPassword only unlocks the source. The stamper is closed before the reader, because
     * closing the stamper writes the output from the reader's content.
     */
    public void protectPdf(String source, String destination, byte[] userPassword, byte[] ownerPassword) throws DocumentException, IOException {
        // permission flags passed to the stamper
        int permission = PdfWriter.ALLOW_PRINTING;

        PdfReader reader = new PdfReader(source, ownerPassword);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(
                destination));
        stamper.setEncryption(userPassword, userPassword, permission,
                PdfWriter.ENCRYPTION_AES_128);
        stamper.close();
        reader.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the download_filter menu items. Selections go straight to the default handler
        // below, which handles nothing itself.
        inflater.inflate(R.menu.download_filter, menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is read when the options dialog is built.
        inForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        inForeground = false;
    }


    /**
     * Declares no methods, so it serves only as a type the host must implement.
     */
    public interface OnSavedFileListener {
    }

}
