/*
 * A Netty inbound handler that moves each received datagram onto the Worker. There its bytes are
 * decoded as UTF-8 text by PacketCodec, and valid packets go to the DiscoveryPacketHandler along
 * with the sender address. It is marked sharable, and LocalDiscoveryServer uses one instance for
 * both its broadcast and multicast channels.
 */
package com.lorrirel.datasync_netty.discovery.local;

import com.lorrirel.datasync_netty.discovery.packet.DiscoveryPacket;
import com.lorrirel.datasync_netty.discovery.packet.DiscoveryPacketHandler;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

import java.net.InetSocketAddress;
import java.util.logging.Logger;

@ChannelHandler.Sharable
public class PacketReceiver extends SimpleChannelInboundHandler<DatagramPacket> {

    private static final Logger logger = Logger.getLogger(PacketReceiver.class.getName());
    
    /**
     * Static and shared by all receivers, since PacketCodec holds no per-packet state.
     */
    private static final PacketCodec packetCodec = new PacketCodec();

    private final DiscoveryPacketHandler<InetSocketAddress> mPacketHandler;

    private final Worker mWorker;

    public PacketReceiver(DiscoveryPacketHandler<InetSocketAddress> packetHandler, Worker worker) {
        mPacketHandler = packetHandler;
        mWorker = worker;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, final DatagramPacket datagramPacket) throws Exception {
        // SimpleChannelInboundHandler releases the packet when channelRead0 returns. This extra
        // reference keeps its buffer alive until the worker task releases it below.
        datagramPacket.retain();
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                ByteBuf data = datagramPacket.content();
                byte[] bytes = new byte[data.readableBytes()];

                int readerIndex = data.readerIndex();
                // getBytes copies the bytes without moving the reader index.
                data.getBytes(readerIndex, bytes);
                String dataStr = new String(bytes, PacketCodec.CHARSET);
                InetSocketAddress sender = datagramPacket.sender();

                logger.info("----> INCOMING datagram from " + sender + " containing data: " + dataStr);

                DiscoveryPacket packet = packetCodec.decodePacket(dataStr);
                if (packet != null) {
                    mPacketHandler.handlePacket(packet, sender);
                }
                datagramPacket.release();
            }
        });
    }
    
}
