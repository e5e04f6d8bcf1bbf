/*
 * Keeps the local peer's id and meta as two named rows of the config-value table, read and written
 * through ConfigValueRepo. The id is stored as its UUID text, and the meta through
 * MetadataConverter, the converter RecordData also uses. Each public method runs as one
 * transaction, so a setter's find and save happen together.
 */
package com.lorrirel.datasync_springboot.database.util;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync_springboot.database.entities.ConfigValueData;
import com.lorrirel.datasync_springboot.database.entities.MetadataConverter;
import com.lorrirel.datasync_springboot.database.repos.ConfigValueRepo;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The local peer's id and meta, kept in the database so that they survive a restart. init stores
 * the given id, replacing any stored one. Without a stored value the getters return null.
 */
@Service
public class PeerConfig {
    /**
     * Row names in the config-value table; renaming either one leaves values already stored under
     * the old name unread.
     */
    private static final String PEER_ID = "peer_id";
    private static final String PEER_META = "peer_meta";

    private final ConfigValueRepo mConfigValueRepo;
    private final MetadataConverter mMetaConverter = new MetadataConverter();

    @Autowired
    public PeerConfig(ConfigValueRepo configValueRepo) {
        mConfigValueRepo = configValueRepo;
    }

    @Transactional
    public void init(PeerId peerId) {
        // Only the id is written; any stored meta row is left as it was.
        setValue(PEER_ID, peerId.getUUID().toString());
    }

    @Transactional
    public PeerId getPeerId() {
        String value = getValue(PEER_ID);
        // Parses the stored UUID text back into a PeerId.
        return value != null ? PeerId.fromString(value) : null;
    }

    @Transactional
    public void setPeerMeta(Metadata meta) {
        setValue(PEER_META, mMetaConverter.convertToDatabaseColumn(meta));
    }

    @Transactional
    public Metadata getPeerMeta() {
        // A missing row passes null to the converter, so what an unset meta reads back as depends
        // on MetadataConverter.
        return mMetaConverter.convertToEntityAttribute(getValue(PEER_META));
    }

    private String getValue(String name) {
        ConfigValueData data = mConfigValueRepo.findOneByName(name);
        return data != null ? data.getValue() : null;
    }

    /**
     * Updates the row if the name exists and inserts one otherwise, so repeated calls reuse one
     * row per name.
     */
    private void setValue(String name, String value) {
        ConfigValueData data = mConfigValueRepo.findOneByName(name);
        if (data == null) {
            data = ConfigValueData.builder().name(name).build();
        }
        data.setValue(value);
        mConfigValueRepo.save(data);
    }
}
