/*
 * Extends an RTextEditorView whose page runs Summernote through jQuery, sending every command to
 * it as a JavaScript string through exec. HTML goes in through setHtml or pasteHtml and comes out
 * through getText. Checkbox support needs loadCheckboxAssets before createCheckboxes, and undo
 * attaches the checkbox listeners again afterwards. Changes to the whole-document font are
 * reported to an optional FontStyleListener.
 */
package com.TelleTor.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;

public class EditorExtend extends com.jkcarino.rtexteditorview.RTextEditorView {


    /**
     * Optional; setFontAllStyle skips the callback when this is null.
     */
    private FontStyleListener fontStyleListener;
    public void setFocusListener(FontStyleListener fontStyleListener) {
        this.fontStyleListener = fontStyleListener;
    }

    public EditorExtend(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void pasteHtml(String htmlString) {

        try {
            // Round-trips the text through the platform charset and UTF-8; with a UTF-8 default,
            // as on Android, the text is unchanged.
            htmlString = new String(htmlString.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Backslashes are escaped first so the escapes added after them are not doubled. Quotes
        // and line breaks are then escaped so the HTML fits in one double-quoted JS literal, e.g.
        // a"b becomes a\"b.
        exec("javascript:var pastetext = \""
                + htmlString.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\";" +
                "$('#summernote').summernote('pasteHTML', pastetext);");
    }

    @Override
    public void setHtml(String htmlString) {
        try {
            htmlString = new String(htmlString.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        super.setHtml(htmlString);
    }

    /**
     * Returns the editor's HTML markup, not plain text.
     */
    public String getText() {
        return getHtml();
    }

    /**
     * The script and stylesheet are appended to the page head, so the browser loads them after
     * this returns; createCheckbox exists only once the script has loaded.
     */
    public void loadCheckboxAssets() {
        exec("javascript:" + "var script = document.createElement('script');" + "script.type='text/javascript';" + "script.src='file:///android_asset/summernote-ext-checkbox.js';" + "document.getElementsByTagName('head')[0].appendChild(script);");
        exec("javascript:" + "var css = document.createElement('link');" + "css.setAttribute('href', 'file:///android_asset/summernote-ext-checkbox.css');" + "css.setAttribute('rel', 'stylesheet');" + "document.getElementsByTagName('head')[0].appendChild(css);");
        exec("javascript:" + "$('.note-editable').css('font-size','18px');");
    }

    public void createCheckboxes() {
        // createCheckbox comes from the checkbox script added by loadCheckboxAssets; the listeners
        // are attached after it so the new boxes also get them.
        exec("javascript:" + "createCheckbox();");

        exec("javascript:" + "addCheckboxListeners();" );
    }

    public void addCheckboxListeners2() {
        exec("javascript:" + "addCheckboxListeners();" );
    }

    @Override
    public void undo() {
        super.undo();
        // Undo restores earlier HTML, which needs its checkbox listeners attached again.
        exec("javascript:" + "addCheckboxListeners();" );
    }

    public void setFontStyle(String style) {
        // style goes into a double-quoted JS string without escaping, so it must not contain
        // quotes or backslashes.
        exec("var def = \"" + style  +
                "\";" +
                "$('#summernote').summernote('fontName', def);");
    }

    @Override
    public void setFontAllStyle(String style) {
        super.setFontAllStyle(style);
        if(fontStyleListener != null) {
            fontStyleListener.onFontStyleChanged(style);
        }
    }

    @Override
    public void onFocusChanged(String data) {
        super.onFocusChanged(data);

    }

}
