/*
 * Spring Security token wrapping a Session, with the session token as credentials and the
 * session's account as principal.
 */
package com.bravivex.cloud.web;

import com.bravivex.cloud.services.account.Account;
import com.bravivex.cloud.services.session.Session;

import org.springframework.security.authentication.AbstractAuthenticationToken;

public class SessionAuthentication extends AbstractAuthenticationToken
{
	private final Session mSession;
	
	public SessionAuthentication(Session session)
	{
		// Passing null gives the token no granted authorities.
		super(null);
		
		mSession = session;
	}
	
	public Session getSession()
	{
		return mSession;
	}
	
	@Override
	public String getCredentials()
	{
		return mSession.getToken();
	}

	@Override
	public Account getPrincipal()
	{
		// The principal is exposed only after the token is marked authenticated, as the filter
		// does once validation succeeds.
		if (this.isAuthenticated())
			return mSession != null ? mSession.getAccount() : null;
		else
			return null; 
	}

}
