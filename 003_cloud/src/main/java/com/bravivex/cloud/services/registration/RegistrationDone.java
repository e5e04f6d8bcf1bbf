/*
 * Result carrying the newly created account once a registration step completes it.
 */
package com.bravivex.cloud.services.registration;

import com.bravivex.cloud.services.account.Account;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class RegistrationDone implements Register2Result, Register3Result, Register4Result {

    private final Account account;
}
