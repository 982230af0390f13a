package com.obmetra.vinci_android.response;

/**
 * A user as the provider API gives it: ce links to the user's committee.
 */
public class UserColors {
    private Ce ce;

    public Ce getCe() {
        return ce;
    }

    public static class Ce {
        private String link;

        public String getLink() {
            return link;
        }
    }
}
