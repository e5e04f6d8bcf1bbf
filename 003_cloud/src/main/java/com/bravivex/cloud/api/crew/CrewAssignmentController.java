/*
 * Exposes crew assignments over HTTP: a POST creates one, GET lists all or fetches one by id, and
 * DELETE revokes one. Every handler passes its work to CrewService, converts the returned
 * CrewAssignment with CrewAssignmentDto.create, and wraps the result with the inherited
 * respondWithItem or respondWithItems under a fixed key.
 */
package com.bravivex.cloud.api.crew;

import com.bravivex.cloud.api.crew.incoming.AddCrewAssignment;
import com.bravivex.cloud.api.crew.outgoing.CrewAssignmentDto;
import com.bravivex.cloud.api.util.APIController;
import com.bravivex.cloud.services.crew.CrewAssignment;
import com.bravivex.cloud.services.crew.CrewService;
import com.bravivex.cloud.services.session.Session;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CrewAssignmentController extends APIController {

	private final Logger log = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private CrewService mCrewService;
	
	
	/**
	 * The body is checked against AddCrewAssignment's constraints before this runs. So shipId,
	 * userId and role arrive non-null here, while validFrom and validTo may still be null and are
	 * passed on as given.
	 */
	@PostMapping(path = "/crewassignments")
	public @ResponseBody Object add(Session session, @RequestBody @Valid AddCrewAssignment data) {

		CrewAssignment ce = mCrewService.assignCrew(
				data.getShipId(), 
				data.getUserId(), 
				data.getRole(), 
				data.getValidFrom(), 
				data.getValidTo()
				);
		return respondWithItem("crewAssignment", CrewAssignmentDto.create(ce));
	}

	@GetMapping(path = "/crewassignments")
	public @ResponseBody Object listCrewAssignments(Session session) {

		Collection<CrewAssignment> ces = mCrewService.findCrewAssignments();
		
		// Each assignment is mapped to its own DTO in the collection's iteration order. An empty
		// collection yields an empty list under "crewAssignments".
		return respondWithItems("crewAssignments", ces.stream().map(CrewAssignmentDto::create).collect(Collectors.toList()));
	}

	@GetMapping(path = "/crewassignment/{id}")
	public @ResponseBody Object getCrewAssignment(Session session, @PathVariable UUID id) {
		
		CrewAssignment ce = mCrewService.getCrewAssignment(id);
		
		return respondWithItem("crewAssignment", CrewAssignmentDto.create(ce));
	}
	

	/**
	 * The response holds the assignment as CrewService returns it after revoking, so it carries
	 * its revokedAt value rather than an empty body.
	 */
	@DeleteMapping(path = "/crewassignment/{id}")
	public @ResponseBody Object revokeCrewAssignment(Session session, @PathVariable UUID id) {
		
		CrewAssignment ce = mCrewService.revokeCrewAssignment(id);
		
		return respondWithItem("crewAssignment", CrewAssignmentDto.create(ce));
	}
	

}
