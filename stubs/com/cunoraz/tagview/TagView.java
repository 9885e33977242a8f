/*
 * Stand-in for the com.cunoraz.tagview library (tag rows on note cards), which is not served.
 * A horizontal row with one TextView per tag, showing the tag's text in its colours, size and
 * rounded background.
 */
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each tag as a one-line TextView in a single horizontal, vertically centred row that never
 * wraps, on a rounded background of the tag's colour, with 8 by 3 dp padding and a 5 dp gap after
 * it.
 */
public class TagView extends LinearLayout {
    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Appends the tags after the ones already shown. */
    public void addTags(List<Tag> newTags) {
        for (Tag tag : newTags) {
            addView(createTagView(tag));
        }
    }

    public void removeAll() {
        removeAllViews();
    }

    private TextView createTagView(Tag tag) {
        TextView textView = new TextView(getContext());
        textView.setText(tag.isDeletable ? tag.text + "  \u00D7" : tag.text);
        textView.setTextColor(tag.tagTextColor);
        if (tag.tagTextSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
        }
        textView.setSingleLine(true);

        GradientDrawable background = new GradientDrawable();
        background.setColor(tag.layoutColor);
        background.setCornerRadius(dp(tag.radius));
        textView.setBackground(background);

        int padH = Math.round(dp(8));
        int padV = Math.round(dp(3));
        textView.setPadding(padH, padV, padH, padV);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, Math.round(dp(5)), 0);
        textView.setLayoutParams(params);
        return textView;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
