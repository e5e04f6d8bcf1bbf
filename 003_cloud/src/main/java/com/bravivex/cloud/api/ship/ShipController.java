/*
 * Ship endpoints. Each handler takes a Session and a validated body or id, calls ShipService, and
 * wraps the result through ShipDto under the key ship, or ships for the list. Only the list reads
 * the session, filtering by its user id; adding, fetching and updating pass no user to the
 * service.
 */
package com.bravivex.cloud.api.ship;

import com.bravivex.cloud.api.ship.incoming.AddShip;
import com.bravivex.cloud.api.ship.incoming.UpdateShipDetails;
import com.bravivex.cloud.api.ship.outgoing.ShipDto;
import com.bravivex.cloud.api.util.APIController;
import com.bravivex.cloud.services.session.Session;
import com.bravivex.cloud.services.ship.FindShipsFilter;
import com.bravivex.cloud.services.ship.Ship;
import com.bravivex.cloud.services.ship.ShipService;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ShipController extends APIController {

	@Autowired
	private ShipService mShips;


	@PostMapping(path = "/ships")
	public @ResponseBody Object add(Session session, @RequestBody @Valid AddShip data) {

		// The IMO number goes to the service as sent; AddShip only checks that it is non-empty.
		Ship s = mShips.addShip(data.getImoNumber(), data.getName(), data.getType());

		return respondWithItem("ship", ShipDto.create(s));
	}

	/**
	 * The ships visible to the session's user: those it is crew of, and those related to a
	 * company that employs it.
	 */
	@GetMapping(path = "/ships")
	public @ResponseBody Object listShips(Session session) {

		// The filter is built with only the user id set.
		Collection<Ship> ships = mShips.findShips(FindShipsFilter.builder().userId(session.getUserId()).build());

		// Each Ship is mapped to its DTO in the order the service's collection yields them.
		return respondWithItems("ships", ships.stream().map(ShipDto::create).collect(Collectors.toList()));
	}

	/**
	 * The ship with this IMO number (in any case); 404 when there is none.
	 */
	@GetMapping(path = "/ship")
	public @ResponseBody Object findShipByImoNumber(Session session, @RequestParam String imoNumber) {

		// raiseNotFoundIfNull turns a missing ship into the 404 before any mapping.
		Ship s = raiseNotFoundIfNull(mShips.findShipByImoNumber(imoNumber));

		return respondWithItem("ship", ShipDto.create(s));
	}

	@GetMapping(path = "/ship/{id}")
	public @ResponseBody Object getShip(Session session, @PathVariable UUID id) {

		Ship s = mShips.getShip(id);

		return respondWithItem("ship", ShipDto.create(s));
	}

	@PutMapping(path = "/ship/{id}")
	public @ResponseBody Object updateShipDetails(Session session, @PathVariable UUID id, @RequestBody @Valid UpdateShipDetails data) {

		// Name and type are passed even when null, so the service receives the whole replacement.
		Ship s = mShips.updateShipDetails(id, data.getName(), data.getType());

		return respondWithItem("ship", ShipDto.create(s));
	}
}
