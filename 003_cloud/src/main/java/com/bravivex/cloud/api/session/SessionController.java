package com.bravivex.cloud.api.session;

import com.bravivex.cloud.api.session.incoming.NewSession;
import com.bravivex.cloud.api.util.APIController;
import com.bravivex.cloud.services.session.Auth1Result;
import com.bravivex.cloud.services.session.Authenticated;
import com.bravivex.cloud.services.session.Session;
import com.bravivex.cloud.services.session.SessionService;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Login: the token answered here goes into the X-NAUTI-SESSION header of later requests.
 */
@Controller
public class SessionController extends APIController {

	@Autowired
	private SessionService mSessions;


	@PostMapping(path = "/sessions")
	public @ResponseBody Object newSession(@RequestBody @Valid NewSession data) {

		Auth1Result result = mSessions.newSession(data.getEmail(), data.getPassword());

		if (result instanceof Authenticated) {
			Session s = ((Authenticated) result).getSession();
			return respondWith("token", s.getToken(), "expiresAt", s.getExpiresAt());
		}
		// EmailNotFound and InvalidPassword answer alike, so the answer does not tell which
		// emails have accounts.
		return failWithError(HttpStatus.UNAUTHORIZED, "invalid_credentials", "wrong email or password");
	}
}
