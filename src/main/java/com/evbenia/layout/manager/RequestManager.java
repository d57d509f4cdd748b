/*
 * Tracks running request tasks in one eagerly created instance so that all of them can be
 * cancelled at once. add and remove share the object's lock, and cancelAll empties the set under
 * that lock before cancelling.
 */
package com.evbenia.layout.manager;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the request tasks that are running, so a logout can cancel them all. The request runners
 * (base.LoginTask and base.BaseRequestTask) add themselves when they start and leave when they end.
 */
public class RequestManager {
    private static final RequestManager instance = new RequestManager();
    /**
     * Keeps insertion order and holds no duplicates, so a task added twice has one entry.
     */
    private final Set<AsyncTask<?, ?, ?>> running = new LinkedHashSet<AsyncTask<?, ?, ?>>();

    public static RequestManager getInstance() {
        return instance;
    }

    public synchronized void add(AsyncTask<?, ?, ?> task) {
        running.add(task);
    }

    public synchronized void remove(AsyncTask<?, ?, ?> task) {
        running.remove(task);
    }

    public void cancelAll() {
        ArrayList<AsyncTask<?, ?, ?>> tasks;
        synchronized (this) {
            // Cancelling happens after the lock is released, so a task calling remove while it is
            // cancelled is not blocked and does not change the set under the loop.
            tasks = new ArrayList<AsyncTask<?, ?, ?>>(running);
            running.clear();
        }
        for (AsyncTask<?, ?, ?> task : tasks) {
            task.cancel(true);
        }
    }
}
