/*
 * Accepts events from callers, queues them in an encrypting storage, and drains the queue one
 * event at a time over HTTP. send hands requests to an AddEventsTask thread; after inserting, that
 * task calls sendNextEvent, which runs SendEventTask off the main thread. Failed or offline sends
 * schedule a RetrySendTask on the main-thread handler.
 */
package com.talmetec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton: init must run before getInstance. running keeps at most one
 * SendEventTask active at a time.
 */
public final class StatisticsManager implements StatisticsApi {

    private static StatisticsApi instance;

    Storage storage;
    Communicator communicator;
    Context context;
    /**
     * Holds the delayed RetrySendTask; SendEventTask clears this handler's queue before each post,
     * so at most one retry is pending.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    AtomicBoolean running = new AtomicBoolean(false);

    private StatisticsManager(@NonNull Context context, @NonNull Storage storage, @NonNull Communicator communicator) {
        this.storage = storage;
        this.communicator = communicator;
        this.context = context;
    }

    public static synchronized void init(@NonNull Context ctx) {
        if (instance == null) {
            HttpCommunicator com = new HttpCommunicator();
            EncryptedStorage st = new EncryptedStorage(ctx, new RequestStore(ctx));
            instance = new StatisticsManager(ctx, st, com);
        }
    }

    public static synchronized StatisticsApi getInstance() {
        if (instance == null)
            throw new IllegalStateException(StatisticsManager.class.getSimpleName() + " is not initialized, call init(Context ctx, IStatisticsStorage storage, IStatisticsCommunicator communicator) method first.");

        return instance;
    }

    @Override
    public final void send(@Nullable Request... requests) {
        // In test mode nothing is queued or sent.
        if (ApSdk.isTestModeEnabled())
            return;

        if (requests == null || requests.length == 0)
            return;

        new Thread(new AddEventsTask(this, requests)).start();
    }

    // sends on a new thread when called from the main thread, otherwise on the calling thread
    void sendNextEvent() {
        Runnable task = new SendEventTask(this);
        // Android forbids network calls on the main thread, and RetrySendTask runs there because
        // the handler posts it there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(task).start();
            return;
        }

        task.run();
    }
}
