package com.TelleTor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

/**
 * Draws the images of a note card's html. Notes keep their images inline as data URIs, e.g.
 * "data:image/png;base64,iVBOR...", so nothing is fetched. Each image is scaled to the width of
 * the TextView, keeping its aspect ratio. Anything that can't be decoded gets an empty drawable,
 * so the card shows nothing for it.
 */
public class HtmlImageGetter implements Html.ImageGetter {
    private TextView textView;
    private Context context;

    public HtmlImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        Bitmap bitmap = decodeDataUri(source);
        if (bitmap == null) {
            Drawable empty = new ColorDrawable(Color.TRANSPARENT);
            empty.setBounds(0, 0, 0, 0);
            return empty;
        }

        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0) {
            // Before layout the view has no width yet. Cards sit in a two-column grid inside the
            // list's 4dp padding, so a column is half of the screen less 4dp; the text is narrower
            // by its own paddings and those of the card's views around it (12dp, then 4dp).
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = (metrics.widthPixels - 2 * (int) (4 * metrics.density + 0.5f)) / 2;
            for (View view = textView; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                width -= view.getPaddingLeft() + view.getPaddingRight();
            }
        }
        // e.g. a 400x300 image in a 200px wide view is drawn 200x150.
        int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());

        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * Returns the bitmap of a "data:image/...;base64,..." source, or null for any other source or
     * for data that doesn't decode to an image.
     */
    private Bitmap decodeDataUri(String source) {
        if (source == null || !source.startsWith("data:image/")) {
            return null;
        }
        int comma = source.indexOf(',');
        if (comma < 0 || !source.substring(0, comma).endsWith(";base64")) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(source.substring(comma + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null || bitmap.getWidth() == 0) {
                return null;
            }
            return bitmap;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
