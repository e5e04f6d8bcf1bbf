package com.lorrirel.datasync_netty;

import com.eclipsesource.json.JsonValue;
import com.lorrirel.datasync.database.RecordFilter;
import com.lorrirel.datasync.eventbus.EventEmitter;
import com.lorrirel.datasync.eventbus.NonBlockingEventBus;
import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Realm;
import com.lorrirel.datasync.sync.Transport;
import com.lorrirel.datasync.sync.codec.json.JsonMessageCodec;
import com.lorrirel.datasync.sync.operations.DataOperations;
import com.lorrirel.datasync.sync.operations.actions.Action;
import com.lorrirel.datasync.sync.operations.actions.InfoAction;
import com.lorrirel.datasync.sync.operations.actions.IterativeTwoStepPushAction;
import com.lorrirel.datasync.sync.operations.actions.PullAction;
import com.lorrirel.datasync.sync.operations.actions.TimeAction;
import com.lorrirel.datasync.sync.operations.actions.TwoStepPushAction;
import com.lorrirel.datasync.sync.operations.control.Sync;
import com.lorrirel.datasync.util.CollectionUtils;
import com.lorrirel.datasync.util.NetworkInterfaceAddress;
import com.lorrirel.datasync.util.NetworkUtils;
import com.lorrirel.datasync_netty.codecs.NetworkJsonCodec;
import com.lorrirel.datasync_netty.discovery.DiscoveryListener;
import com.lorrirel.datasync_netty.discovery.DiscoveryServer;
import com.lorrirel.datasync_netty.events.LocalNetworkPeerDiscovered;
import com.lorrirel.datasync_netty.events.NetworkEvent;
import com.lorrirel.datasync_netty.events.NetworkPeerDiscoveryTriggered;
import com.lorrirel.datasync_netty.peers.ConnectionInfo;
import com.lorrirel.datasync_netty.peers.DiscoveredPeerInfo;
import com.lorrirel.datasync_netty.peers.NetworkPeer;
import com.lorrirel.datasync_netty.peers.NetworkPeerType;
import com.lorrirel.datasync_netty.peers.NetworkPeers;
import com.lorrirel.datasync_netty.sync.smm.client.ClientAction;
import com.lorrirel.datasync_netty.sync.smm.client.ClientActionExecutor;
import com.lorrirel.datasync_netty.sync.smm.server.SyncServer;
import com.lorrirel.datasync_netty.utils.SyncHeaders;
import com.lorrirel.netty_smm.SmmFactory;
import com.lorrirel.netty_smm.protocol.SmmConfig;
import com.lorrirel.netty_smm.utils.DecoderStrictness;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Network transport that syncs with cloud and local-network peers. start() brings up the client
 * action executor and, if enabled, the local discovery and sync servers; stop() tears them down in
 * reverse order.
 */
public class NetworkTransport implements Transport {

    private static final Logger logger = Logger.getLogger(NetworkTransport.class.getName());

    /** The transport name for this transport. */
    public static final String TRANSPORT_NAME = "network";

    private static final int DEFAULT_SYNC_PORT = 8385;
    private static final boolean DEFAULT_SYNC_ENCRYPTED = true;
    private static final int DEFAULT_LOCAL_DISCOVERY_PORT = 8348;
    private static final String DEFAULT_LOCAL_DISCOVERY_MULTICAST_GROUP = "224.0.0.251";
    private static final String DEFAULT_LOCAL_DISCOVERY_BROADCAST_ADDRESS = "255.255.255.255";
    private static final int DEFAULT_NUM_CONCURRENT_ACTIONS = 5;
    private static final int DEFAULT_NUM_CONCURRENT_LOCAL_REQUESTS = 1;
    private static final int DEFAULT_NUM_CONCURRENT_CLOUD_REQUESTS = 1;
    private static final int DEFAULT_NUM_CONCURRENT_SYNC_CONTROL = 5;

