/*
 * Maps one row of datasync_record_channel, joining one record to one channel. A record on several
 * channels has one row per channel, and ChannelRepo.findForRecord reads a record's channels back
 * through these rows.
 */
package com.lorrirel.datasync_springboot.database.entities;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Links a record to one of its channels.
 */
@Entity(name = "RecordChannel")
@Table(name = "datasync_record_channel")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class RecordChannelData {

    /**
     * Generated by the database on insert, so a new link has a null id until it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Required, and RecordData.recordChannels maps back through this field, so removing a record
     * through the entity manager also removes its links.
     */
    @ManyToOne
    @JoinColumn(name = "record_id", nullable = false)
    private RecordData record;

    /**
     * Required; the same channel row is shared by every record linked to it.
     */
    @ManyToOne
    @JoinColumn(name = "channel_id", nullable = false)
    private ChannelData channel;
}
