/*
 * Adapts a SyncControl to ActionState: cancellation checks, progress and success go straight to
 * it, while subAction wraps this state so children share cancellation and success but send
 * progress to their own handler.
 */
package com.lorrirel.datasync.sync.operations.control;

public class ActionStateImpl implements ActionState {
    private final SyncControl mSync;

    public ActionStateImpl(SyncControl sync) {
        mSync = sync;
    }

    @Override
    public boolean isCancelled() {
        return mSync.isCancelled();
    }

    @Override
    public void progress(long current, long total) {
        mSync.progress(current, total);
    }

    @Override
    public void setSuccess(boolean success) {
        mSync.setSuccess(success);
    }

    @Override
    public ActionState subAction(OnProgress onProgress) {
        return new SubActionState(this, onProgress);
    }
}
