/*
 * Outcome of a token check, as returned by SessionService.validateSession.
 */
package com.bravivex.cloud.services.session;

public interface Auth2Result extends AuthResult
{
}
