/*
 * Stand-in for RTextEditorView of the com.jkcarino.rtexteditorview library, which is not served:
 * a WebView that loads the editor page from the app's assets, runs editor commands in it as
 * JavaScript and gets the page's HTML and state back through a @JavascriptInterface object.
 * The HTML last set is kept on the Java side until the page reports another, so it reads back
 * unchanged where no page runs (Robolectric's WebView runs no JavaScript). The page
 * (assets/editor/editor.html) runs summernote and jQuery, which the build takes from npm.
 * Only the members the app uses are here.
 */
package com.jkcarino.rtexteditorview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RTextEditorView extends WebView {

    /**
     * The editor page, from the app's assets. It holds a summernote editor on the element
     * #summernote and reports back through the object named BRIDGE_NAME:
     * onTextChanged(html) whenever the editor's HTML changes (also after 'code' is set),
     * setFontAllStyle(fontName) when the font at the cursor changes, onFocusChanged(data) when
     * the editor gains or loses focus.
     */
    public static final String EDITOR_PAGE = "file:///android_asset/editor/editor.html";
    public static final String BRIDGE_NAME = "RTextEditor";

    private static final String JS_SCHEME = "javascript:";
    /** Puts the cursor back where it was before a menu or dialog took the focus. */
    private static final String RESTORE_RANGE = "$('#summernote').summernote('restoreRange');";

    private volatile String html = "";
    private boolean pageLoaded = false;
    /** Scripts run before the page finished loading; they run once it has. */
    private final List<String> pendingScripts = new ArrayList<>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RTextEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the page is transparent, so the note's background colour behind this view shows
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new EditorBridge(), BRIDGE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
                for (String script : pendingScripts) {
                    evaluateJavascript(script, null);
                }
                pendingScripts.clear();
            }
        });
        loadUrl(EDITOR_PAGE);
    }

    /**
     * Runs a script in the editor page; a leading "javascript:" is accepted and dropped.
     * Must be called on the UI thread.
     */
    public void exec(String script) {
        if (script.startsWith(JS_SCHEME)) {
            script = script.substring(JS_SCHEME.length());
        }
        if (pageLoaded) {
            evaluateJavascript(script, null);
        } else {
            pendingScripts.add(script);
        }
    }

    public void setHtml(String html) {
        this.html = html;
        exec("$('#summernote').summernote('code', " + JSONObject.quote(html) + ");");
    }

    /** The editor's HTML as last reported by the page (or last set). */
    public String getHtml() {
        return html;
    }

    /** Text colour of the selection (or of what is typed next), as #RRGGBB from an ARGB int. */
    public void setTextColor(int color) {
        exec(RESTORE_RANGE + "$('#summernote').summernote('foreColor', " + JSONObject.quote(hexColor(color)) + ");");
    }

    /** Highlight (background) colour of the selection, as #RRGGBB from an ARGB int. */
    public void setTextBackgroundColor(int color) {
        exec(RESTORE_RANGE + "$('#summernote').summernote('backColor', " + JSONObject.quote(hexColor(color)) + ");");
    }

    /** A link to url showing text (the url itself when text is empty), at the cursor or on the selection. */
    public void insertLink(String url, String text) {
        exec(RESTORE_RANGE + "$('#summernote').summernote('createLink', {url: " + JSONObject.quote(url)
                + ", text: " + JSONObject.quote(text.isEmpty() ? url : text) + ", isNewWindow: true});");
    }

    /** A table of colCount columns and rowCount rows at the cursor. */
    public void insertTable(int colCount, int rowCount) {
        exec(RESTORE_RANGE + "$('#summernote').summernote('insertTable', '" + colCount + "x" + rowCount + "');");
    }

    private static String hexColor(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public void undo() {
        exec("$('#summernote').summernote('undo');");
    }

    /** Called on the UI thread when the page reports the font at the cursor. */
    public void setFontAllStyle(String style) {
    }

    /** Called on the UI thread when the page reports a focus change of the editor. */
    public void onFocusChanged(String data) {
    }

    /** The object the page calls; its calls come on a background thread. */
    private class EditorBridge {
        @JavascriptInterface
        public void onTextChanged(String text) {
            html = text;
        }

        @JavascriptInterface
        public void setFontAllStyle(final String style) {
            post(new Runnable() {
                @Override
                public void run() {
                    RTextEditorView.this.setFontAllStyle(style);
                }
            });
        }

        @JavascriptInterface
        public void onFocusChanged(final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    RTextEditorView.this.onFocusChanged(data);
                }
            });
        }
    }
}