    private boolean mLocalEnabled = false;
    private int mLocalSyncPort = DEFAULT_SYNC_PORT;
    private boolean mLocalSyncEncrypted = DEFAULT_SYNC_ENCRYPTED;
    private int mLocalDiscoveryPort = DEFAULT_LOCAL_DISCOVERY_PORT;
    private String mLocalDiscoveryMulticastGroup = DEFAULT_LOCAL_DISCOVERY_MULTICAST_GROUP;
    private String mLocalDiscoveryBroadcastAddress = DEFAULT_LOCAL_DISCOVERY_BROADCAST_ADDRESS;
    private int mNumConcurrentActions = DEFAULT_NUM_CONCURRENT_ACTIONS;
    private int mNumConcurrentLocalRequests = DEFAULT_NUM_CONCURRENT_LOCAL_REQUESTS;
    private int mNumConcurrentCloudRequests = DEFAULT_NUM_CONCURRENT_CLOUD_REQUESTS;
    private int mNumConcurrentSyncControl = DEFAULT_NUM_CONCURRENT_SYNC_CONTROL;

    private final DataOperations mData;
    private final NetworkPeers mPeers;
    private NetworkPeer mLocalPeer;
    private SyncServer mSyncServer;
    private ClientActionExecutor mClientActionExecutor;
    private DiscoveryServer mDiscoveryServer;
    private final SyncHeaders<JsonValue> mSyncHeaders = new SyncHeaders<>();
    private final NonBlockingEventBus<NetworkEvent> mEventBus = new NonBlockingEventBus<>(1);
    private File mTemporaryFilesDir = null;

    /**
     * The same config is used by the sync server and by every client action, so both sides
     * negotiate with the same decoder strictness and features.
     */
    private final SmmConfig mSmmConfig = SmmFactory.configBuilder()
            .decoderStrictness(DecoderStrictness.IGNORE_WHITESPACE)
            .feature("ds", 1)
            .build();

    public NetworkTransport(DataOperations data) {
        mData = data;
        mPeers = new NetworkPeers(data.getPeers());
        // Registered in the constructor so the codec is in place before start() asks the factory
        // for a JsonMessageCodec.
        data.getMessageCodecFactory().registerTransportCodec(JsonMessageCodec.class,
                TRANSPORT_NAME, new NetworkJsonCodec());
    }

    /** Configure this transport layer. */
    public NetworkTransport configure(File temporaryFilesDir) {
        // Must be called before start(), because start() decides from this directory whether the
        // executor and sync server are created at all.
        mTemporaryFilesDir = temporaryFilesDir;
        return this;
    }

    /** Configure this transport to provide a local data sync service and/or perform local peer discovery.
     * @param enabled    if true, local peer services are started and local peers may be synced with.
     * @param syncEncrypted    if true, the local data sync service runs on an encrypted network port,
     *                         otherwise it runs on a cleartext network port.
     * @param syncPort    the port number to use for the local data sync service, or a non-positive value
     *                    to act as a client-only peer.
     * @param discoveryPort    the port number to use for local peer discovery, or a non-positive value to
     *                         disable local peer discovery.
     */
    public NetworkTransport configureLocal(boolean enabled, boolean syncEncrypted,
                                           int syncPort, int discoveryPort) {
        // These values are read only when startLocalServers() runs. Servers that are already
        // running keep their old settings.
        mLocalEnabled = enabled;
        mLocalSyncEncrypted = syncEncrypted;
        mLocalDiscoveryPort = discoveryPort;
        mLocalSyncPort = syncPort;
        return this;
    }

    /** Configure where local peer discovery sends its questions to everyone.
     * @param multicastGroup    the IPv4 multicast group joined and asked on each interface.
     * @param broadcastAddress    the broadcast address asked besides each interface's own subnet
     *                            broadcast.
     */
    public NetworkTransport configureLocalDiscovery(String multicastGroup, String broadcastAddress) {
        // Read when startLocalServers() starts the discovery server, like configureLocal().
        mLocalDiscoveryMulticastGroup = multicastGroup;
        mLocalDiscoveryBroadcastAddress = broadcastAddress;
        return this;
    }

    /**
     * The executor is started first and stop() tears it down last, so discovered peers can trigger
     * info exchanges while the servers run.
     */
    public NetworkTransport start() {
        startActionExecutor();
        startLocalServers();
        return this;
    }

