package com.lorrirel.datasync_springboot.database.entities;

import com.lorrirel.datasync.repository.Metadata;
import com.lorrirel.datasync.repository.processing.DataProcessingState;
import com.lorrirel.datasync.repository.record.payload.Payload;
import com.lorrirel.datasync.repository.record.payload.Quality;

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
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One payload of a record, at most one per quality. Quality is stored by ordinal, so the >= and
 * <= conditions on it follow LOW < MEDIUM < HIGH. textData holds STRING and JSON data, binaryData
 * holds BINARY data and filePath the absolute path of a FILE payload.
 */
@Entity(name = "Payload")
@Table(name = "datasync_payload",
        uniqueConstraints = @UniqueConstraint(columnNames = {"record_id", "quality"}))
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class PayloadData {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "record_id", nullable = false)
    private RecordData record;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "quality", nullable = false)
    private Quality quality;

    @Enumerated(EnumType.STRING)
    private DataProcessingState processingState;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private Payload.DataType dataType;

    @Convert(converter = MetadataConverter.class)
    @Column(columnDefinition = "text")
    private Metadata meta;

    @Column(columnDefinition = "longtext")
    private String textData;

    @Column(columnDefinition = "longblob")
    private byte[] binaryData;

    @Column(columnDefinition = "text")
    private String filePath;
}
