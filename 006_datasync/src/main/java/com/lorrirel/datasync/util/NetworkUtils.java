/*
 * Finds the site-local IPv4 addresses that have a broadcast address. It walks every interface that
 * is up and is not loopback, then checks each of that interface's addresses. Matches are kept in
 * the order the system lists them.
 */
package com.lorrirel.datasync.util;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkUtils {

    private static final Logger logger = Logger.getLogger(NetworkUtils.class.getName());

    /**
     * The site-local IPv4 addresses (10/8, 172.16/12, 192.168/16) of the interfaces that are up
     * and not loopback, each with a broadcast address. Returns an empty list if the interfaces
     * cannot be read.
     */
    public static List<NetworkInterfaceAddress> getSiteLocalIPv4Addresses() {
        List<NetworkInterfaceAddress> res = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null rather than an empty enumeration, so this check
            // keeps Collections.list from failing.
            if (interfaces == null) {
                // no network interfaces at all
                return res;
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                // isUp and isLoopback can throw SocketException. If they do, the loop stops at the
                // catch, and the addresses gathered so far are still returned.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                    // Addresses with no broadcast address are skipped. An interface with several
                    // matching addresses gives one entry for each.
                    if (address.getAddress() instanceof Inet4Address
                            && address.getAddress().isSiteLocalAddress()
                            && address.getBroadcast() != null) {
                        res.add(new NetworkInterfaceAddress(networkInterface, address));
                    }
                }
            }
        } catch (SocketException e) {
            logger.log(Level.WARNING, "Unable to list network interfaces.", e);
        }
        return res;
    }
}
