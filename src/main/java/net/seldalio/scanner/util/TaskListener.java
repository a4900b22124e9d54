/*
 * Callbacks that CallbackTask sends on start, on each progress update and on result.
 */
package net.seldalio.scanner.util;

public interface TaskListener<Progress, Result> {
    void onStart();

    void onResult(Result result);

    void onProgress(Progress... progress);
}
