/*
 * JPA entity linking one company to one ship under a role string. It is the owning side of the
 * link that ShipData maps back through shipRelations.
 */
package com.bravivex.cloud.database.entities;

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
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * JPQL queries refer to this entity as ShipRelation.
 */
@Entity(name = "ShipRelation")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class ShipRelationData extends BaseData {
	
	@Id
	@GeneratedValue(generator="UUID")
	@GenericGenerator(name="UUID", strategy = "uuid2")
	@Column(columnDefinition = "binary(16)")
	@Access(AccessType.PROPERTY)
	private UUID id;
	
	/**
	 * Both ends are lazy and required; the companyId and shipId join columns hold the ids.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name = "companyId")
	@NotNull
	private CompanyData company;
	
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name = "shipId")
	@NotNull
	private ShipData ship;
	
	/**
	 * Nothing in the entity restricts the role, and the column allows null.
	 */
	@Column
	private String role;
}
