/*
 * Immutable pair of a network interface and one of its addresses, as listed by NetworkUtils.
 */
package com.lorrirel.datasync.util;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;

/**
 * A network interface together with one of its addresses.
 */
public final class NetworkInterfaceAddress {
    private final NetworkInterface mInterface;
    private final InterfaceAddress mAddress;

    public NetworkInterfaceAddress(NetworkInterface networkInterface, InterfaceAddress address) {
        mInterface = networkInterface;
        mAddress = address;
    }

    public NetworkInterface getInterface() {
        return mInterface;
    }

    public InterfaceAddress getAddress() {
        return mAddress;
    }

    @Override
    public String toString() {
        // Neither part is checked for null in the constructor, but both must be non-null for this
        // to work.
        return mInterface.getName() + " " + mAddress;
    }
}