    public NetworkTransport stop() {
        // Reverse of start(): the servers that feed discoveries into the executor go down first.
        stopLocalServers();
        stopSyncActionExecutor();
        return this;
    }

    private void startActionExecutor() {
        // Stops any running executor first, so a repeated start() never leaves two executors
        // running.
        stopSyncActionExecutor();
        // The executor writes pulled files under the temporary directory. Without one, no executor
        // is created.
        boolean shouldStartActionExecutor = mTemporaryFilesDir != null;
        if (shouldStartActionExecutor) {
            try {
                logger.info("Starting sync action executor.");

                JsonMessageCodec jsonCodec = mData.getMessageCodecFactory().create(JsonMessageCodec.class);
                mClientActionExecutor = new ClientActionExecutor(jsonCodec,
                        new File(mTemporaryFilesDir, "pulled"),
                        mNumConcurrentActions, mNumConcurrentCloudRequests,
                        mNumConcurrentLocalRequests, mNumConcurrentSyncControl);
                mClientActionExecutor.start();
            } catch (Exception e) {
                // Failures are only logged. start() goes on to the local servers, and later sync
                // calls return null.
                logger.log(Level.SEVERE, "Exception while trying to start sync action executor.", e);
            }
        }
    }

    private NetworkTransport stopSyncActionExecutor() {
        if (mClientActionExecutor != null) {
            mClientActionExecutor.stop();
            mClientActionExecutor = null;
        }
        return this;
    }

    /** Configure and launch this transport layer's local peer services. */
    public NetworkTransport startLocalServers() {
        if (!mLocalEnabled)
            return this;

        // A non-positive sync port skips the address lookup. The host then stays null and the peer
        // is created as client-only.
        NetworkInterfaceAddress syncServerAddress =  (mLocalSyncPort > 0) ? CollectionUtils.anyObject(
                NetworkUtils.getSiteLocalIPv4Addresses()) : null;
        String localSyncHost = (syncServerAddress != null) ?
                syncServerAddress.getAddress().getAddress().getHostAddress() : null;

        NetworkPeer localPeer = (localSyncHost != null) ?
                NetworkPeer.localNetworkPeer(
                        mData.getPeers().getLocal().getId(),
                        localSyncHost,
                        mLocalSyncPort,
                        mLocalSyncEncrypted) :
                NetworkPeer.clientOnlyPeer(
                        mData.getPeers().getLocal().getId());

        // If the newly chosen local peer has the same host as the running one, the running servers
        // are kept as they are. mLocalPeer is null on the first start and after
        // stopLocalServers(), so those cases always restart.
        boolean isSameLocalPeerHost = mLocalPeer != null && mLocalPeer.hasSameHost(localPeer);
        if (isSameLocalPeerHost) {
            return this;
        }
        // This also clears mLocalPeer, so the new value has to be assigned after it.
        stopLocalServers();

        mLocalPeer = localPeer;

        // The sync server stores pushed files under the temporary directory, so it is not started
        // until configure() has supplied one, nor without a sync port.
        boolean shouldStartSyncServer = mTemporaryFilesDir != null && mLocalSyncPort > 0;
        boolean shouldStartDiscoveryServer = mLocalDiscoveryPort > 0;

        if (shouldStartDiscoveryServer) {
            try {
                logger.info("Starting network discovery server.");
                // A client-only peer has no sync port to announce, so it asks as client-only.
                mDiscoveryServer = new DiscoveryServer(localPeer.isClientOnly() ? null : localPeer,
                        mLocalDiscoveryPort, mLocalDiscoveryMulticastGroup,
                        mLocalDiscoveryBroadcastAddress);
                mDiscoveryServer.setListener(mPeerDiscoveryListener);
                mDiscoveryServer.start();
            } catch (Exception e) {
                // Only logged, so the sync server below is still attempted.
                logger.log(Level.SEVERE, "Exception while trying to local discovery server server.", e);
            }
        }

        if (shouldStartSyncServer) {
            // Publishes this peer's sync info under the transport name before the server starts;
            // without a site-local host there is none to reach it at. stopLocalServers() clears it
            // again when it stops the server.
            mData.getPeers().setTransportSyncInfo(TRANSPORT_NAME,
                    localPeer.isClientOnly() ? null : localPeer.toSyncInfo());

            try {
                logger.info("Starting sync server on port " +mLocalSyncPort +" (encrypted: "
                        +mLocalSyncEncrypted +").");
                mSyncServer = new SyncServer(mSmmConfig, mData, mLocalSyncPort,
                        mLocalSyncEncrypted,
                        new File(mTemporaryFilesDir, "pushed"),
                        mSyncHeaders.get());
                mSyncServer.setDiscoveryListener(mPeerDiscoveryListener);
                mSyncServer.start();
            } catch (Exception e) {
                // Only logged. The sync info published above stays set.
                logger.log(Level.SEVERE, "Exception while trying to start sync server.", e);
            }
        }

        return this;
    }

