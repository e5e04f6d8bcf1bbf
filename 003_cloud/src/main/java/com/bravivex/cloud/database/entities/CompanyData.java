/*
 * Maps the Company table: a named company with a required legal user and two inverse collections,
 * ship relations and employments. Deleting a company through the persistence context also deletes
 * the rows in both collections.
 */
package com.bravivex.cloud.database.entities;

import java.util.List;
import java.util.UUID;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

import org.hibernate.annotations.GenericGenerator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity(name = "Company")
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class CompanyData extends BaseData {
	
	@Id
	@GeneratedValue(generator="UUID")
	@GenericGenerator(name="UUID", strategy = "uuid2")
	@Column(columnDefinition = "binary(16)")
	@Access(AccessType.PROPERTY)
	private UUID id;
	
	@Column
	@NotNull
	private String name;
	
	/**
	 * Loaded eagerly, so reading a company always fetches its legal user too.
	 */
	@ManyToOne(fetch=FetchType.EAGER)
	@JoinColumn(name = "legalUserId")
	@NotNull
	private UserData legalUser;
	
	/**
	 * mappedBy means ShipRelationData's company field owns the foreign key. This list only mirrors
	 * it, and REMOVE cascades deletion from company to relations.
	 */
	@OneToMany(mappedBy = "company", cascade = {CascadeType.REMOVE})
	private List<ShipRelationData> shipRelations;
	
	/**
	 * Same arrangement as shipRelations, with the key held by EmploymentData.company through its
	 * companyId column.
	 */
	@OneToMany(mappedBy = "company", cascade = {CascadeType.REMOVE})
	private List<EmploymentData> employments;
}
