/*
 * Result holding the saved pending registration whose token or code must be verified next.
 */
package com.bravivex.cloud.services.registration;

import com.bravivex.cloud.database.entities.RegistrationData;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class VerificationPending implements Register1Result, Register2Result {
    private final RegistrationData registration;
}
