/*
 * Marker type that groups the network transport's events under the general transport event type.
 */
package com.lorrirel.datasync_netty.events;

import com.lorrirel.datasync.sync.events.TransportEvent;

public interface NetworkEvent extends TransportEvent {
}
