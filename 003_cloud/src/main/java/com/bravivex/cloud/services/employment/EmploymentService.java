/*
 * Spring service that creates, lists, reads and updates employments through EmploymentRepo. It
 * converts each stored EmploymentData into an Employment whose company and user are id-only
 * references. Roles are persisted as lowercase strings and parsed back by upper-casing them. Id
 * lookups go through fetchEmploymentData, which turns a missing row into NotFoundException.
 */
package com.bravivex.cloud.services.employment;

import com.bravivex.cloud.database.entities.EmploymentData;
import com.bravivex.cloud.database.repos.EmploymentRepo;
import com.bravivex.cloud.services.AbstractEntityService;
import com.bravivex.cloud.services.NotFoundException;
import com.bravivex.cloud.services.company.Company;
import com.bravivex.cloud.services.user.User;
import com.bravivex.cloud.services.user.UserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmploymentService extends AbstractEntityService {
	private final EmploymentRepo mEmploymentRepo;
	private final UserService mUsers;
	
	@Autowired
	public EmploymentService(EmploymentRepo employmentRepo, UserService users) {
		mEmploymentRepo = employmentRepo;
		mUsers = users;
	}
	
	@Transactional
	public Employment addEmployment(UUID companyId, UUID userId, String userEmail, EmploymentRole role) {
		// When only an email is given, the user is looked up by that email and created if absent,
		// inside the same transaction as the save. If both userId and userEmail are null, userId
		// stays null.
		if (userId == null && userEmail != null) {
			User user = mUsers.maybeGetUserByEmail(userEmail);
			if (user == null) {
				user = mUsers.addUser(userEmail, null, null);
			}
			userId = user.getId();
		}
		
		EmploymentData data = mEmploymentRepo.save(EmploymentData.builder()
				.company(companyDataRef(companyId))
				.user(userDataRef(userId))
				.role(roleToData(role))
				.build()
		);
		return employmentFromData(data);
	}
	
	public Collection<Employment> findEmployments() {
		return employmentsFromData(mEmploymentRepo.findAll());
	}
	
	public Employment getEmployment(UUID id) {
		EmploymentData data = fetchEmploymentData(id);
		return employmentFromData(data);
	}
	
	public Employment updateEmploymentDetails(UUID id, EmploymentRole role) {
		EmploymentData data = fetchEmploymentData(id);
		
		data.setRole(roleToData(role));
		
		// The save writes the changed role and returns the stored entity, which is then used to
		// build the result.
		data = mEmploymentRepo.save(data);
		return employmentFromData(data);
	}
	
	private EmploymentData fetchEmploymentData(UUID id) {
		EmploymentData data = mEmploymentRepo.findOne(id);
		if (data == null) {
			throw new NotFoundException("no such employment: " + id);
		}
		return data;
	}
	
	public Employment employmentFromData(EmploymentData data) {
		if (data == null) {
			return null;
		}
		
		return Employment.builder()
				.id(data.getId())
				
				.company(Company.ref(data.getCompany().getId()))
				.user(User.ref(data.getUser().getId()))
				
				.role(roleFromData(data.getRole()))
				.build();
	}
	
	public Collection<Employment> employmentsFromData(Iterable<EmploymentData> data) {
		if (data == null) {
			return null;
		}
		
		Collection<Employment> res = new ArrayList<>();
		data.forEach(d -> res.add(employmentFromData(d)));
		return res;
	}
	
	public EmploymentRole roleFromData(String data) {
		if (data == null) {
			return null;
		}
		// For example, the stored value "manager" becomes MANAGER. A string that matches no
		// constant makes valueOf throw IllegalArgumentException.
		return EmploymentRole.valueOf(data.toUpperCase());
	}
	
	public String roleToData(EmploymentRole role) {
		if (role == null) {
			return null;
		}
		return role.toString().toLowerCase();
	}
}
