package com.lorrirel.datasync.sync.operations.control;

public class SyncControl implements Sync {

    /**
     * Every method locks this before touching state, and tasks are handed to the runner while it
     * is held, so a runner that executes tasks inline calls handlers under this lock.
     */
    private final Object mMutex = new Object();

    /**
     * Nulled by cancel; the cancelled checks in every dispatching path keep later events from
     * reaching it.
     */
    private BackgroundRunner mEventRunner;
    private OnCancel mOnCancel;

    private OnStart mOnStart;
    private OnProgress mOnProgress;
    private OnFinish mOnFinish;

    private boolean mStarted = false;
    private boolean mCancelled = false;
    private boolean mRunning = false;
    /**
     * Defaults to true, so a run that finishes without any setSuccess call reports success.
     */
    private boolean mSuccess = true;
    private long mCurrent = 0;
    private long mTotal = 0;

    public SyncControl(BackgroundRunner eventRunner, OnCancel onCancel) {
        mEventRunner = eventRunner;
        mOnCancel = onCancel;
    }

    @Override
    public Sync setOnStart(OnStart onStart) {
        synchronized (mMutex) {
            if (mCancelled) {
                return this;
            }

            mOnStart = onStart;

            // Late registration: if start already happened, the new handler fires at once, even
            // when the run has since finished.
            if (mStarted) {
                invokeOnStartHandler();
            }
        }

        return this;
    }

    @Override
    public Sync setOnProgress(OnProgress onProgress) {
        synchronized (mMutex) {
            if (mCancelled) {
                return this;
            }

            // Only later progress calls reach this handler; values reported before registration
            // are not replayed.
            mOnProgress = onProgress;
        }

        return this;
    }

    @Override
    public Sync setOnFinish(OnFinish onFinish) {
        synchronized (mMutex) {
            if (mCancelled) {
                return this;
            }

            mOnFinish = onFinish;

            // Started but no longer running means finish already ran, so the new handler gets the
            // result immediately; for example start, finish, then setOnFinish(h) still delivers
            // h.onResult(true).
            if (mStarted && !mRunning) {
                invokeOnResultHandler();
            }
        }

        return this;
    }

    @Override
    public Sync cancel() {
        synchronized (mMutex) {
            // Handlers and runner are dropped so nothing more is dispatched, and the early returns
            // in the setters keep them from being reinstalled.
            mCancelled = true;
            mRunning = false;
            mOnStart = null;
            mOnProgress = null;
            mOnFinish = null;
            mEventRunner = null;

            // Clearing the field before the call makes the callback fire at most once across
            // repeated cancels; it runs synchronously while the lock is held.
            if (mOnCancel != null) {
                OnCancel cb = mOnCancel;
                mOnCancel = null;
                cb.onCancel();
            }
        }
        return this;
    }

    @Override
    public boolean isRunning() {
        synchronized (mMutex) {
            return mRunning;
        }
    }

    @Override
    public boolean isCancelled() {
        synchronized (mMutex) {
            return mCancelled;
        }
    }

    public void start() {
        synchronized (mMutex) {
            // A second start, or a start after cancel, is ignored, so OnStart is dispatched from
            // here at most once.
            if (mCancelled || mStarted) {
                return;
            }

            mStarted = true;
            mRunning = true;
            invokeOnStartHandler();
        }
    }

    public void progress(long current, long total) {
        synchronized (mMutex) {
            // Progress before start, after finish or after cancel is dropped.
            if (mCancelled || !mRunning) {
                return;
            }

            mCurrent = current;
            mTotal = total;
            invokeOnProgressHandler();
        }
    }

    /**
     * Not gated on cancellation or running state; the result task reads this field when it runs,
     * not when finish is called.
     */
    public void setSuccess(boolean success) {
        synchronized (mMutex) {
            mSuccess = success;
        }
    }

    public void finish() {
        synchronized (mMutex) {
            if (mCancelled || !mRunning) {
                return;
            }

            // Clearing the running flag first makes a repeated finish return early and lets a
            // later setOnFinish detect completion.
            mRunning = false;
            invokeOnResultHandler();
        }
    }

    private void invokeOnStartHandler() {
        // Re-locking is harmless because Java monitors are reentrant and the callers already hold
        // mMutex.
        synchronized (mMutex) {
            if (mOnStart != null) {
                mEventRunner.run(mOnStart::onStart);
            }
        }
    }

    private void invokeOnProgressHandler() {
        synchronized (mMutex) {
            if (mOnProgress != null) {
                // Snapshot the handler and values so later updates don't affect this event
                mEventRunner.run(new Runnable() {
                    private OnProgress cb = mOnProgress;
                    private long current = mCurrent;
                    private long total = mTotal;

                    @Override
                    public void run() {
                        cb.onProgress(current, total);
                    }
                });
            }
        }
    }

    private void invokeOnResultHandler() {
        synchronized (mMutex) {
            // The handler is captured here but mSuccess is read inside the task, so with a
            // deferred runner a setSuccess made after finish can still change the reported result.
            OnFinish cb = mOnFinish;
            if (cb != null) {
                mEventRunner.run(() -> cb.onResult(mSuccess));
            }
        }
    }

    private void complete(boolean success) {
    }
}
