/*
 * JPA entity for a named counter in table datasync_counter; Lombok adds accessors, constructors
 * and a builder.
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
 * A named counter and its last value.
 */
@Entity(name = "Counter")
@Table(name = "datasync_counter")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class CounterData {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Unique: one row per counter name.
     */
    @Column(unique = true, nullable = false)
    private String name;

    /**
     * A primitive long, so the column never holds null and a builder that leaves it unset gives 0.
     */
    private long value;
}
