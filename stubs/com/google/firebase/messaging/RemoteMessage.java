// Stand-in for Firebase Cloud Messaging, for local runs: no Google services, no networking.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A data message: its key/value payload.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * This is built from a map; the real class is built from a Bundle or through its Builder.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