    /** Shutdown this transport layer's local peer services. */
    public NetworkTransport stopLocalServers() {
        // Clearing this makes the next startLocalServers() pass the same-host check and restart
        // everything.
        mLocalPeer = null;

        if (mSyncServer != null) {
            mData.getPeers().setTransportSyncInfo(TRANSPORT_NAME, null);
            mSyncServer.stop();
            mSyncServer = null;
        }
        if (mDiscoveryServer != null) {
            mDiscoveryServer.stop();
            mDiscoveryServer = null;
        }

        return this;
    }

    public void shutdown() {
        // The event bus is shut down only after the servers are stopped, so discovery events
        // raised while they run can still be posted.
        stop();
        mEventBus.shutdown();
    }

    public EventEmitter<NetworkEvent> getEvents() {
        return mEventBus;
    }

    /** Returns this transport's SyncHeaders map. */
    public SyncHeaders<JsonValue> syncHeaders() {
        return mSyncHeaders;
    }

    /** Add a cloud peer that you know.
     * @param peerId the DataSync peer ID assigned to the cloud peer.
     * @param host the host/net location of the cloud peer (this is typically either a DNS name or IP address).
     * @param port the sync port used to sync with the cloud peer.
     * @param encrypted indicates if the sync port is an encrypted network port or not.
     */
    public NetworkTransport addCloudPeer(PeerId peerId, String host, int port, boolean encrypted) {
        mPeers.addCloud(peerId, host, port, encrypted);
        return this;
    }

    /** Attempt to discover a local network peer running on host. Does nothing if the local
     * discovery server isn't running.
     * @param host a hostname or IP address of where to look for the local network peer.
     */
    public NetworkTransport discoverLocalNetworkPeer(String host) {
        // Does nothing when local services are disabled, discovery is turned off by a non-positive
        // port, or the server failed to start.
        if (mDiscoveryServer != null)
            mDiscoveryServer.discoverLocalNetworkPeer(host);

        return this;
    }

    /** Attempt to discover local network peers. Does nothing if the local discovery server
     * isn't running.
     */
    public NetworkTransport discoverLocalNetworkPeers() {
        if (mDiscoveryServer != null)
            mDiscoveryServer.discoverLocalNetworkPeers();

        return this;
    }

    /** Executes an info exchange with a known peer.
     * @param peerId the remote peer ID to exchange info with.
     * @return The Sync object for this operation, or null if it could not be executed.
     */
    public Sync exchangeInfo(PeerId peerId) {
        // An unknown peer ID yields null here, and executeSyncAction then returns null.
        return exchangeInfo(mPeers.getPeer(peerId));
    }

    /** Executes an info exchange with a known peer.
     * @param peerType the peer type to exchange info with. If multiple peers have the same
     *                 type, an arbitrary peer of that type will be chosen.
     * @return The Sync object for this operation, or null if it could not be executed.
     */
    public Sync exchangeInfo(NetworkPeerType peerType) {
        // When no peer of this type is known, the result is null and so is the returned Sync.
        return exchangeInfo(mPeers.getAnyPeer(peerType));
    }

