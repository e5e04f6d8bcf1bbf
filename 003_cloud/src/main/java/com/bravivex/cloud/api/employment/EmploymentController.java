/*
 * Exposes employments over HTTP: POST adds one, GET lists all or fetches one by id, and PUT
 * changes an employment's role. Request bodies are validated before the handlers run. The role
 * value from both the add and update bodies is turned into an EmploymentRole by
 * EmploymentService.roleFromData before any other service call. Each result is converted with
 * EmploymentDto.create and wrapped under the key "employment" or "employments".
 */
package com.bravivex.cloud.api.employment;

import com.bravivex.cloud.api.employment.incoming.AddEmployment;
import com.bravivex.cloud.api.employment.incoming.UpdateEmploymentDetails;
import com.bravivex.cloud.api.employment.outgoing.EmploymentDto;
import com.bravivex.cloud.api.util.APIController;
import com.bravivex.cloud.services.employment.Employment;
import com.bravivex.cloud.services.employment.EmploymentRole;
import com.bravivex.cloud.services.employment.EmploymentService;
import com.bravivex.cloud.services.session.Session;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class EmploymentController extends APIController {

	private final Logger log = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private EmploymentService mEmployments;
	
	
	@PostMapping(path = "/employments")
	public @ResponseBody Object add(Session session, @RequestBody @Valid AddEmployment data) { 
		
		UUID companyId = data.getCompanyId();
		UUID userId = data.getUserId();
		String userEmail = data.getUserEmail();
		// The role is converted first, so whatever roleFromData does with an unrecognised value
		// happens before addEmployment is reached.
		EmploymentRole role = mEmployments.roleFromData(data.getRole());
		
		Employment e = mEmployments.addEmployment(companyId, userId, userEmail, role);
		
		return respondWithItem("employment", EmploymentDto.create(e));
	}

	@GetMapping(path = "/employments")
	public @ResponseBody Object listEmployments(Session session) {

		Collection<Employment> es = mEmployments.findEmployments(); 
		
		// Each employment is mapped to its own DTO, and an empty collection gives an empty list.
		return respondWithItems("employments", es.stream().map(EmploymentDto::create).collect(Collectors.toList()));
	}

	@GetMapping(path = "/employment/{id}")
	public @ResponseBody Object getEmployment(Session session, @PathVariable UUID id) {
		
		Employment e = mEmployments.getEmployment(id);
		
		return respondWithItem("employment", EmploymentDto.create(e));
	}
	
	
	/**
	 * Only the role is read from the update body. The employment id comes from the path, and the
	 * updated employment is returned.
	 */
	@PutMapping(path = "/employment/{id}")
	public @ResponseBody Object updateEmploymentDetails(Session session, @PathVariable UUID id, @RequestBody @Valid UpdateEmploymentDetails data) {
		
		EmploymentRole role = mEmployments.roleFromData(data.getRole());

		Employment e = mEmployments.updateEmploymentDetails(id, role);
		
		return respondWithItem("employment", EmploymentDto.create(e));
	}
}
