/*
 * Immutable ship–company link with a role; ShipRelationService fills ship and company, at least as
 * id-only references.
 */
package com.bravivex.cloud.services.shiprelation;

import com.bravivex.cloud.services.company.Company;
import com.bravivex.cloud.services.ship.Ship;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Builder
public class ShipRelation {
	
	@Getter
	private final UUID id;
	
	@Getter
	private final Company company;
	
	@Getter
	private final Ship ship;
	
	@Getter
	private final String role;
	
}
