/*
 * Turns discovery packets into UDP datagrams and writes them to a Netty outbound channel, either
 * to one receiver or to the multicast group plus any configured broadcast addresses. Each public
 * call only queues a task on the shared Worker, and encoding runs inside that task. Each resulting
 * send is then queued on the Worker again before the datagram is built, logged and flushed. So one
 * outgoing datagram waits through two of the worker's random pauses.
 */
package com.lorrirel.datasync_netty.discovery.local;

import com.lorrirel.datasync_netty.discovery.packet.DiscoveryPacket;
import com.lorrirel.datasync_netty.discovery.packet.DiscoveryPacketSender;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelOutboundInvoker;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.util.logging.Logger;

public class PacketSender implements DiscoveryPacketSender<InetSocketAddress> {
    private static final Logger logger = Logger.getLogger(PacketSender.class.getName());

    /**
     * One codec shared by all sender instances; it produces the text that goes into each datagram.
     */
    private static final PacketCodec packetCodec = new PacketCodec();

    private final ChannelOutboundInvoker mOut;
    /**
     * Either broadcast address may be null, and broadcast() then skips it; the multicast group
     * address is always used by sendPacketToEveryone.
     */
    private final InetSocketAddress mGlobalBroadcastAddress;
    private final InetSocketAddress mSubnetBroadcastAddress;
    private final InetSocketAddress mMulticastGroupAddress;
    private final Worker mWorker;

    public PacketSender(ChannelOutboundInvoker out,
                        InetSocketAddress globalBroadcastAddress,
                        InetSocketAddress subnetBroadcastAddress,
                        InetSocketAddress multicastGroupAddress,
                        Worker worker) {
        mOut = out;
        mGlobalBroadcastAddress = globalBroadcastAddress;
        mSubnetBroadcastAddress = subnetBroadcastAddress;
        mMulticastGroupAddress = multicastGroupAddress;
        mWorker = worker;
    }

    @Override
    public void sendPacketTo(final InetSocketAddress receiverAddress, final DiscoveryPacket packet) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                String data = packetCodec.encodePacket(packet);
                send(receiverAddress, data);
            }
        });
    }

    @Override
    public void sendPacketToEveryone(final DiscoveryPacket packet) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                String data = packetCodec.encodePacket(packet);
                multicast(data);
                broadcast(data);
            }
        });
    }

    private void send(final InetSocketAddress receiverAddress, final String data) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                // The text is turned back into bytes with the codec's charset, and copiedBuffer
                // gives each datagram its own fresh buffer.
                byte[] bytes = data.getBytes(PacketCodec.CHARSET);
                final ByteBuf byteBuf = Unpooled.copiedBuffer(bytes);
                final DatagramPacket packet = new DatagramPacket(byteBuf, receiverAddress);

                logger.info("<---- OUTGOING datagram to " + receiverAddress + " containing data: " + data);
                // writeAndFlush returns without waiting for the write, and its result is not
                // checked here.
                mOut.writeAndFlush(packet);
            }
        });
    }

    private void multicast(String data) {
        send(mMulticastGroupAddress, data);
    }

    private void broadcast(String data) {
        if(mGlobalBroadcastAddress != null) {
            send(mGlobalBroadcastAddress, data);
        }
        if(mSubnetBroadcastAddress != null) {
            send(mSubnetBroadcastAddress, data);
        }
    }

}
