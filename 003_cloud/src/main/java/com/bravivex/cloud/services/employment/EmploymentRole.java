/*
 * Employment roles, which EmploymentService stores as lowercase names.
 */
package com.bravivex.cloud.services.employment;

public enum EmploymentRole {
	LEGAL,
	MANAGER,
	REGULAR,
}
