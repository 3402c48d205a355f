// Stand-in for Firebase Cloud Messaging, for local runs: no Google services, no networking.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Records topic subscriptions, and plays the push host for tests: deliverNewToken and
 * deliverMessage call a messaging service the way a new token or a data message would.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * This only records the topic and returns nothing. The real call returns a Task and subscribes
     * through the server.
     */
    public void subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
    }

    public void unsubscribeFromTopic(String topic) {
        synchronized (topics) {
            topics.remove(topic);
        }
    }

    /**
     * The topics subscribed now, in subscription order (a copy).
     */
    public static Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
        }
    }

    /**
     * Drops every subscription, e.g. between tests.
     */
    public static void reset() {
        synchronized (topics) {
            topics.clear();
        }
    }

    /**
     * Hands a new registration token to the service, as the push host does when it issues one.
     */
    public static void deliverNewToken(FirebaseMessagingService service, String token) {
        service.onNewToken(token);
    }

    /**
     * Delivers a data message to the service, as the push host does when one arrives.
     */
    public static void deliverMessage(FirebaseMessagingService service, RemoteMessage message) {
        service.onMessageReceived(message);
    }
}