    private Sync exchangeInfo(NetworkPeer peer) {
        InfoAction action = mData.actions().createInfo();

        return executeSyncAction(peer, action);
    }

    /** Executes a time exchange with a known peer.
     * @param peerId the remote peer ID to perform a time exchange with.
     * @return The Sync object for this operation, or null if it could not be executed.
     */
    public Sync syncClock(PeerId peerId) {
        return syncClock(mPeers.getPeer(peerId));
    }

    /** Executes a time exchange with a known peer.
     * @param peerType the peer type to perform a time exchange with. If multiple peers have the same
     *                 type, an arbitrary peer of that type will be chosen.
     * @return The Sync object for this operation, or null if it could not be executed.
     */
    public Sync syncClock(NetworkPeerType peerType) {
        return syncClock(mPeers.getAnyPeer(peerType));
    }

    private Sync syncClock(NetworkPeer peer) {
        TimeAction action = mData.actions().createTime();

        return executeSyncAction(peer, action);
    }

    /** Pull records from a known sync peer matching a specific realm and filter.
     * @param peerId the remote sync peer ID to pull from.
     * @param realm the realm to pull.
     * @param filter The filter to apply to which records get pulled.
     * @param limit The limit passed on to the pull action.
     * @return The Sync object for this operation, or null if it could not be executed.
     */
    public Sync pullRecords(PeerId peerId, Realm realm, RecordFilter filter, Integer limit) {
        return pullRecords(mPeers.getPeer(peerId), realm, filter, limit);
    }

    /** Pull records from any remote sync peer of a specific peer type, matching a specific realm
     * and filter.
     * @param peerType the remote peer type to pull from. If multiple peers have the same
     *                 type, an arbitrary peer of that type will be chosen to sync with.
     * @param realm the realm to pull.
     * @param filter The filter to apply to which records get pulled.
     * @param limit The limit passed on to the pull action.
     * @return The Sync object for this operation, or null if it could not be executed.
     */
    public Sync pullRecords(NetworkPeerType peerType, Realm realm, RecordFilter filter, Integer limit) {
        return pullRecords(mPeers.getAnyPeer(peerType), realm, filter, limit);
    }

    private Sync pullRecords(NetworkPeer peer, Realm realm, RecordFilter filter, Integer limit) {
        PullAction action = mData.actions().createPull(realm, filter, limit);

        return executeSyncAction(peer, action);
    }

    /** Push records to a known sync peer matching a specific realm and filter.
     * @param peerId the remote sync peer ID to push to.
     * @param realm the realm to push.
     * @param filter The filter to apply to which records get pushed.
     * @param limit The limit passed on to the push action.
     * @return The Sync object for this operation, or null if it could not be executed.
     */
    public Sync pushRecords(PeerId peerId, Realm realm, RecordFilter filter, Integer limit) {
        return pushRecords(mPeers.getPeer(peerId), realm, filter, limit);
    }

    /** Push records to any remote sync peer of a specific peer type, matching a specific realm
     * and filter.
     * @param peerType the remote peer type to push to. If multiple peers have the same
     *                 type, an arbitrary peer of that type will be chosen to sync with.
     * @param realm the realm to push.
     * @param filter The filter to apply to which records get pushed.
     * @param limit The limit passed on to the push action.
     * @return The Sync object for this operation, or null if it could not be executed.
     */
    public Sync pushRecords(NetworkPeerType peerType, Realm realm, RecordFilter filter, Integer limit) {
        return pushRecords(mPeers.getAnyPeer(peerType), realm, filter, limit);
    }

    private Sync pushRecords(NetworkPeer peer, Realm realm, RecordFilter filter, Integer limit) {
        TwoStepPushAction action = mData.actions().createTwoStepPush(realm, filter, limit);

        return executeSyncAction(peer, action);
    }

