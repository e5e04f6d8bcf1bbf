/*
 * Immutable employment that links a company and a user with a role. The customized Lombok builder
 * adds companyId and userId shortcuts that wrap a bare id in an id-only reference.
 */
package com.bravivex.cloud.services.employment;

import com.bravivex.cloud.services.company.Company;
import com.bravivex.cloud.services.user.User;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class Employment {
	private final UUID id;
	
	private final Company company;
	private final User user;
	
	private final EmploymentRole role;
	
	public static final class EmploymentBuilder {
		public EmploymentBuilder companyId(UUID id) {
			return company(Company.ref(id));
		}
		
		public EmploymentBuilder userId(UUID id) {
			return user(User.ref(id));
		}
	}
}
