package com.obmetra.vinci_android.response.v2;

/**
 * The first error message the server gives for one address field.
 */
public class ErrorMessage {
    private String title;
    private String msg;

    public ErrorMessage(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }
}
