/*
 * Plain stand-in for Firebase Cloud Messaging (a push service that is not on these machines):
 * a topic subscription is accepted and goes nowhere.
 */
package com.google.firebase.messaging;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
