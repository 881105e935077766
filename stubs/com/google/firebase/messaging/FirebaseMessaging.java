/*
 * Stand-in (not the vendor SDK) for Firebase Cloud Messaging:
 * com.google.firebase.messaging.FirebaseMessaging. getToken() answers through a real Task with a
 * registration token made once per process. No messages are delivered.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
