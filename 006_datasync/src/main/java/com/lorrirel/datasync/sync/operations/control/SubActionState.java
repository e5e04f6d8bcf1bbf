package com.lorrirel.datasync.sync.operations.control;

/*package*/ final class SubActionState implements ActionState {
    private final ActionState mParent;
    private final OnProgress mOnProgressInterceptor;

    /*package*/ SubActionState(ActionState parent, OnProgress onProgressInterceptor) {
        mParent = parent;
        mOnProgressInterceptor = onProgressInterceptor;
    }

    @Override
    public boolean isCancelled() {
        return mParent.isCancelled();
    }

    @Override
    public void progress(long current, long total) {
        mOnProgressInterceptor.onProgress(current, total);
    }

    @Override
    public void setSuccess(boolean success) {
        mParent.setSuccess(success);
    }

    @Override
    public ActionState subAction(OnProgress onProgress) {
        // Nesting builds a chain: a grandchild's cancellation and success calls pass through this
        // state up to the root, while its progress goes only to its own interceptor.
        return new SubActionState(this, onProgress);
    }
}
