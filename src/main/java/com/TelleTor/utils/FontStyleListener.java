/*
 * Callback through which EditorExtend reports each font applied by setFontAllStyle.
 */
package com.TelleTor.utils;

public interface FontStyleListener {
    void onFontStyleChanged(String style);
}
