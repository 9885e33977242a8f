/*
 * Lets other apps reach a file: it turns a File into a Uri they can read, looks up a Uri's MIME
 * type and launches a viewer. getShareUri returns a FileProvider content Uri above KitKat and a
 * plain file Uri on KitKat and below. openFile grants read access on that Uri and shows a toast
 * when no app can open it.
 */
package com.TelleTor.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.TelleTor.R;

import java.io.File;

public class FileUtils {
    /**
     * Set once at class load from the SDK level; being public and non-final, callers can still
     * change it.
     */
    public static boolean useFileProvider = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;

    public static Uri getShareUri(Context context, File file) {
        if (useFileProvider) {
            // The authority comes from the scan_file_authority string and must match a
            // FileProvider the app declares.
            return FileProvider.getUriForFile(context, context.getString(R.string.scan_file_authority), file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static String getMimeType(Context context, Uri uri) {
        ContentResolver cR = context.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The type comes only from the content resolver and may be null when the resolver cannot
        // tell it.
        return cR.getType(uri);
    }

    public static void openFile(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Lets the receiving app read a content Uri without holding a permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show();
        }
    }
}
