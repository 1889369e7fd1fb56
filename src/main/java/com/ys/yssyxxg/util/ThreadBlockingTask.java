package com.ys.yssyxxg.util;

import android.os.AsyncTask;

/**
 * An AsyncTask whose background work blocks on the network; subclasses tell its outcome.
 */
public abstract class ThreadBlockingTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public abstract boolean isOk();

    public abstract String getMsg();
}
