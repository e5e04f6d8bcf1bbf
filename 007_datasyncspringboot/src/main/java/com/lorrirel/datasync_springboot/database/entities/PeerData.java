package com.lorrirel.datasync_springboot.database.entities;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A peer that created records or whose knowledge is stored. The UUID is kept as 16 raw bytes, so
 * equality lookups match exactly.
 */
@Entity(name = "Peer")
@Table(name = "datasync_peer")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class PeerData {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(columnDefinition = "binary(16)", unique = true, nullable = false)
    private UUID peerId;
}
