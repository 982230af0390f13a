/*
 * The status and message strings of a gift card answer, both read-only.
 */
package com.obmetra.vinci_android.response.v2;

public class GiftcardsV2 {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
