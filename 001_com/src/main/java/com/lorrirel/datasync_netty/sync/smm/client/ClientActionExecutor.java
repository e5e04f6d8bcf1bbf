/*
 * Runs ClientActions asynchronously on a fixed-size pool and picks, per action, one of two
 * Requesters that cap concurrent requests separately for cloud and local peers. A second pool runs
 * the SyncControl callbacks. start builds the pools and starts both requesters, and stop shuts
 * everything down. execute uses the pools directly, so it works only between start and stop.
 */
package com.lorrirel.datasync_netty.sync.smm.client;

import com.lorrirel.datasync.sync.codec.json.JsonMessageCodec;
import com.lorrirel.datasync.sync.operations.control.Sync;
import com.lorrirel.datasync.sync.operations.control.SyncControl;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClientActionExecutor {
	private static final int DEFAULT_MAX_CONCURRENT_ACTIONS = 5;
	/**
	 * By default one cloud request runs at a time and up to five local ones may, so cloud requests
	 * from several actions queue behind each other.
	 */
	private static final int DEFAULT_MAX_CONCURRENT_CLOUD_REQUESTS = 1;
	private static final int DEFAULT_MAX_CONCURRENT_LOCAL_REQUESTS = 5;
	private static final int DEFAULT_MAX_CONCURRENT_SYNC_CONTROL = 2;
	
	private final int mMaxConcurrentActions;
	private final int mMaxConcurrentCloudRequests;
	private final int mMaxConcurrentLocalRequests;
	private final int mMaxConcurrentSyncControl;
	
	private ExecutorService mExecutorService;
	private ExecutorService mSyncControlExecutorService;
	private final File mTemporaryFilesDir;
	
	private final Requester mCloudRequester;
	private final Requester mLocalRequester;
	
	/**
	 * Each limit must be at least 1; a zero or negative value throws IllegalArgumentException
	 * before any requester is built.
	 */
	public ClientActionExecutor(JsonMessageCodec jsonCodec, File temporaryFilesDir, int maxConcurrentActions, int maxConcurrentCloudRequests, int maxConcurrentLocalRequests, int maxConcurrentSyncControl) {
		if (maxConcurrentActions <= 0) throw new IllegalArgumentException("MaxConcurrentActions has to be greater then 0. Given: " + maxConcurrentActions);
		if (maxConcurrentCloudRequests <= 0) throw new IllegalArgumentException("MaxConcurrentCloudRequests has to be greater then 0. Given: " + maxConcurrentCloudRequests);
		if (maxConcurrentLocalRequests <= 0) throw new IllegalArgumentException("MaxConcurrentLocalRequests has to be greater then 0. Given: " + maxConcurrentLocalRequests);
		if (maxConcurrentSyncControl <= 0) throw new IllegalArgumentException("MaxConcurrentSyncControl has to be greater then 0. Given: " + maxConcurrentSyncControl);
		mMaxConcurrentActions = maxConcurrentActions;
		mMaxConcurrentCloudRequests = maxConcurrentCloudRequests;
		mMaxConcurrentLocalRequests = maxConcurrentLocalRequests;
		mMaxConcurrentSyncControl = maxConcurrentSyncControl;
		mTemporaryFilesDir = temporaryFilesDir;
		
		mCloudRequester = new Requester(jsonCodec, mTemporaryFilesDir, mMaxConcurrentCloudRequests);
		mLocalRequester = new Requester(jsonCodec, mTemporaryFilesDir, mMaxConcurrentLocalRequests);
	}

	public ClientActionExecutor(JsonMessageCodec jsonCodec, File temporaryFilesDir) {
		this(jsonCodec, temporaryFilesDir, DEFAULT_MAX_CONCURRENT_ACTIONS, DEFAULT_MAX_CONCURRENT_CLOUD_REQUESTS, DEFAULT_MAX_CONCURRENT_LOCAL_REQUESTS, DEFAULT_MAX_CONCURRENT_SYNC_CONTROL);
	}
	
	/**
	 * Calling stop first means a second start replaces the pools rather than leaving the earlier
	 * threads running.
	 */
	public void start() {
		stop();
		mExecutorService = Executors.newFixedThreadPool(mMaxConcurrentActions);
		mSyncControlExecutorService = Executors.newFixedThreadPool(mMaxConcurrentSyncControl);
		mCloudRequester.start();
		mLocalRequester.start();
	}
	
	/**
	 * shutdownNow interrupts running tasks; nulling the fields turns a repeated stop into a no-op
	 * for the pools.
	 */
	public void stop() {
		if (mExecutorService != null) {
			mExecutorService.shutdownNow();
			mExecutorService = null;
		}
		if (mSyncControlExecutorService != null) {
			mSyncControlExecutorService.shutdownNow();
			mSyncControlExecutorService = null;
		}
		mCloudRequester.stop();
		mLocalRequester.stop();
	}
	
	public Sync execute(final ClientAction action) {
		// The first lambda reads mSyncControlExecutorService on each run, so it uses whichever
		// pool is current at that moment.
		SyncControl sync = new SyncControl(
			(runnable) -> mSyncControlExecutorService.execute(runnable),
			() -> {}
		);
		// The Sync is returned at once, before the submitted action has started.
		mExecutorService.submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// The choice follows the remote peer: all cloud peers share the cloud requester's
				// pool.
				Requester requester = action.getConnectionInfo().getRemotePeer().isCloud() ? mCloudRequester : mLocalRequester;
				action.execute(sync, requester);
				return null;
			}
			
		});
		return sync;
	}
}
