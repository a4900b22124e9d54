package net.seldalio.scanner.ui;

import android.os.Handler;
import android.os.Looper;

import net.seldalio.scanner.util.GatedRunner;

public abstract class ActivityAwareFragment extends ScannerBaseFragment {

    // defers runnables while the fragment has no resumed activity, releases them on resume
    public GatedRunner stateTracker = new GatedRunner();

    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onResume() {
        super.onResume();
        stateTracker.release();
    }

    @Override
    public void onPause() {
        stateTracker.deferring = true;
        super.onPause();
    }

    // the task is done: the headless fragment leaves its activity once that is resumed, after the runnables the
    // task has posted (its dialog's dismissal needs the fragment still attached)
    public void notifyTaskFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateTracker.runOrDefer(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            getFragmentManager().beginTransaction().remove(ActivityAwareFragment.this).commit();
                        }
                    }
                });
            }
        });
    }
}
