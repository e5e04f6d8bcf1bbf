/*
 * Builds and fronts a sync instance. create() takes a database, clock, data processor, file
 * storage root and named transports from a factory. It wires them into repositories, peers, one
 * shared DataOperations and a sync service. The private constructor then subscribes the event
 * streams of those three components to one bus. After that most methods delegate: realm access
 * goes to the repositories, peer metadata to the peers and syncing to the sync service. Every
 * replay overload ends in the three-argument replayRecords, and the unprocessed variants first
 * force the UNPROCESSED processing state into the filter.
 */
package com.lorrirel.datasync;

import com.lorrirel.datasync.clock.Clock;
import com.lorrirel.datasync.database.Database;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.eventbus.EventBus;
import com.lorrirel.datasync.eventbus.EventEmitter;
import com.lorrirel.datasync.eventbus.SimpleEventBus;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.peers.Peers;
import com.lorrirel.datasync.peers.PeersImpl;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.ReadableRepository;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.repository.Repositories;
import com.lorrirel.datasync.repository.Repository;
import com.lorrirel.datasync.repository.WritableRepository;
import com.lorrirel.datasync.repository.files.DefaultFileStorageNamingStrategy;
import com.lorrirel.datasync.repository.files.FileStorageFactory;
import com.lorrirel.datasync.repository.files.FileStorageNamingStrategy;
import com.lorrirel.datasync.repository.loader.RecordLoader;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.processing.DataProcessor;
import com.lorrirel.datasync.sync.SyncService;
import com.lorrirel.datasync.sync.Transport;
import com.lorrirel.datasync.sync.operations.DataOperations;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DataSync {

	/**
	 * Common type of every event posted on the bus returned by events(): repository, peer and sync
	 * events all extend it.
	 */
	public interface Event {}

	/**
	 * Single bus fed by the subscriptions made in the constructor; events() returns it typed only
	 * as an emitter.
	 */
	private final EventBus<Event> mEventBus = new SimpleEventBus<>();

	private final Database mDatabase;
	private final RecordLoader mRecordLoader;

	private final Clock mClock;
	private final PeerId mPeerId;

	private final Repositories mRepositories;

	private final PeersImpl mPeers;
	private SyncService mSyncService;

	// Private to disallow instances being created from outside.
	// Instances are only created by calling create().
	private DataSync(Database database, Clock clock, Repositories repositories, PeersImpl peers, SyncService syncService) {
		mDatabase = database;

		// Built here over the same database rather than taken from the factory, so this instance
		// owns it and shutdown() closes it before the database.
		mRecordLoader = new RecordLoader(database);

		mClock = clock;
		// Read from the database once, so the local peer id is whatever the database holds;
		// InMemoryDatabase, for one, picks a random id unless it is given one.
		mPeerId = database.getPeerId();

		mRepositories = repositories;

		mPeers = peers;
		mSyncService = syncService;

		// forward eventbus events to one single eventbus
		mRepositories.getEvents().subscribe(mEventBus);
		mPeers.getEvents().subscribe(mEventBus);
		mSyncService.getEvents().subscribe(mEventBus);
	}

	/**
	 * Order matters: the data processor is set on the repositories right after they are built. The
	 * single DataOperations built from these repositories and peers is shared by every transport
	 * and by the sync service.
	 */
	public static DataSync create(DataSyncFactory factory) {
		Database database = factory.database();

		Clock clock = factory.clock();

		DataProcessor dataProcessor = factory.dataProcessor();

		File fileStorageRootDir = factory.fileStorageRootDir();
		FileStorageNamingStrategy fileStorageNamingStrategy = new DefaultFileStorageNamingStrategy();
		FileStorageFactory fileStorageFactory = new FileStorageFactory(fileStorageRootDir, fileStorageNamingStrategy);
		Repositories repositories = new Repositories(clock, database, fileStorageFactory);
		repositories.setDataProcessor(dataProcessor);
		PeersImpl peers = new PeersImpl(database, clock);

		DataOperations dataOperations = new DataOperations(repositories, peers);

		Map<String, Transport> transports = new HashMap<>();
		// Each name yields one factory call; with a repeated name both transports are built, but
		// the later put replaces the earlier one in the map.
		for (String name : factory.syncTransportNames()) {
			transports.put(name, factory.syncTransport(name, dataOperations));
		}
		SyncService syncService = new SyncService(dataOperations, transports);

		return new DataSync(database, clock, repositories, peers, syncService);
	}

	/**
	 * Stops the sync service first and the database last, so the components built on the database
	 * are shut down before it.
	 */
	public void shutdown() {
		mSyncService.shutdown();
		mPeers.shutdown();
		mRepositories.shutdown();
		mRecordLoader.shutdown();
		mDatabase.shutdown();
	}

	public void setDataProcessor(DataProcessor dataProcessor) {
		mRepositories.setDataProcessor(dataProcessor);
	}

	public EventEmitter<Event> events() {
		return mEventBus;
	}

	public Peers peers() {
		return mPeers;
	}

	public SyncService sync() {
		return mSyncService;
	}

	public Clock getClock() {
		return mClock;
	}


	public PeerId getMyPeerId() {
		return mPeerId;
	}


	/**
	 * Returns this so the call can be chained, for example right after create().
	 */
	public DataSync setMyPeerMeta(Metadata meta) {
		mPeers.setMeta(meta);
		return this;
	}


	public Repository getRepository(Realm realm) {
		return mRepositories.get(realm);
	}

	/**
	 * read() and write() return the same Repository object, narrowed to the read or write view
	 * only by the return type.
	 */
	public ReadableRepository read(Realm realm) {
		return getRepository(realm);
	}

	public WritableRepository write(Realm realm) {
		return getRepository(realm);
	}


	public RecordLoader getRecordLoader() {
		return mRecordLoader;
	}


	/**
	 * Each shorter overload passes null for the next missing argument, so all of them end in
	 * replayRecords(realm, filter).
	 */
	public void replayRecords() {
		replayRecords(null);
	}


	public void replayRecords(Realm inRealm) {
		replayRecords(inRealm, null);
	}


	public void replayRecords(Realm inRealm, RecordFilter acceptedByFilter) {
		mRepositories.replayRecords(inRealm, acceptedByFilter);
	}


	public void replayUnprocessedRecords() {
		replayUnprocessedRecords(null);
	}


	public void replayUnprocessedRecords(Realm inRealm) {
		replayUnprocessedRecords(inRealm, null);
	}


	/**
	 * Builds the filter for the unprocessed replay. With no filter, a new one is built with only
	 * processingState UNPROCESSED. A filter without a processing state is rebuilt through
	 * mutable() with UNPROCESSED added. A filter already set to UNPROCESSED is used as is. Any
	 * other state throws IllegalArgumentException before anything is replayed.
	 */
	public void replayUnprocessedRecords(Realm inRealm, RecordFilter acceptedByFilter) {
		RecordFilter effectiveFilter;

		if (acceptedByFilter != null) {
			DataProcessingState filterProcessingState = acceptedByFilter.getProcessingState();

			if (filterProcessingState == null) {
				effectiveFilter = acceptedByFilter.mutable().setProcessingState(DataProcessingState.UNPROCESSED).build();
			} else if (filterProcessingState == DataProcessingState.UNPROCESSED) {
				effectiveFilter = acceptedByFilter;
			} else {
				throw new IllegalArgumentException("Given filter must not specify processingState to something other then UNPROCESSED.");
			}
		} else {
			effectiveFilter = RecordFilter.builder()
				.setProcessingState(DataProcessingState.UNPROCESSED)
				.build();
		}

		replayRecords(inRealm, effectiveFilter);
	}


	public void clearAll() {
		mRepositories.clearAll();
	}
}
