/*
 * One text held twice, as plain text and as HTML; the setters let code build one rather than only
 * read it.
 */
package com.obmetra.vinci_android.response;

public class Description {
    private String text;
    private String html;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
