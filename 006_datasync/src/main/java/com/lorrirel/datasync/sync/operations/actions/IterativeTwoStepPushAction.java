/*
 * Pushes records in chunks by repeating a two-step push, with each round limited to chunkSize
 * records. The loop stops when a round pushes nothing, when the chunk cap is reached, or when the
 * action state reports cancellation. After every round the running total of pushed records is
 * reported as progress.
 */
package com.lorrirel.datasync.sync.operations.actions;

import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.repository.InternalRepository;
import com.lorrirel.datasync.sync.operations.control.ActionState;
import com.lorrirel.datasync.sync.operations.messages.RequestDispatcher;

import java.util.logging.Logger;

public class IterativeTwoStepPushAction extends BaseAction<IterativeTwoStepPushAction.Result> {

    private static final Logger logger = Logger.getLogger(IterativeTwoStepPushAction.class.getName());

    private final InternalRepository mRepo;
    private final RecordFilter mFilter;
    private final int mChunkSize;
    private final Integer mMaxChunks;

    public IterativeTwoStepPushAction(InternalRepository repo, RecordFilter filter, int chunkSize, Integer maxChunks) {
        mRepo = repo;
        mFilter = (filter != null) ? filter : RecordFilter.acceptAll();
        mChunkSize = chunkSize;
        mMaxChunks = maxChunks;
    }

    @Override
    public <T> Result execute(ActionState state, RequestDispatcher<T> dispatcher, T context) throws Exception {
        // TODO count no of executions in result data structure

        int maxChunks = (mMaxChunks != null) ? mMaxChunks : 0;
        int chunk = 0;
        int numPushedTotal = 0;

        boolean sendAnotherChunk = true;
        while (sendAnotherChunk) {
            chunk++;
            TwoStepPushAction action = new TwoStepPushAction(mRepo, mFilter, mChunkSize);
            TwoStepPushAction.Result result = action.execute(state, dispatcher, context);

            // Cancellation is checked only after a round completes. In that case null is returned
            // instead of a Result.
            if (state.isCancelled()) {
                return null;
            }

            int numPushed = result.getPushResult().getRequest().getRecords().size();
            numPushedTotal += numPushed;
            boolean didPushRecords = (numPushed > 0);
            // With maxChunks 3 and rounds pushing 10, 10 and 10, the loop stops after the third
            // round because chunk < 3 fails, for a total of 30. With no cap, the first round that
            // pushes 0 ends the loop, and the loop always runs at least once.
            sendAnotherChunk = (didPushRecords && ((maxChunks <= 0) || (chunk < maxChunks)));
            state.progress(numPushedTotal, numPushedTotal);
        }

        return new Result();
    }

    public static class Result {}
}
