/*
 * Ship relation endpoints for adding, listing and fetching one. Each calls ShipRelationService and
 * wraps the result in ShipRelationDto under shipRelation or shipRelations. Every handler takes a
 * Session parameter, but none of them reads it.
 */
package com.bravivex.cloud.api.shiprelation;

import com.bravivex.cloud.api.shiprelation.incoming.AddShipRelation;
import com.bravivex.cloud.api.shiprelation.outgoing.ShipRelationDto;
import com.bravivex.cloud.api.util.APIController;
import com.bravivex.cloud.services.session.Session;
import com.bravivex.cloud.services.shiprelation.ShipRelation;
import com.bravivex.cloud.services.shiprelation.ShipRelationService;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ShipRelationController extends APIController {

	@Autowired
	private ShipRelationService mShipRelations;


	/**
	 * The ship is given by id, or by IMO number (which creates the ship when none has it).
	 */
	@PostMapping(path = "/shiprelations")
	public @ResponseBody Object add(Session session, @RequestBody @Valid AddShipRelation data) {

		// Company, ship id, IMO number and role go to the service together; the service decides
		// which of ship id and IMO number is used.
		ShipRelation r = mShipRelations.addShipRelation(data.getCompanyId(), data.getShipId(), data.getShipImoNumber(), data.getRole());

		return respondWithItem("shipRelation", ShipRelationDto.create(r));
	}

	@GetMapping(path = "/shiprelations")
	public @ResponseBody Object listShipRelations(Session session) {

		// No filter is passed, so the list does not depend on the caller's user, unlike the ship
		// list.
		Collection<ShipRelation> rs = mShipRelations.findShipRelations();

		return respondWithItems("shipRelations", rs.stream().map(ShipRelationDto::create).collect(Collectors.toList()));
	}

	@GetMapping(path = "/shiprelation/{id}")
	public @ResponseBody Object getShipRelation(Session session, @PathVariable UUID id) {

		// The service result goes through ShipRelationDto.create unchanged.
		ShipRelation r = mShipRelations.getShipRelation(id);

		return respondWithItem("shipRelation", ShipRelationDto.create(r));
	}
}
