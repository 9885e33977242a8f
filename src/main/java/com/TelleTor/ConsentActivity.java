/*
 * Acts as the entry screen for launches and for shares from other apps: it shows a splash layout,
 * stores what was shared, and settles ad consent before opening MainActivity. Shared text is saved
 * under share_url in the p preferences. Shared images are decoded off the main thread by one of
 * two AsyncTask subclasses and turned into inline base64 img tags. saveShareHtml then places those
 * tags in front of the stored text. Once a share is handled, checkConsent either opens
 * MainActivity at once, when the adConsent flag is set, or asks the consent SDK for a status and
 * may show its form first.
 */
package com.TelleTor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.image.ImageLoaderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ConsentActivity extends AppCompatActivity {

    ProgressBar progressBar;
    /**
     * Assigned only in checkConsent. The consent callbacks below read it, which works because
     * requestConsentUpdate and loadConsentForm are reached only after checkConsent has run.
     */
    SharedPreferences consentPrefs;
    /**
     * Built in loadConsentForm and shown from its own loaded callback. It stays null until then.
     */
    private ConsentForm consentForm;
    /**
     * Opened in onCreate before any share handler runs. It holds the share_url entry that the
     * handlers write and that saveShareHtml extends.
     */
    SharedPreferences sharePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        progressBar = findViewById(R.id.progressSplash);
        sharePrefs = getSharedPreferences("p", Context.MODE_PRIVATE);

        // ACTION_SEND with an image type goes to the single-image task; any other ACTION_SEND,
        // including one with no type, is treated as text. ACTION_SEND_MULTIPLE with images goes to
        // the batch task, but with any other type it stores no text and goes straight to the
        // consent check. SENDTO and the AUTO_SEND action are treated as text. Every other action,
        // including a plain launch, only checks consent.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        try {
            if (Intent.ACTION_SEND.equals(action)) {
                if (type != null && type.startsWith("image/")) {
                    handleImageShare(intent);
                } else {
                    handleTextShare(intent);
                }
            } else
            if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                if (type != null && type.startsWith("image/")) {
                    handleMultiImageShare(intent);
                } else {
                    checkConsent();
                }
            }
            else if (Intent.ACTION_SENDTO.equals(action)){
                handleTextShare(intent);
            }
            else if ("com.google.android.gm.action.AUTO_SEND".equals(action)){
                handleTextShare(intent);
            }
            else
                checkConsent();
        }catch (Exception e)
        {
        }
    }


    /**
     * Once ConsentFlag is true in adConsent, later launches go straight to MainActivity without
     * contacting the consent SDK.
     */
    private void checkConsent() {
        consentPrefs = getSharedPreferences("adConsent", MODE_PRIVATE);
        boolean isConsentGiven = consentPrefs.getBoolean("ConsentFlag", false);

        if (!isConsentGiven) {
            requestConsentUpdate();
        } else {
            startMainActivity();
        }
    }

    /**
     * Asks the consent SDK for the current status under the one publisher id from resources.
     * PERSONALIZED and NON_PERSONALIZED are stored as given and set the flag. UNKNOWN shows the
     * form only when the request looks like it comes from the EEA or from an unknown place;
     * otherwise it is stored as personalized.
     */
    private void requestConsentUpdate() {
        String[] publisherIds = {getString(R.string.publisher_id)};
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        consentPrefs.edit().putBoolean("ConsentFlag", true).apply();
                        setPersonalizedConsent();
                        startMainActivity();
                        break;
                    case NON_PERSONALIZED:
                        consentPrefs.edit().putBoolean("ConsentFlag", true).apply();
                        setNonPersonalizedConsent();
                        startMainActivity();
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            loadConsentForm();
                        } else {
                            consentPrefs.edit().putBoolean("ConsentFlag", true).apply();
                            setPersonalizedConsent();
                            startMainActivity();
                        }
                        break;
                    // Any other status sets personalized consent but leaves ConsentFlag unset, so
                    // the next launch asks the SDK again.
                    default:
                        setPersonalizedConsent();
                        startMainActivity();
                        break;

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                setPersonalizedConsent();
                startMainActivity();
            }
        });
    }

    /**
     * NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, and finish removes
     * this screen, so Back from MainActivity does not return here.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the SDK consent form with both the personalized and the non-personalized choice and
     * starts loading it. Nothing is shown until onConsentFormLoaded fires.
     */
    private void loadConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/privacy_policy_notes.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form loads asynchronously, so the activity may already be finishing
                        // by then. In that case this callback starts neither the form nor
                        // MainActivity.
                        if (!isFinishing()) {
                            if (!showLoadedConsentForm()) {
                                setPersonalizedConsent();
                                startMainActivity();
                            }
                        }
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Closing the form always marks consent as settled, whatever the user
                        // chose.
                        consentPrefs.edit().putBoolean("ConsentFlag", true).apply();

                        // If the user picks the ad-free option, no consent status is written.
                        // Otherwise UNKNOWN is treated like NON_PERSONALIZED.
                        if (!userPrefersAdFree) {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    setPersonalizedConsent();
                                    break;
                                case NON_PERSONALIZED:
                                    setNonPersonalizedConsent();
                                    break;
                                case UNKNOWN:
                                    setNonPersonalizedConsent();
                                    break;
                            }
                        }

                        startMainActivity();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        setPersonalizedConsent();
                        startMainActivity();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    private void setPersonalizedConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    private void setNonPersonalizedConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }

    /**
     * Returns false only when the form was never built, which lets the caller fall back to
     * personalized consent.
     */
    private boolean showLoadedConsentForm() {
        if (consentForm == null) {
            return false;
        }
        consentForm.show();
        return true;
    }
    /**
     * Kept so onDestroy can cancel a conversion that is still running. A cancelled AsyncTask does
     * not run onPostExecute, so that task saves no share HTML and does not call checkConsent.
     */
    private ConsentActivity.ImageToHtmlTask imageTask;
    private ImagesToHtmlTask imagesTask;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageTask != null) {
            imageTask.cancel(true);
        }
        if (imagesTask != null) {
            imagesTask.cancel(true);
        }
    }

    private void handleTextShare(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        // commit writes synchronously, so the text is in place before the next step runs. A
        // missing EXTRA_TEXT puts null, which SharedPreferences treats as removing share_url.
        sharePrefs.edit().putString("share_url", sharedText).commit();
        checkConsent();
    }

    /**
     * Stores the accompanying text first, because saveShareHtml later appends that stored text
     * after the image HTML. With no EXTRA_STREAM URI this falls back to the plain consent check.
     */
    private void handleImageShare(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        sharePrefs.edit().putString("share_url", sharedText).commit();
        Uri intentImage = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (intentImage != null) {
            imageTask = new ConsentActivity.ImageToHtmlTask();
            imageTask.execute(intentImage);
        } else {
            checkConsent();
        }
    }

    private void handleMultiImageShare(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        sharePrefs.edit().putString("share_url", sharedText).commit();

        ArrayList<Uri> intentImages = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // An empty or missing stream list starts no conversion task and goes on to the consent check.
        if (intentImages != null && intentImages.size() > 0) {
            imagesTask = new ImagesToHtmlTask();
            imagesTask.execute(intentImages);

        } else {
            checkConsent();
        }
    }

    /**
     * Converts every shared URI into an img tag in the background, then hands the combined HTML to
     * saveShareHtml on the main thread.
     */
    private class ImagesToHtmlTask extends AsyncTask<ArrayList<Uri>, Void, String> {
        @Override
        protected String doInBackground(ArrayList<Uri>... intentImages) {
            return convertImagesToHtml(intentImages);
        }

        @Override
        protected void onPostExecute(String htmlImages) {
            deliverHtml(htmlImages);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Starts from a style block and puts each converted image in front of it, so the order is
         * reversed and the style ends up last. For URIs A then B the result is B's tag, then A's
         * tag, then the style. An image whose decoding or conversion throws is skipped and the
         * loop goes on. The outer loop runs once, because execute is given a single list.
         */
        protected String convertImagesToHtml(ArrayList<Uri>... intentImages) {
            String changedContent = "<style>.note-popover.popover.in.note-image-popover.bottom {position: fixed !important;top: 0px !important;}</style>";
            for (ArrayList<Uri> uris : intentImages) {
                for (Uri uri : uris) {
                    Bitmap bitmap = null;
                    try {
                        // API 29 and later decode through ImageDecoder; older versions use
                        // MediaStore. An IOException from either one leaves bitmap null.
                        if (Build.VERSION.SDK_INT >= 29) {
                            ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), uri);
                            try {
                                bitmap = ImageDecoder.decodeBitmap(source);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception ee) {
                        try {
                            ee.printStackTrace();

                        } catch (Exception e) {
                            continue;
                        }
                    }

                    // Every image reuses the same temp.jpg in the app's files dir and overwrites
                    // the one before it. The single-image task writes to the same path.
                    try {
                        // Write a compressed copy to a temp file, then decode it back down-sampled
                        File itemFile = new File(getFilesDir() + "/temp.jpg");
                        try {
                            FileOutputStream out = new FileOutputStream(itemFile);
                            // JPEG at quality 50. The file exists only so that ImageLoaderBuilder
                            // can decode it again.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ImageLoaderBuilder builder = new ImageLoaderBuilder(ConsentActivity.this);
                        Bitmap sampledBitmap = builder.decode(itemFile);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < 29) {
                            InputStream input = getContentResolver().openInputStream(uri);
                            // EXIF is read from the original stream because the temp JPEG written
                            // by Bitmap.compress carries no EXIF tags. ExifInterface(InputStream)
                            // needs API 24; ImageDecoder (API 29 on) has already turned the image.
                            try {
                                sampledBitmap = applyExifRotation(sampledBitmap, input);
                            } finally {
                                input.close();
                            }
                        }

                        // A null sampled bitmap drops only that image. The batch result still
                        // keeps the style block.
                        if (sampledBitmap != null) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                            // Base64.DEFAULT breaks its output into lines. The newlines are
                            // stripped below so the data URI stays one unbroken attribute value.
                            String imgString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                            imgString = "<img src=\"data:image/png;base64," + imgString.replaceAll("\n", "") + "\" style=\"max-width:100%\"><br/><br/>";

                            // Both bitmaps are recycled only after their bytes are in the string.
                            // When rotation ran, rotateBitmap had already recycled the earlier
                            // sampled bitmap, and sampledBitmap now holds the rotated copy.
                            bitmap.recycle();
                            sampledBitmap.recycle();

                            changedContent = imgString + changedContent;

                        }
                    } catch (Exception e) {
                    }
                }
            }
            return changedContent;
        }

        /**
         * Runs on the main thread from onPostExecute, so saveShareHtml and the consent flow it
         * starts run there as well.
         */
        protected void deliverHtml(String imgHtml) {
            saveShareHtml(imgHtml);
            super.onPostExecute(imgHtml);
        }

        /**
         * Reads the orientation tag from the stream. Only plain 90, 180 and 270 degree rotations
         * are handled, so normal, mirrored, transposed or missing tags return the bitmap
         * unchanged. The version check repeats the caller's guard for ExifInterface(InputStream).
         */
        private Bitmap applyExifRotation(Bitmap bitmap, InputStream input) throws IOException {
            Bitmap rotatedBitmap = bitmap;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ExifInterface ei = new ExifInterface(input);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotatedBitmap = rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotatedBitmap = rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotatedBitmap = rotateBitmap(bitmap, 270);
                        break;
                }
            }
            return rotatedBitmap;
        }

        /**
         * Builds a filtered, rotated copy and recycles the input, so callers must use only the
         * returned bitmap. A 400x300 bitmap rotated by 90 comes back as 300x400.
         */
        private Bitmap rotateBitmap(Bitmap bitmap, int angle) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return rotatedBitmap;
        }
    }

    /**
     * Single-URI counterpart of ImagesToHtmlTask. Unlike the batch task, any failure here yields
     * an empty string instead of a result with only the style block.
     */
    private class ImageToHtmlTask extends AsyncTask<Uri, Void, String> {
        @Override
        protected String doInBackground(Uri... uris) {
            return convertImageToHtml(uris);
        }

        @Override
        protected void onPostExecute(String htmlImages) {
            deliverHtml(htmlImages);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Uses only the first URI. The image tag is appended after the style block, the reverse of
         * the batch task's layout.
         */
        protected String convertImageToHtml(Uri... uris) {
            Uri uri = uris[0];
            Bitmap bitmap = null;
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    ImageDecoder.Source source = ImageDecoder.createSource(getApplicationContext().getContentResolver(), uri);
                    try {
                        bitmap = ImageDecoder.decodeBitmap(source);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ee) {
                try {
                    ee.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
            // Same style block as the batch task. Here it stays at the front of the result.
            String changedContent = "<style>.note-popover.popover.in.note-image-popover.bottom {position: fixed !important;top: 0px !important;}</style>";
            try {
                // Write a compressed copy to a temp file, then decode it back down-sampled
                File itemFile = new File(getFilesDir() + "/temp.jpg");
                try {
                    FileOutputStream out = new FileOutputStream(itemFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageLoaderBuilder builder = new ImageLoaderBuilder(ConsentActivity.this);
                Bitmap sampledBitmap = builder.decode(itemFile);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < 29) {
                    InputStream input = getContentResolver().openInputStream(uri);
                    // EXIF is read from the original stream because the temp JPEG written by
                    // Bitmap.compress carries no EXIF tags. ExifInterface(InputStream) needs API
                    // 24; ImageDecoder (API 29 on) has already turned the image.
                    try {
                        sampledBitmap = applyExifRotation(sampledBitmap, input);
                    } finally {
                        input.close();
                    }
                }

                if (sampledBitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    String imgString = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                    imgString = "<img src=\"data:image/png;base64," + imgString.replaceAll("\n", "") + "\" style=\"max-width:100%\"><br/><br/>";
                    changedContent += imgString;
                    bitmap.recycle();
                    sampledBitmap.recycle();

                } else {
                    // With no sampled bitmap the result is empty, so saveShareHtml stores only the
                    // shared text.
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return changedContent;
        }

        /**
         * Same hand-off as in the batch task: it runs on the main thread and continues into
         * saveShareHtml.
         */
        protected void deliverHtml(String imgHtml) {
            saveShareHtml(imgHtml);
            super.onPostExecute(imgHtml);
        }

        /**
         * Same orientation handling as the batch task's helper. Bitmaps without a plain rotation
         * tag pass through unchanged.
         */
        private Bitmap applyExifRotation(Bitmap bitmap, InputStream input) throws IOException {
            Bitmap rotatedBitmap = bitmap;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ExifInterface ei = new ExifInterface(input);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotatedBitmap = rotateBitmap(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotatedBitmap = rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotatedBitmap = rotateBitmap(bitmap, 270);
                        break;
                }
            }
            return rotatedBitmap;
        }

        /**
         * Recycles its input just like the batch version, so only the returned bitmap may be used
         * afterwards.
         */
        private Bitmap rotateBitmap(Bitmap bitmap, int angle) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return rotatedBitmap;
        }
    }

    /**
     * Puts the image HTML in front of whatever text is stored under share_url, saves the result
     * back, then goes on to the consent check. For image HTML H and stored text T the saved value
     * is H followed by T. With no stored text it is just H, and with an empty H only T remains.
     * commit makes the combined value durable before checkConsent may start MainActivity.
     */
    private void saveShareHtml(String htmlImages) {
        String content = htmlImages;
        content += sharePrefs.getString("share_url", "");
        sharePrefs.edit().putString("share_url", content).commit();
        checkConsent();
    }
}
