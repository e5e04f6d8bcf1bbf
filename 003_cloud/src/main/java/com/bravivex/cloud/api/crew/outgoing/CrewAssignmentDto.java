/*
 * Carries a crew assignment to API clients as flat fields, with the ship and user reduced to their
 * ids. create hands the conversion to the Mapper interface, whose implementation fills each field
 * through the setters here.
 */
package com.bravivex.cloud.api.crew.outgoing;

import com.bravivex.cloud.services.crew.CrewAssignment;

import java.util.Date;
import java.util.UUID;

import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

public class CrewAssignmentDto {
	
	public static CrewAssignmentDto create(CrewAssignment ce) {
		// Mappers.getMapper looks up the Mapper implementation by name and instantiates it, and
		// this lookup is repeated on every call to create.
		Mapper m = Mappers.getMapper(Mapper.class);
		return m.crewAssignmentToCrewAssignmentDto(ce);
	}

	
	@org.mapstruct.Mapper
	public static interface Mapper {
		
		/**
		 * Maps the nested ship.id and user.id to the flat shipId and userId. The remaining fields
		 * are matched by name.
		 */
		@Mappings({
			@Mapping(source="ship.id",target="shipId"),
			@Mapping(source="user.id",target="userId")
		})
		CrewAssignmentDto crewAssignmentToCrewAssignmentDto(CrewAssignment ce);
	}
	
	
	private UUID id;
	private UUID shipId;
	private UUID userId;
	private String role;
	private Date validFrom;
	private Date validTo;
	private Date revokedAt;
	
	
	public UUID getId() {
		return id;
	}

	
	public UUID getShipId() {
		return shipId;
	}

	
	public UUID getUserId() {
		return userId;
	}

	
	public String getRole() {
		return role;
	}

	
	public Date getValidFrom() {
		return validFrom;
	}

	
	public Date getValidTo() {
		return validTo;
	}

	
	public Date getRevokedAt() {
		return revokedAt;
	}


	public void setId(UUID id) {
		this.id = id;
	}


	public void setShipId(UUID shipId) {
		this.shipId = shipId;
	}


	public void setUserId(UUID userId) {
		this.userId = userId;
	}


	public void setRole(String role) {
		this.role = role;
	}


	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}


	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}


	public void setRevokedAt(Date revokedAt) {
		this.revokedAt = revokedAt;
	}
	
	
}
