/*
 * Marker shared by every login and token-check outcome; it declares no members.
 */
package com.bravivex.cloud.services.session;

public interface AuthResult
{
}
