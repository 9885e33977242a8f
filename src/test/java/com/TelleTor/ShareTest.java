/*
 * Sends share intents into the app through Sharing.share and checks that each one opens
 * NoteDetailsFragment with the shared text or images as the editor's HTML. It also checks that the
 * saved note keeps that content. photo builds two-coloured JPEGs with a chosen EXIF orientation,
 * so rotation and order can be read from pixel colours. near compares colours loosely enough to
 * absorb JPEG loss, and Sharing.images turns the editor HTML back into bitmaps for these checks.
 */
package com.TelleTor;

import static com.TelleTor.testsupport.NoteEditing.back;
import static com.TelleTor.testsupport.NoteEditing.card;
import static com.TelleTor.testsupport.NoteEditing.editor;
import static com.TelleTor.testsupport.NoteEditing.settle;
import static com.TelleTor.testsupport.NoteEditing.shown;
import static com.TelleTor.testsupport.Sharing.images;
import static com.TelleTor.testsupport.Sharing.share;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.TelleTor.fragments.NoteDetailsFragment;
import com.TelleTor.model.Note;
import com.TelleTor.testsupport.AppLaunch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Text and images shared into the app open a new note holding them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @BeforeClass
    public static void needStore() {
        AppLaunch.assumeStore();
    }

    /** A JPEG of the given size, its left half `left` and its right half `right`, with an EXIF orientation. */
    private static Uri photo(String name, int width, int height, int left, int right, int orientation) throws Exception {
        // The whole bitmap is first filled with the right colour, then clipRect limits the second
        // fill to the left half, width / 2 columns wide.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The tag is added to the finished file, so the stored pixels stay unrotated and only the
        // tag asks for the turn.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    /**
     * Red, green and blue must each differ by less than 40, and alpha is ignored; for example
     * (230, 10, 20) is near pure red (255, 0, 0).
     */
    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    @Test
    public void sharedTextOpensANoteHoldingIt() throws Exception {
        MainActivity main = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Call Ann"));
        settle();
        assertTrue(shown(main) instanceof NoteDetailsFragment);
        assertEquals("Call Ann", editor(main).getHtml());
        back(main);
        // Going back saves the note, and its stored description is the shared text unchanged.
        assertEquals("Call Ann", ((MainApp) main.getApplication()).getBoxStore().boxFor(Note.class).getAll().get(0).getDescription());

        // a mail link and the mail app's AUTO_SEND take the same way in
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:ann@example.com")).putExtra(Intent.EXTRA_TEXT, "Mail text");
        // Each share call yields a MainActivity whose editor holds the new text.
        assertEquals("Mail text", editor(share(mail)).getHtml());
        Intent auto = new Intent("com.google.android.gm.action.AUTO_SEND").setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Auto");
        assertEquals("Auto", editor(share(auto)).getHtml());
    }

    @Test
    public void sharedRotatedImageArrivesTurnedWithinBounds() throws Exception {
        // An image of 1224 by 918 tagged for a 90-degree turn becomes 918 by 1224 upright, and
        // scaling by 2/3 gives 612 by 816.
        Uri photo = photo("turned.jpg", 1224, 918, Color.RED, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90);
        MainActivity main = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo));
        settle();

        assertTrue(shown(main) instanceof NoteDetailsFragment);
        List<Bitmap> shown = images(editor(main).getHtml());
        assertEquals(1, shown.size());
        Bitmap image = shown.get(0);
        // a quarter turn clockwise stands it up, its left half on top, then it fits 612 by 816
        assertEquals(612, image.getWidth());
        assertEquals(816, image.getHeight());
        // After the clockwise quarter turn the red half is on top: y 200 lies above the middle row
        // 408 and y 600 lies below it.
        assertTrue(near(image.getPixel(306, 200), Color.RED));
        assertTrue(near(image.getPixel(306, 600), Color.BLUE));

        // back on the list, its card shows the image whole: as wide as the card's text, its aspect kept, nothing cut
        back(main);
        TextView desc = card(main, 0).findViewById(R.id.textViewNoteDescription);
        ImageSpan[] spans = ((Spanned) desc.getText()).getSpans(0, desc.getText().length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(desc.getWidth(), spans[0].getDrawable().getBounds().width());
        // The height follows the width at the image's 612:816 ratio, rounded; for example, a text
        // width of 300 gives 400.
        assertEquals(Math.round(816f * desc.getWidth() / 612), spans[0].getDrawable().getBounds().height());
        // No ellipsis on the first line means the image is not cut short.
        assertEquals(0, desc.getLayout().getEllipsisCount(0));
    }

    @Test
    public void twoSharedImagesArriveLastFirst() throws Exception {
        // Builds a red 400 by 300 image and a green 300 by 400 image, both in normal orientation,
        // so neither is turned.
        ArrayList<Uri> photos = new ArrayList<>(Arrays.asList(
                photo("a.jpg", 400, 300, Color.RED, Color.RED, ExifInterface.ORIENTATION_NORMAL),
                photo("b.jpg", 300, 400, Color.GREEN, Color.GREEN, ExifInterface.ORIENTATION_NORMAL)));
        MainActivity main = share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, photos));
        settle();

        String html = editor(main).getHtml();
        List<Bitmap> shown = images(html);
        assertEquals(2, shown.size());
        // each image is put before the ones already done, the style block last
        assertTrue(near(shown.get(0).getPixel(10, 10), Color.GREEN));
        // The green image keeps its width of 300.
        assertEquals(300, shown.get(0).getWidth());
        assertTrue(near(shown.get(1).getPixel(10, 10), Color.RED));
        assertTrue(html.endsWith("</style>"));
    }
}