    /** Push records to a known sync peer matching a specific realm and filter, in a series of chunks.
     * @param peerId the remote sync peer ID to push to.
     * @param realm the realm to push.
     * @param filter The filter to apply to which records get pushed.
     * @param chunkSize The size of each push chunk.
     * @param maxChunks The maximum number of chunks.
     * @return The Sync object for this operation, or null if it could not be executed.
     */
    public Sync pushRecords(PeerId peerId, Realm realm, RecordFilter filter,
                            int chunkSize, Integer maxChunks) {
        return pushRecords(mPeers.getPeer(peerId), realm, filter,
                chunkSize, maxChunks);
    }

    /** Push records to any remote sync peer of a specific peer type, matching a specific realm
     * and filter, in a series of chunks.
     * @param peerType the remote peer type to push to. If multiple peers have the same
     *                 type, an arbitrary peer of that type will be chosen to sync with.
     * @param realm the realm to push.
     * @param filter The filter to apply to which records get pushed.
     * @param chunkSize The size of each push chunk.
     * @param maxChunks The maximum number of chunks.
     * @return The Sync object for this operation, or null if it could not be executed.
     */
    public Sync pushRecords(NetworkPeerType peerType, Realm realm, RecordFilter filter,
                            int chunkSize, Integer maxChunks) {
        return pushRecords(mPeers.getAnyPeer(peerType), realm, filter,
                chunkSize, maxChunks);
    }

    private Sync pushRecords(NetworkPeer peer, Realm realm, RecordFilter filter,
                            int chunkSize, Integer maxChunks) {
        IterativeTwoStepPushAction action = mData.actions().createIterativeTwoStepPush(
                realm, filter, chunkSize, maxChunks);

        return executeSyncAction(peer, action);
    }

    /**
     * Returns null instead of throwing in three cases: the peer is unknown, the peer is local
     * while local services are disabled, or no executor is running. Cloud peers are allowed even
     * when local services are off.
     */
    private Sync executeSyncAction(NetworkPeer remotePeer, Action<?> action) {
        if (remotePeer == null)
            return null;
        if (!mLocalEnabled && !remotePeer.isCloud())
            return null;
        // The executor only runs after a successful start with a temporary files directory.
        if (mClientActionExecutor == null)
            return null;

        // mLocalPeer is still null when local services were never started, which is the normal
        // case for a cloud-only setup; this node then introduces itself as a client-only peer.
        NetworkPeer localPeer = (mLocalPeer != null) ? mLocalPeer
                : NetworkPeer.clientOnlyPeer(mData.getPeers().getLocal().getId());
        ConnectionInfo connectionInfo = new ConnectionInfo(localPeer, remotePeer, mData.getPeers());
        // Headers are looked up per remote peer. The sync server instead receives the map from
        // mSyncHeaders.get().
        Map<String,JsonValue> headers = mSyncHeaders.get(remotePeer.getPeerId());

        ClientAction clientAction = new ClientAction(mSmmConfig, connectionInfo, action, headers);
        return mClientActionExecutor.execute(clientAction);
    }

    private void didTriggerPeerDiscovery() {
        // The event carries the configured discovery port.
        mEventBus.onEvent(new NetworkPeerDiscoveryTriggered(mLocalDiscoveryPort));
    }

    private void didDiscoverPeer(NetworkPeer peer) {
        NetworkPeer knownPeer = mPeers.getPeer(peer.getPeerId());

        // Info is exchanged only with peers that can serve syncs and whose details differ from the
        // stored entry. A peer with no stored entry differs by definition.
        if (!peer.isClientOnly() && !peer.equals(knownPeer))
            exchangeInfo(peer);

        // Contact is recorded for every discovered peer, including client-only ones.
        mData.getPeers().hadContactWithRemote(TRANSPORT_NAME, peer.getPeerId());

        mEventBus.onEvent(new LocalNetworkPeerDiscovered(
                new DiscoveredPeerInfo(peer, System.currentTimeMillis())));
    }

    /**
     * One listener is shared by the discovery server and the sync server, so peers found by either
     * path are handled the same way. It is set up at field initialization, before any server can
     * be started.
     */
    private final DiscoveryListener mPeerDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscoveryTriggered() {
            didTriggerPeerDiscovery();
        }

        @Override
        public void onPeerDiscovered(NetworkPeer peer) {
            didDiscoverPeer(peer);
        }
    };

}
