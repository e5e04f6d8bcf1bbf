/*
 * Result returned when the given email already belongs to an account, carrying that existing
 * account.
 */
package com.bravivex.cloud.services.registration;

import com.bravivex.cloud.services.account.Account;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class AlreadyRegistered implements Register1Result, Register2Result {
    private final Account account;
}
