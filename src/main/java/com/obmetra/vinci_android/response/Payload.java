package com.obmetra.vinci_android.response;

/**
 * What the sign-in gives about the user, the client company and the user's roles.
 */
public class Payload {
    private User user;
    private Client client;
    private Roles roles;

    public User getUser() {
        return user;
    }

    public Client getClient() {
        return client;
    }

    public Roles getRoles() {
        return roles;
    }

    public static class Roles {
        private boolean legacyAdmin;

        public boolean getLegacyAdmin() {
            return legacyAdmin;
        }
    }
}
