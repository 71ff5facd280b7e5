// Stand-in for the outside analytics / crash-report service (not part of this project).
// It only keeps what it is given in memory, readable by tests; nothing is sent anywhere.
package com.talmetec;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UsageAgent {
    /** One entry per call, e.g. "event:name" or "config:label=value". */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    /** The reports handed to reportError, in order. */
    public static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

    private UsageAgent() {
    }

    static void reportError(Context context, String report) {
        errors.add(report);
    }

    static void recordEvent(Context context, String name) {
        records.add("event:" + name);
    }

    static void recordLabeledEvent(Context context, String name, String label) {
        records.add("event:" + name + ":" + label);
    }

    static void recordEventEnd(Context context, String name) {
        records.add("eventEnd:" + name);
    }

    static void submitReport(Context context, Object report) {
        records.add("report:" + report);
    }

    static void recordLaunch(Context context) {
        records.add("launch");
    }

    static void recordExit(Context context) {
        records.add("exit");
    }

    static void updateConfig(Context context, String label, String value) {
        records.add("config:" + label + "=" + value);
    }

    static void recordPairEvent(Context context, String label, String value) {
        records.add("pair:" + label + "=" + value);
    }

    static void recordKeyEvent(Context context, String label) {
        records.add("key:" + label);
    }
}
