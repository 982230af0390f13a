package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play Services' instance id, which no registry serves. It asks no push service: the
 * token is made here, one per sender and scope for the life of the process.
 */
public class InstanceID {

    private static final InstanceID instance = new InstanceID();
    private final String id = UUID.randomUUID().toString();

    public static InstanceID getInstance(Context context) {
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return id + ":" + authorizedEntity + ":" + scope;
    }
}
