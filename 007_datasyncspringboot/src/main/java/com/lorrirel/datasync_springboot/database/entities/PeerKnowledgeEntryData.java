/*
 * JPA entity for one peer knowledge entry in table datasync_peer_knowledge_entry; Lombok adds
 * accessors, constructors and a builder. The unique constraint over realm, knowing peer, creating
 * peer and quality allows one row per combination. A second insert for the same combination fails,
 * so an existing row's recordNumbers has to be changed instead.
 */
package com.lorrirel.datasync_springboot.database.entities;

import com.lorrirel.datasync.repository.record.payload.Quality;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The record numbers of creatingPeer that knowingPeer knows at one quality, in one realm. The
 * numbers are kept in the text form of DiscreteRangeSet.
 */
@Entity(name = "PeerKnowledgeEntry")
@Table(name = "datasync_peer_knowledge_entry",
        uniqueConstraints = @UniqueConstraint(columnNames = {"realm_id", "knowing_peer_id", "creating_peer_id", "quality"}))
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class PeerKnowledgeEntryData {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "realm_id", nullable = false)
    private RealmData realm;

    // Both peer columns reference datasync_peer rows; the knowing and the creating peer may be the
    // same peer.
    @ManyToOne
    @JoinColumn(name = "knowing_peer_id", nullable = false)
    private PeerData knowingPeer;

    @ManyToOne
    @JoinColumn(name = "creating_peer_id", nullable = false)
    private PeerData creatingPeer;

    // Stored by ordinal, so reordering the Quality constants would change the meaning of stored
    // rows.
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "quality", nullable = false)
    private Quality quality;

    // longtext, since the range text grows with every gap in the numbers, as in "1-40,42".
    @Column(columnDefinition = "longtext")
    private String recordNumbers;
}
