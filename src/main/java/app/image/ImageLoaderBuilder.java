/*
 * Holds image decode settings, starting from 612 by 816 pixel bounds, JPEG and quality 80, with
 * chained setters that each return the same builder. decode passes the current width and height
 * bounds to BitmapDecoder for the given file.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

public class ImageLoaderBuilder {
    private String cacheDir;
    private int maxWidth = 612;
    private int maxHeight = 816;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 80;

    public ImageLoaderBuilder(Context context) {
        // Builds a path to an "images" subfolder of the app cache directory; nothing here creates
        // that folder.
        cacheDir = context.getCacheDir().getPath() + File.separator + "images";
    }

    public ImageLoaderBuilder setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageLoaderBuilder setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageLoaderBuilder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Bitmap decode(File file) throws IOException {
        return BitmapDecoder.decode(file, maxWidth, maxHeight);
    }
}
