/*
 * Runs local-network discovery on each site-local IPv4 address of the machine, with one
 * LocalDiscoveryServer per address and one DiscoveryProtocol shared by all of them. start brings
 * the servers up. discoverLocalNetworkPeers asks everyone and discoverLocalNetworkPeer asks a
 * single host; both first tell the DiscoveryListener that a round began. Packets received by any
 * interface server come back through the protocol into onLocalPeerDiscovered, which turns them
 * into NetworkPeer objects for the listener. The listener may stay null, in which case events are
 * dropped.
 */
package com.lorrirel.datasync_netty.discovery;

import com.lorrirel.datasync.util.NetworkInterfaceAddress;
import com.lorrirel.datasync.util.NetworkUtils;
import com.lorrirel.datasync_netty.discovery.local.LocalDiscoveryServer;
import com.lorrirel.datasync_netty.discovery.packet.DiscoveryPacket;
import com.lorrirel.datasync_netty.peers.NetworkPeer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DiscoveryServer {

    private static final Logger logger = Logger.getLogger(DiscoveryServer.class.getName());
    
    private final NetworkPeer mLocalSyncPeer;
    private final int mLocalDiscoveryPort;
    private final String mMulticastGroup;
    private final String mBroadcastAddress;
    private final List<LocalDiscoveryServer> mLocalDiscoveryServers = new ArrayList<>();
    private DiscoveryListener mListener;

    public DiscoveryServer(NetworkPeer localSyncPeer, int localDiscoveryPort, String multicastGroup, String broadcastAddress) {
        mLocalSyncPeer = localSyncPeer;
        mLocalDiscoveryPort = localDiscoveryPort;
        mMulticastGroup = multicastGroup;
        mBroadcastAddress = broadcastAddress;
    }
    
    public void setListener(DiscoveryListener listener) {
        mListener = listener;
    }

    public void start() throws Exception {
        // Tears down the servers from an earlier start, so repeated start calls don't leave the
        // old servers running.
        stop();

        // One protocol serves every interface, so each interface server asks and answers with the
        // same local packets.
        DiscoveryProtocol localNetworkDiscovery = new DiscoveryProtocol(
            mLocalSyncPeer,
            new DiscoveryProtocol.Listener() {
                @Override
                public <A> void onPeerDiscovered(DiscoveryPacket packet, A peerAddress) {
                    DiscoveryServer.this.onLocalPeerDiscovered(packet, (InetSocketAddress)peerAddress);
                }
            }
        );
        
        List<NetworkInterfaceAddress> interfaceAddresses = NetworkUtils.getSiteLocalIPv4Addresses();
        for (NetworkInterfaceAddress addr : interfaceAddresses) {
            logger.info("Starting network local discovery server (" +
                "multicast " + mMulticastGroup + ":" + mLocalDiscoveryPort + ", " +
                "broadcast " + addr.getAddress().getBroadcast() + ") " +
                "for interface " + addr.getInterface().getDisplayName() + " " +
                "and address " + addr.getAddress().getAddress().getHostAddress());
            LocalDiscoveryServer ldServer = new LocalDiscoveryServer(
                addr, mMulticastGroup, mBroadcastAddress, mLocalDiscoveryPort, localNetworkDiscovery);
            // The server is added before it starts, so if its start throws, a later stop still
            // stops it. Servers started earlier in the loop stay running when the exception leaves
            // this method.
            mLocalDiscoveryServers.add(ldServer);
            ldServer.start();
        }
    }
    
    public void stop() {
        // Each server is removed before it is stopped, so afterwards the list is empty and
        // discovery calls send nothing until the next start.
        while (!mLocalDiscoveryServers.isEmpty()) {
            LocalDiscoveryServer server = mLocalDiscoveryServers.remove(0);
            server.stop();
        }
    }

    
    public void discoverLocalNetworkPeer(String host) {
        try {
            // The host is resolved first. An unknown host is silently ignored, and the listener is
            // not told that a round started.
            InetAddress address = InetAddress.getByName(host);
            onLocalDiscoveryTriggered();
            for (LocalDiscoveryServer server : mLocalDiscoveryServers) {
                server.sendDiscoveryQuestion(address);
            }
        } catch (UnknownHostException ex) {
        }
    }
    
    public void discoverLocalNetworkPeers() {
        onLocalDiscoveryTriggered();
        for (LocalDiscoveryServer server : mLocalDiscoveryServers) {
            server.sendDiscoveryQuestion();
        }
    }
    
    private void onLocalDiscoveryTriggered() {
        if (mListener != null) {
            mListener.onDiscoveryTriggered();
        }
    }
    
    private void onLocalPeerDiscovered(DiscoveryPacket packet, InetSocketAddress peerAddress) {
        if (mListener != null) {
            // The peer's host is the sender's IP address as seen on the socket. Its port and
            // encryption flag come from the packet, not from the datagram's source port.
            NetworkPeer peer = NetworkPeer.localNetworkPeer(
                packet.getPeerId(),
                peerAddress.getAddress().getHostAddress(),
                packet.getSyncPort(),
                packet.isSyncEncrypted());
            mListener.onPeerDiscovered(peer);
        }
    }

}
