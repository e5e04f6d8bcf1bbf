/*
 * Maps the CrewAssignment table, linking a user to a ship with a role. It has an optional validity
 * window and a revocation time. Unlike the other entities here, its id is produced by
 * AssignableUUIDGenerator, to which the entity exposes itself through that generator's
 * Identifiable interface.
 */
package com.bravivex.cloud.database.entities;

import com.bravivex.cloud.util.AssignableUUIDGenerator;

import java.util.Date;
import java.util.UUID;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity(name = "CrewAssignment")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class CrewAssignmentData extends BaseData implements AssignableUUIDGenerator.Identifiable<UUID> {
	
	/**
	 * Strategy is the generator's class name, so renaming or moving AssignableUUIDGenerator breaks
	 * id generation for this entity.
	 */
	@Id
	@GeneratedValue(generator="UUID")
	@GenericGenerator(name="UUID", strategy = "com.bravivex.cloud.util.AssignableUUIDGenerator")
	@Column(columnDefinition = "binary(16)")
	@Access(AccessType.PROPERTY)
	private UUID id;
	
	/**
	 * Both links are lazy and lack NotNull, so a row may lack a user or ship. Touching them
	 * outside an open session can fail to load.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name = "userId")
	private UserData user;
	
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name = "shipId")
	private ShipData ship;
	
	@Column
	private String role;
	
	/**
	 * validFrom, validTo and revokedAt are all nullable timestamps holding date and time, so null
	 * stands for no bound or not revoked.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column
	private Date validFrom;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column
	private Date validTo;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column
	private Date revokedAt;
}
