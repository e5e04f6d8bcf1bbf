/*
 * Servlet filter, run once per request, that reads the session token from the X-NAUTI-SESSION
 * header and validates it through SessionService. On an Authenticated result it stores an
 * authenticated SessionAuthentication in the security context. Any other result lets the request
 * continue down the chain without an authentication, so later security checks make the access
 * decision.
 */
package com.bravivex.cloud.web;

import com.bravivex.cloud.services.session.Auth2Result;
import com.bravivex.cloud.services.session.Authenticated;
import com.bravivex.cloud.services.session.Session;
import com.bravivex.cloud.services.session.SessionService;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class SessionAuthenticationFilter extends OncePerRequestFilter
{
	public static final String SESSION_HEADER_NAME = "X-NAUTI-SESSION";
	
	@Autowired
	private SessionService mSessionService;
	
	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException
	{
		String token = request.getHeader(SESSION_HEADER_NAME);
		// The header may be absent, so the token can be null, and handling that case is left to
		// validateSession.
		Auth2Result authResult = mSessionService.validateSession(token);

		if (authResult instanceof Authenticated)
		{
			Session session = ((Authenticated)authResult).getSession();
			SessionAuthentication auth = new SessionAuthentication(session);
			// Marking the token authenticated is what makes getPrincipal return the session's
			// account.
			auth.setAuthenticated(true);
	   		SecurityContextHolder.getContext().setAuthentication(auth);
		}
		
		// continue filtering normally
		chain.doFilter(request, response);
	}
}
