/*
 * Binds one Action to the connection and headers it should use, and runs it while reporting to a
 * SyncControl. execute brackets the action with start and finish. The action sends its requests
 * through a dispatcher that forwards them to a Requester together with this instance's config,
 * connection and headers.
 */
package com.lorrirel.datasync_netty.sync.smm.client;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.sync.operations.actions.Action;
import com.lorrirel.datasync.sync.operations.control.ActionStateImpl;
import com.lorrirel.datasync.sync.operations.control.SyncControl;
import com.lorrirel.datasync.sync.operations.messages.Request;
import com.lorrirel.datasync.sync.operations.messages.RequestDispatcher;
import com.lorrirel.datasync.sync.operations.messages.Response;
import com.lorrirel.datasync.sync.operations.messages.SimpleRequestDispatcher;
import com.lorrirel.datasync_netty.peers.ConnectionInfo;
import com.lorrirel.netty_smm.protocol.SmmConfig;

import java.util.Map;
import java.util.concurrent.Future;

public class ClientAction {

	private final SmmConfig mSmmConfig;
	private final ConnectionInfo mConnectionInfo;
	private final Action<?> mAction;
	private final Map<String,JsonValue> mHeaders;
	
	public ClientAction(SmmConfig smmConfig, ConnectionInfo connectionInfo, Action<?> action, Map<String,JsonValue> headers) {
		mSmmConfig = smmConfig;
		mConnectionInfo = connectionInfo;
		mAction = action;
		mHeaders = headers;
	}
	
	/* package */ ConnectionInfo getConnectionInfo() {
		return mConnectionInfo;
	}
	
	/**
	 * finish runs on both paths; on failure, success is set to false before finish and the
	 * exception is rethrown.
	 */
	public void execute(SyncControl sync, Requester requester) throws Exception {
		ActionStateImpl state = new ActionStateImpl(sync);
		sync.start();
		try {
			mAction.execute(state, mRequestDispatcher, requester);
		} catch (Exception e) {
			sync.setSuccess(false);
			sync.finish();
			throw e;
		}
		sync.finish();
	}
	
	/**
	 * The dispatcher reads the fields only when requestRaw runs, so creating it at declaration,
	 * before the constructor body, is harmless.
	 */
	private final RequestDispatcher mRequestDispatcher = new SimpleRequestDispatcher<Requester>() {
		@Override
		public Future<Response> requestRaw(Request request, Requester requester, Class<? extends Response> expectedResponseClass) {
			return requester.request(mSmmConfig, mConnectionInfo, mHeaders, request, expectedResponseClass);
		}
	};
}
