/*
 * JPA entity for a realm name in table datasync_realm; Lombok adds accessors, constructors and a
 * builder.
 */
package com.lorrirel.datasync_springboot.database.entities;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Removing a realm removes its records (with their payloads and channel links) and the peer
 * knowledge stored for it.
 */
@Entity(name = "Realm")
@Table(name = "datasync_realm")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class RealmData {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Unique: one row per realm name.
     */
    @Column(unique = true, nullable = false)
    private String name;

    /**
     * Inverse side of the realm field of RecordData, so it owns no column; REMOVE cascades an
     * entity manager removal to each listed record.
     */
    @OneToMany(mappedBy = "realm", cascade = CascadeType.REMOVE)
    private List<RecordData> records;

    /**
     * The same holds for peer knowledge entries, whose realm column is non-null, so none can stay
     * behind without its realm.
     */
    @OneToMany(mappedBy = "realm", cascade = CascadeType.REMOVE)
    private List<PeerKnowledgeEntryData> peerKnowledgeEntries;
}
