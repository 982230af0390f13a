/*
 * The client company from the sign-in payload: its name, site link and mkt flag.
 */
package com.obmetra.vinci_android.response;

public class Client {
    private String name;
    private String urlSiteCe;
    private boolean mkt;

    public String getName() {
        return name;
    }

    public String getUrlSiteCe() {
        return urlSiteCe;
    }

    public boolean getMkt() {
        return mkt;
    }
}
