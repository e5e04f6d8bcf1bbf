/*
 * Starts data synchronisation once the Spring context is refreshed, using a peer id derived from a
 * fixed instance number. It then attaches a JSON server descriptor as this peer's metadata.
 */
package com.bravivex.cloud.datasync;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync_springboot.DataSyncService;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class DataSyncConfigurator
{
    @Autowired
    private DataSyncService dataSyncService;

    @EventListener
    public void onApplicationEvent(ContextRefreshedEvent event) {
        int cloudInstanceNumber = 1;

        PeerId myPeerId = generateCloudPeerId(cloudInstanceNumber);
        dataSyncService.start(myPeerId);

        // The peer metadata holds the JSON text under the key "server".
        Metadata meta = Metadata.with("server", "{\"type\":\"cloud\",\"name\":\"Nemo\"}");
        dataSyncService.getDataSync().setMyPeerMeta(meta);
    }

    private PeerId generateCloudPeerId(int instanceNumber) {
        // peer ID derived deterministically from the instance number
        String cloudName = "cloud-peer-" + instanceNumber;
        // nameUUIDFromBytes builds a name-based (type 3, MD5) UUID, so instance 1 yields the same
        // UUID from "cloud-peer-1" on every start.
        UUID cloudUUID = UUID.nameUUIDFromBytes(cloudName.getBytes());
        return PeerId.create(cloudUUID);
    }
}
