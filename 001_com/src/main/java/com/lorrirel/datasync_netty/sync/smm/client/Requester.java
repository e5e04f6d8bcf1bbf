/*
 * Limits how many blocking Client.request calls run at once by submitting each one to a fixed-size
 * pool. request returns a Future immediately. The task runs Client.request and, if it throws, logs
 * the error and completes the Future with null instead of an exception. start must be called
 * before request, because the pool exists only between start and stop.
 */
package com.lorrirel.datasync_netty.sync.smm.client;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.sync.codec.json.JsonMessageCodec;
import com.lorrirel.datasync.sync.operations.messages.Request;
import com.lorrirel.datasync.sync.operations.messages.Response;
import com.lorrirel.datasync_netty.peers.ConnectionInfo;
import com.lorrirel.netty_smm.protocol.SmmConfig;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

class Requester {
	
	private static final Logger logger = Logger.getLogger(Requester.class.getName());

	private static final int DEFAULT_MAX_CONCURRENT_REQUESTS = 1;
	
	private final JsonMessageCodec mJsonCodec;
	private final int mMaxNumConcurrentRequests;
	private final File mTemporaryFilesDir;

	private ExecutorService mExecutorService;

	public Requester(JsonMessageCodec jsonCodec, File temporaryFilesDir, int maxNumConcurrentRequests) {
		// Zero or negative sizes are rejected; with size 1, requests run one after another in
		// submission order.
		if (maxNumConcurrentRequests <= 0) throw new IllegalArgumentException("MaxNumConcurrentRequest has to be greater then 0.");
		mJsonCodec = jsonCodec;
		mMaxNumConcurrentRequests = maxNumConcurrentRequests;
		mTemporaryFilesDir = temporaryFilesDir;
	}

	public Requester(JsonMessageCodec jsonCodec, File temporaryFilesDir) {
		this(jsonCodec, temporaryFilesDir, DEFAULT_MAX_CONCURRENT_REQUESTS);
	}
	
	public void start() {
		// Calling stop first means a second start replaces the pool rather than leaving the old
		// threads running.
		stop();
		mExecutorService = Executors.newFixedThreadPool(mMaxNumConcurrentRequests);
	}
	
	public void stop() {
		if (mExecutorService != null) {
			mExecutorService.shutdownNow();
			mExecutorService = null;
		}
	}

	public Future<Response> request(final SmmConfig smmConfig, final ConnectionInfo connectionInfo, final Map<String,JsonValue> headers, final Request request, final Class<? extends Response> expectedResponseClass) {
		return mExecutorService.submit(new Callable<Response>() {
			@Override
			public Response call() throws Exception {
				try {
					return performRequest(smmConfig, connectionInfo, headers, request, expectedResponseClass);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Failure while trying to connect to server or send/receive data.", e);
					// Callers therefore see a failure as a null Response from Future.get, not as
					// an ExecutionException.
					return null;
				}
			}
		});
	}

	private Response performRequest(SmmConfig smmConfig, final ConnectionInfo connectionInfo, final Map<String,JsonValue> headers, final Request request, final Class<? extends Response> expectedResponseClass) throws Exception {
		return Client.request(smmConfig, connectionInfo, headers, request, expectedResponseClass, mJsonCodec, mTemporaryFilesDir);
	}
	
}
