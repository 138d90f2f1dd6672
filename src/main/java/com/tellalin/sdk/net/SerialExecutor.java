/*
 * Runs tasks one at a time. Each runnable is queued inside a wrapper whose finally block hands the
 * next queued one to AsyncTask's pool, even when the runnable throws.
 */
package com.tellalin.sdk.net;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the tasks given to it one after another on the shared thread pool.
 */
public class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    @Override
    public synchronized void execute(final Runnable r) {
        tasks.offer(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // Starts the chain only when nothing is running; otherwise the running task's finally
        // block picks this one up.
        if (active == null) scheduleNext();
    }

    private synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
    }
}
