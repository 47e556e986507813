package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.os.AsyncTask;

/** A task that tells itself when it has completed or was cancelled. */
public abstract class MyAsyncTask extends AsyncTask<Object, Integer, Object> {

    @Override
    protected void onPostExecute(Object result) {
        handleOnCompleted(this, result);
    }

    @Override
    protected void onCancelled() {
        handleOnCanceled(this);
    }

    public void handleOnCompleted(MyAsyncTask task, Object result) {
    }

    public void handleOnCanceled(MyAsyncTask task) {
    }
}
