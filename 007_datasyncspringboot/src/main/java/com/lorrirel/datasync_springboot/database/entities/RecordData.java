/*
 * Maps one row of datasync_record: the header of a synced record, with its realm, creating peer,
 * number, times, meta and processing state, plus the payload rows and channel links that point to
 * it. The unique constraint makes the database reject a second row with the same realm, creator
 * and number. createRecordId rebuilds the DataSync record id from the creator's peer UUID and the
 * number.
 */
package com.lorrirel.datasync_springboot.database.entities;

import com.lorrirel.datasync.peers.PeerId;
import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.RecordId;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One record header. Realm, creating peer and number identify it. The ManyToOne relations stay
 * EAGER, since records are also read outside any persistence context.
 */
@Entity(name = "Record")
@Table(name = "datasync_record",
        uniqueConstraints = @UniqueConstraint(columnNames = {"realm_id", "created_by_id", "number"}))
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class RecordData {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "realm_id", nullable = false)
    private RealmData realm;

    @ManyToOne
    @JoinColumn(name = "created_by_id", nullable = false)
    private PeerData createdBy;

    // The creator's record number. Only together with realm and creator must it be unique, so two
    // creators can both have a record 1 in one realm.
    @Column(name = "number", nullable = false)
    private long number;

    private long createdAt;

    private long timestamp;

    // Stored as text through MetadataConverter, the same converter PeerConfig uses for the local
    // peer's meta.
    @Convert(converter = MetadataConverter.class)
    @Column(columnDefinition = "text")
    private Metadata meta;

    // Kept by constant name, so renaming a DataProcessingState constant stops existing rows from
    // loading, while reordering the constants does not.
    @Enumerated(EnumType.STRING)
    private DataProcessingState processingState;

    // Removing this record through the entity manager removes its payload rows as well.
    @OneToMany(mappedBy = "record", cascade = CascadeType.REMOVE)
    private List<PayloadData> payloads;

    @OneToMany(mappedBy = "record", cascade = CascadeType.REMOVE)
    private List<RecordChannelData> recordChannels;

    // The id carries only the creator and number, not the realm, so the same id can name records
    // in two realms.
    public RecordId createRecordId() {
        return RecordId.create(PeerId.create(createdBy.getPeerId()), number);
    }
}
