/*
 * Pushes only the records the remote peer wants. It first runs a push query to learn the desired
 * records, narrows the configured filter's restriction to them, then runs a push with the narrowed
 * filter and the same limit. Both steps use the same state, dispatcher and target. The query must
 * finish first because the push filter is built from its response. The result keeps both step
 * results.
 */
package com.lorrirel.datasync.sync.operations.actions;

import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.repository.InternalRepository;
import com.lorrirel.datasync.repository.knowledge.RecordKnowledge;
import com.lorrirel.datasync.sync.operations.control.ActionState;
import com.lorrirel.datasync.sync.operations.messages.PushQueryResponse;
import com.lorrirel.datasync.sync.operations.messages.RequestDispatcher;

import java.util.logging.Logger;

public class TwoStepPushAction extends BaseAction<TwoStepPushAction.Result> {

    private static final Logger logger = Logger.getLogger(TwoStepPushAction.class.getName());

    private final InternalRepository mRepo;
    private final RecordFilter mFilter;
    private final Integer mLimit;

    public TwoStepPushAction(InternalRepository repo, RecordFilter filter, Integer limit) {
        mRepo = repo;
        mFilter = (filter != null) ? filter : RecordFilter.acceptAll();
        mLimit = limit;
    }

    @Override
    public <T> Result execute(ActionState state, RequestDispatcher<T> dispatcher, T context) throws Exception {

        PushQueryAction queryAction = new PushQueryAction(mRepo);
        PushQueryAction.Result queryResult = queryAction.execute(state, dispatcher, context);
        // By this point the query response's peer knowledge update has already been merged into
        // the repository, before the push step reads its peer knowledge.
        final PushQueryResponse queryResponse = queryResult.getResponse();

        RecordKnowledge filterRestrict = mFilter.getRestrict();
        RecordKnowledge responseDesired = queryResponse.getDesired();

        //
        // Combine the filter restriction with the records desired by the remote peer:
        //
        RecordKnowledge combinedRestrict;
        // A null restriction means no narrowing. If both sets are null the result is null and
        // nothing is restricted. If one is null, the other is used. If both are set, their
        // intersection is used, so only records that the filter allows and the remote desires
        // remain.
        if (filterRestrict == null) {
            combinedRestrict = responseDesired;
        } else if (responseDesired == null) {
            combinedRestrict = filterRestrict;
        } else {
            combinedRestrict = filterRestrict.intersection(responseDesired);
        }

        //
        // Update filter with combined restrict and pass it to the push action:
        //
        RecordFilter pushFilter = mFilter.mutable()
                .setRestrict(combinedRestrict)
                .build();
        // The limit applies only to the push step; the query step carries no record limit.
        PushAction pushAction = new PushAction(mRepo, pushFilter, mLimit);
        PushAction.Result pushResult = pushAction.execute(state, dispatcher, context);

        return new Result(queryResult, pushResult);
    }

    public static class Result {
        private final PushQueryAction.Result queryResult;
        private final PushAction.Result pushResult;

        public Result(PushQueryAction.Result queryResult, PushAction.Result pushResult) {
            this.queryResult = queryResult;
            this.pushResult = pushResult;
        }

        public PushQueryAction.Result getQueryResult() {
            return queryResult;
        }

        public PushAction.Result getPushResult() {
            return pushResult;
        }
    }
}
