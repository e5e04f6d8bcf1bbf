package com.lorrirel.datasync.sync.operations.actions;

import com.lorrirel.datasync.sync.operations.control.ActionState;
import com.lorrirel.datasync.sync.operations.messages.RequestDispatcher;

/**
 * Implementations build a request, send it through the dispatcher and block until the answer
 * arrives. The request is the only exchange with the target.
 */
public interface Action<Result> {

    /**
     * Execute the action and wait for the result.
     */
    <T> Result execute(ActionState actionState, RequestDispatcher<T> requestDispatcher, T targetContext)
            throws Exception;


}
