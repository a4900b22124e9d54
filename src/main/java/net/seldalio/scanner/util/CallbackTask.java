/*
 * AsyncTask that passes its start, progress and result callbacks on to registered listeners. It
 * remembers the result, so a listener added after completion still receives it at once.
 */
package net.seldalio.scanner.util;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public abstract class CallbackTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Listeners are never removed; each gets every callback, in the order it was added.
     */
    private List<TaskListener<Progress, Result>> listeners = new ArrayList<TaskListener<Progress, Result>>();

    private boolean done   = false;

    private Result  result = null;

    public final void addListener(final TaskListener<Progress, Result> listener) {
        listeners.add(listener);

        // simulate callbacks if already done
        if (done) {
            listener.onResult(result);
        }
    }

    @Override
    public void onPostExecute(final Result result) {
        super.onPostExecute(result);

        // Stored before notifying, so a listener added later gets the same result through
        // addListener.
        done = true;
        this.result = result;
        for (final TaskListener<Progress, Result> listener : listeners) {
            listener.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        done = false;
        for (final TaskListener<Progress, Result> listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(final Progress... values) {
        super.onProgressUpdate(values);

        for (final TaskListener<Progress, Result> listener : listeners) {
            listener.onProgress(values);
        }
    }
}
