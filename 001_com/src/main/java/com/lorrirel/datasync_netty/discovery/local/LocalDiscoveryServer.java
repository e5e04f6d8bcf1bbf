/*
 * Opens the UDP discovery sockets for one local interface address and connects them to a
 * DiscoveryProtocol. start opens a broadcast socket on the discovery port and a multicast socket
 * on the interface address that joins the group, and one PacketReceiver serves both. It then
 * builds a PacketSender from the broadcast channel and the three target addresses. Received
 * packets go to the protocol along with the current sender, so replies go out through that
 * PacketSender. The sendDiscoveryQuestion methods only work between start and stop; outside that
 * window the sender is null, and the protocol logs the question and drops it.
 */
package com.lorrirel.datasync_netty.discovery.local;

import com.lorrirel.datasync.util.NetworkInterfaceAddress;
import com.lorrirel.datasync_netty.discovery.DiscoveryProtocol;
import com.lorrirel.datasync_netty.discovery.packet.DiscoveryPacket;
import com.lorrirel.datasync_netty.discovery.packet.DiscoveryPacketHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.oio.OioEventLoopGroup;
import io.netty.channel.socket.oio.OioDatagramChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalDiscoveryServer {
 
    private static final Logger logger = Logger.getLogger(LocalDiscoveryServer.class.getName());

    private final NetworkInterface mNetworkInterface;
    private final InetAddress mLocalAddress;
    private final int mDiscoveryPort;
    /**
     * All three targets use the same port that the local sockets bind, so peers reach each other
     * only when they are configured with the same discovery port.
     */
    private final InetSocketAddress mGlobalBroadcastAddress;
    private final InetSocketAddress mSubnetBroadcastAddress;
    private final InetSocketAddress mMulticastGroupAddress;
    private final DiscoveryProtocol mDiscoveryProtocol;
    /**
     * Set by start and cleared by stop. It is read on each incoming packet, so while it is null
     * the protocol sends no replies.
     */
    private PacketSender mPacketSender;
    private Worker mWorker;
    private EventLoopGroup mEventLoop;
    private Channel mBroadcastChannel;
    private Channel mMulticastChannel;

    public LocalDiscoveryServer(NetworkInterfaceAddress networkInterfaceAddress,
            String groupAddressHost, String broadcastAddressHost, int discoveryPort, DiscoveryProtocol discoveryProtocol) {
        mNetworkInterface = networkInterfaceAddress.getInterface();
        mLocalAddress = networkInterfaceAddress.getAddress().getAddress();
        mDiscoveryPort = discoveryPort;
        // InetSocketAddress resolves the host names here. A name that can't be resolved leaves
        // getAddress() null.
        mGlobalBroadcastAddress = new InetSocketAddress(broadcastAddressHost, discoveryPort);
        mSubnetBroadcastAddress = new InetSocketAddress(networkInterfaceAddress.getAddress().getBroadcast(), discoveryPort);
        mMulticastGroupAddress = new InetSocketAddress(groupAddressHost, discoveryPort);
        mDiscoveryProtocol = discoveryProtocol;
        
        boolean localAddrIsIPv4 = (mLocalAddress instanceof Inet4Address);
        boolean groupAddrIsIPv4 = (mMulticastGroupAddress.getAddress() instanceof Inet4Address);
        // For example, an IPv4 interface address paired with an IPv6 group fails this check and
        // throws. So does a group host that couldn't be resolved, since its null address is not an
        // Inet4Address.
        if (groupAddrIsIPv4 != localAddrIsIPv4) {
            throw new IllegalArgumentException("Local address and group address have to be of the same internet procotol family! (either both IPv4 or both IPv6)");
        }
    }

    public void sendDiscoveryQuestion(InetAddress addr) {
        InetSocketAddress peerAddress = new InetSocketAddress(addr, mDiscoveryPort);
        // A unicast question to addr at the discovery port, where the peer's broadcast socket
        // listens on all addresses.
        mDiscoveryProtocol.sendQuestion(peerAddress, mPacketSender);
    }
    
    public void sendDiscoveryQuestion() {
        mDiscoveryProtocol.sendQuestion(mPacketSender);
    }

    public void start() throws Exception {
        // Clears any earlier run first, so start can be called again.
        stop();

        mEventLoop = new OioEventLoopGroup();
        try {
            mWorker = new Worker();
            PacketReceiver receiver = new PacketReceiver(new DiscoveryPacketHandler<InetSocketAddress>() {
                @Override
                public void handlePacket(DiscoveryPacket packet, InetSocketAddress senderAddress) {
                    // mPacketSender is read when each packet arrives rather than captured here,
                    // because it is only created after both sockets are bound. Packets that arrive
                    // before then get no answer.
                    mDiscoveryProtocol.handlePacket(packet, senderAddress, mPacketSender);
                }
            }, mWorker);
            startBroadcastSocket(receiver);
            startMulticastSocket(receiver);
            // Created last because it needs the bound broadcast channel.
            mPacketSender = new PacketSender(mBroadcastChannel, mGlobalBroadcastAddress,
                mSubnetBroadcastAddress, mMulticastGroupAddress, mWorker);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while trying to start LocalDiscoveryServer.", e);
            // Releases whatever was opened before the failure, then rethrows so that
            // DiscoveryServer.start fails too.
            stop();
            throw e;
        }
    }

    public void stop() {
        // Each resource is released on its own and a failing close is only logged, so a partly
        // started server can still be torn down. A field stays set if its close throws.
        if (mWorker != null) {
            mWorker.shutdown();
            mWorker = null;
        }
        if (mPacketSender != null) {
            mPacketSender = null;
        }
        if (mBroadcastChannel != null) {
            try {
                mBroadcastChannel.close();
                mBroadcastChannel = null;
            } catch(Exception e) {
                logger.log(Level.SEVERE, "Exception while trying to close broadcast channel.", e);
            }
        }
        if (mMulticastChannel != null) {
            try {
                mMulticastChannel.close();
                mMulticastChannel = null;
            } catch(Exception e) {
                logger.log(Level.SEVERE, "Exception while trying to close multicast channel.", e);
            }
        }
        if (mEventLoop != null) {
            try {
                mEventLoop.shutdownGracefully();
                mEventLoop = null;
            } catch(Exception e) {
                logger.log(Level.SEVERE, "Exception while trying to shutdown event loop.", e);
            }
        }
    }

    private void startBroadcastSocket(PacketReceiver handler) throws Exception {
        Bootstrap b = new Bootstrap();
        // Binds the wildcard address, so broadcasts arriving on any interface are received.
        // SO_BROADCAST allows broadcast sends through this channel, which PacketSender is built
        // on.
        b.group(mEventLoop)
            .channel(OioDatagramChannel.class)
            .localAddress(mDiscoveryPort)
            .option(ChannelOption.SO_BROADCAST, true)
            .option(ChannelOption.SO_SNDBUF, 10 * 1024)
            .option(ChannelOption.SO_RCVBUF, 10 * 1024)
            .handler(new LoggingHandler(LogLevel.DEBUG))
            .handler(handler);
        ChannelFuture f = b.bind().sync();
        mBroadcastChannel = f.channel();
    }

    private void startMulticastSocket(PacketReceiver handler) throws Exception {
        Bootstrap b = new Bootstrap();
        b.group(mEventLoop)
            .channel(OioDatagramChannel.class)
            .localAddress(mLocalAddress, mDiscoveryPort)
            .option(ChannelOption.IP_MULTICAST_IF, mNetworkInterface)
            .option(ChannelOption.SO_REUSEADDR, true)
            .option(ChannelOption.SO_SNDBUF, 10 * 1024)
            .option(ChannelOption.SO_RCVBUF, 10 * 1024)
            .handler(new LoggingHandler(LogLevel.DEBUG))
            .handler(handler);
        ChannelFuture f = b.bind().sync();
        OioDatagramChannel channel = (OioDatagramChannel)f.channel();
        // The join is awaited with sync, so start returns only once the socket is a group member;
        // a failure throws into start's cleanup.
        channel.joinGroup(mMulticastGroupAddress, mNetworkInterface).sync();
        mMulticastChannel = channel;
    }
    
}
