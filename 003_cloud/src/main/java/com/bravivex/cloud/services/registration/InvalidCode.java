/*
 * Result of a failed code registration: the email and code tried, plus the record found, null when
 * nothing matched.
 */
package com.bravivex.cloud.services.registration;

import com.bravivex.cloud.database.entities.RegistrationData;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class InvalidCode implements Register4Result {
    private final String email;
    private final String code;
    private final RegistrationData registration;
}
