/*
 * Immutable ship value; ref builds an id-only instance whose IMO number, name and type stay null.
 */
package com.bravivex.cloud.services.ship;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Builder
public class Ship {
	
	public static Ship ref(UUID id) {
		return Ship.builder().id(id).build();
	}

	@Getter
	private final UUID id;
	
	@Getter
	private final String imoNumber;
	
	@Getter
	private final String name;

	@Getter
	private final String type;

}
