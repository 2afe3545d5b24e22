package eu.welnera.freezermanager.service;

import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * Runs the app's IntentServices on the test thread: created as Android creates them, then handed
 * the start intent as their worker thread would hand it.
 */
public final class RunService {

    private RunService() {
    }

    public static void queueConsumer(Intent intent) {
        Robolectric.buildService(QueueConsumerService.class, intent).create().get().onHandleIntent(intent);
    }

    public static void synchronization(Intent intent) {
        Robolectric.buildService(SynchronizationService.class, intent).create().get().onHandleIntent(intent);
    }
}
