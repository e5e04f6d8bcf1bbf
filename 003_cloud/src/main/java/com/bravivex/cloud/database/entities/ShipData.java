package com.bravivex.cloud.database.entities;

import java.util.List;
import java.util.UUID;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity(name = "Ship")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class ShipData extends BaseData {
	
	@Id
	@GeneratedValue(generator="UUID")
	@GenericGenerator(name="UUID", strategy = "uuid2")
	@Column(columnDefinition = "binary(16)")
	@Access(AccessType.PROPERTY)
	private UUID id;
	
	/**
	 * Stored upper-case by ShipService and looked up by value, so it is unique.
	 */
	@Column(unique = true)
	@NotNull
	private String imoNumber;
	
	@Column
	private String name;
	
	@Column
	private String type;
	
	/**
	 * Inverse sides, read by the ship visibility queries. The ship field on the other entity owns
	 * each link.
	 */
	@OneToMany(mappedBy = "ship")
	private List<CrewAssignmentData> crewAssignments;
	
	@OneToMany(mappedBy = "ship")
	private List<ShipRelationData> shipRelations;
}
