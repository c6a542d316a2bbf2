/*
 * Stand-in (stub) for Google Analytics' Tracker: the app only keeps one, so it has no members.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
