/*
 * Result of a failed token registration: the token tried and its record, null when nothing
 * matched.
 */
package com.bravivex.cloud.services.registration;

import com.bravivex.cloud.database.entities.RegistrationData;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class InvalidToken implements Register3Result {
    private final String token;
    private final RegistrationData registration;
}
