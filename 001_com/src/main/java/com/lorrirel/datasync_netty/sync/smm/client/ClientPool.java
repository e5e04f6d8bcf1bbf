/*
 * Maps each ConnectionInfo to a list of Clients, guarded by locking the map; each method takes
 * that lock and leaves the map unchanged, and getClient returns null.
 */
package com.lorrirel.datasync_netty.sync.smm.client;

import com.lorrirel.datasync_netty.peers.ConnectionInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

// Connection pooling is not implemented; the methods below are stubs.
public class ClientPool {

	private final Map<ConnectionInfo, LinkedList<Client>> mPool = new HashMap<>();
	
	public Client getClient(ConnectionInfo info) {
		synchronized (mPool) {
		}
		return null;
	}
	
	public void recycleClient(Client client) {
		synchronized (mPool) {
		}
	}

	private void invalidateClient(Client client) {
		synchronized (mPool) {
		}
	}
	
}
