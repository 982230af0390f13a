package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-reporting kit, which no registry serves. It reports nothing;
 * it only lets MyApplication hand a kit to Fabric.with.
 */
public class Crashlytics {
}
