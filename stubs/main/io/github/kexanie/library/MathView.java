/*
 * Stand-in for the MathView library (io.github.kexanie.library.MathView), a WebView that renders
 * TeX. No registry here serves it, so this plain WebView keeps the text it is given and loads it
 * as a page; it renders no TeX. Text zoom stays the WebView's own getSettings().
 */
package io.github.kexanie.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {
    private String text;

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text;
        loadDataWithBaseURL(null, "<html><body>" + text + "</body></html>", "text/html", "utf-8", null);
    }

    public String getText() {
        return text;
    }
}
