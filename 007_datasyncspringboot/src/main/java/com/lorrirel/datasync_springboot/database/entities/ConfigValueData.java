/*
 * JPA entity for one named setting in table datasync_config_value; Lombok adds accessors,
 * constructors and a builder.
 */
package com.lorrirel.datasync_springboot.database.entities;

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
 * A named setting of the local peer, such as its id or its meta.
 */
@Entity(name = "ConfigValue")
@Table(name = "datasync_config_value")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class ConfigValueData {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Unique, so a setting name maps to at most one row.
     */
    @Column(unique = true, nullable = false)
    private String name;

    /**
     * A text column that may be null.
     */
    @Column(columnDefinition = "text")
    private String value;
}
