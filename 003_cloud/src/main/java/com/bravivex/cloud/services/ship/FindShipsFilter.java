/*
 * Carries the optional user id that ShipPredicates.of turns into a ship query condition.
 */
package com.bravivex.cloud.services.ship;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Builder
public class FindShipsFilter {
	
	@Getter
	private UUID userId;

	FindShipsFilter(UUID userId) {
		this.userId = userId;
	}
}
