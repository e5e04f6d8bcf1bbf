/*
 * Outcome of an email-and-password login, as returned by SessionService.newSession.
 */
package com.bravivex.cloud.services.session;

public interface Auth1Result extends AuthResult
{
}
