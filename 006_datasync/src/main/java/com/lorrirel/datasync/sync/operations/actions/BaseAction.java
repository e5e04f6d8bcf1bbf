/*
 * Abstract base that every action here extends; it only redeclares execute, which each subclass
 * must implement.
 */
package com.lorrirel.datasync.sync.operations.actions;

import com.lorrirel.datasync.sync.operations.control.ActionState;
import com.lorrirel.datasync.sync.operations.messages.RequestDispatcher;

public abstract class BaseAction<R> implements Action<R> {
    @Override
    public abstract <T> R execute(ActionState state, RequestDispatcher<T> dispatcher, T context) throws Exception;
}
