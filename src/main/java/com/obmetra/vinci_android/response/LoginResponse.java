/*
 * The sign-in answer: the token to send back, and the Payload describing the user.
 */
package com.obmetra.vinci_android.response;

public class LoginResponse {
    private String token;
    private Payload payload;

    public String getToken() {
        return token;
    }

    public Payload getPayload() {
        return payload;
    }
}
