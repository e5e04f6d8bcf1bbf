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
	private final ConnectionInfo mServerPeer;
	private final Action<?> mAction;
	private final Map<String,JsonValue> mHeaders;
	
	public ClientAction(SmmConfig smmConfig, ConnectionInfo serverPeer, Action<?> action, Map<String,JsonValue> headers) {
		mSmmConfig = smmConfig;
		mServerPeer = serverPeer;
		mAction = action;
		mHeaders = headers;
	}
	
	/* package */ ConnectionInfo getServerPeer() {
		return mServerPeer;
	}
	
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
	
	private final RequestDispatcher mRequestDispatcher = new SimpleRequestDispatcher<Requester>() {
		@Override
		public Future<Response> request2(Request request, Requester ctxRequester, Class<? extends Response> expectedResponseClass) {
			return ctxRequester.request(mSmmConfig, mServerPeer, mHeaders, request, expectedResponseClass);
		}
	};
}
