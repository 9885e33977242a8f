/*
 * Loads an image file as a Bitmap that fits a given box. A bounds-only pass reads its size, a
 * power-of-two sample size shrinks the decode, and a final aspect-preserving scale trims any
 * remaining excess.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

public class BitmapDecoder {

    /**
     * Decodes file down-sampled by a power of two so that it fits within maxWidth by maxHeight,
     * then scales it down, keeping its aspect ratio, if it is still larger.
     */
    public static Bitmap decode(File file, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode " + file);
        }

        int inSampleSize = 1;
        // Doubles while both halved sides still reach the bounds. For example, 4000x3000 into
        // 1000x1000 stops at 2, decoding about 2000x1500.
        while (options.outWidth / (inSampleSize * 2) >= maxWidth
                && options.outHeight / (inSampleSize * 2) >= maxHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + file);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        // The smaller ratio fits both sides: 2000x1500 gives min(0.5, 0.667) = 0.5, so 1000x750.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        // Recycling only a distinct source keeps the returned bitmap usable when no new one was
        // made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
