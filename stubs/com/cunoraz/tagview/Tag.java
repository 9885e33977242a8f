/*
 * Stand-in for the com.cunoraz.tagview library (tag rows on note cards), which is not served.
 * Only what the app uses: a tag with its text and the looks NoteAdapter sets.
 */
package com.cunoraz.tagview;

public class Tag {
    public String text;
    public int tagTextColor;
    /** In sp. */
    public float tagTextSize;
    public int layoutColor;
    /** Deletable tags show a trailing "×" after the text. */
    public boolean isDeletable;
    /** Corner radius of the tag background, in dp. */
    public float radius;

    public Tag(String text) {
        this.text = text;
    }
}
