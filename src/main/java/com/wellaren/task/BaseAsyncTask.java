/*
 * Wraps a fresh android.os.AsyncTask around the subclass's four hooks on every execute, so one
 * instance can be executed more than once, unlike a plain AsyncTask.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/**
 * A task whose doInBackground runs off the UI thread, after the tasks started before it, and whose hooks
 * run on the UI thread. status is FINISHED once onPostExecute or onCancelled has run.
 */
public abstract class BaseAsyncTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Written from the calling thread and the UI thread, so volatile lets any thread see the
     * latest value. It still reads RUNNING while onPostExecute or onCancelled runs, since FINISHED
     * is set only after they return.
     */
    public volatile Status status = Status.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute(Void... params) {
        // Set on the calling thread before anything is scheduled.
        status = Status.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                BaseAsyncTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... ignored) {
                return BaseAsyncTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                BaseAsyncTask.this.onPostExecute(result);
                status = BaseAsyncTask.Status.FINISHED;
            }

            @Override
            protected void onCancelled() {
                BaseAsyncTask.this.onCancelled();
                status = BaseAsyncTask.Status.FINISHED;
            }
        }.execute(params);
    }
}
