/*
 * Three POST endpoints take a validated body, pass its fields to RegistrationService and convert
 * the returned RegisterResult through respondWithResult, which alone picks status and body. A
 * finished registration answers 201 with account, user and email, and a pending one 202 with email
 * and expiry. A taken email answers 409, and a bad token or code 400.
 */
package com.bravivex.cloud.api.registration;

import com.bravivex.cloud.api.registration.incoming.Register;
import com.bravivex.cloud.api.registration.incoming.RegisterWithCode;
import com.bravivex.cloud.api.registration.incoming.RegisterWithToken;
import com.bravivex.cloud.api.util.APIController;
import com.bravivex.cloud.database.entities.RegistrationData;
import com.bravivex.cloud.services.account.Account;
import com.bravivex.cloud.services.registration.AlreadyRegistered;
import com.bravivex.cloud.services.registration.InvalidCode;
import com.bravivex.cloud.services.registration.InvalidToken;
import com.bravivex.cloud.services.registration.RegisterResult;
import com.bravivex.cloud.services.registration.RegistrationDone;
import com.bravivex.cloud.services.registration.RegistrationService;
import com.bravivex.cloud.services.registration.VerificationPending;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Registration: with email and password at once, or with the email first and then the token or
 * the code that is sent to that address.
 */
@Controller
public class RegistrationController extends APIController {

	/**
	 * The injected service decides every registration outcome; this controller only translates
	 * them.
	 */
	@Autowired
	private RegistrationService mRegistrations;


	@PostMapping(path = "/registrations")
	public @ResponseBody Object register(@RequestBody @Valid Register data, HttpServletResponse response) {

		// Password and names may be null here, since Register does not require them.
		RegisterResult result = mRegistrations.register(data.getEmail(), data.getPassword(), data.getFirstName(), data.getLastName());

		return respondWithResult(result, response);
	}

	@PostMapping(path = "/registrations/token")
	public @ResponseBody Object registerWithToken(@RequestBody @Valid RegisterWithToken data, HttpServletResponse response) {

		// Only the token identifies the registration in this call; no email is passed.
		RegisterResult result = mRegistrations.registerWithToken(data.getToken(), data.getPassword(), data.getFirstName(), data.getLastName());

		return respondWithResult(result, response);
	}

	@PostMapping(path = "/registrations/code")
	public @ResponseBody Object registerWithCode(@RequestBody @Valid RegisterWithCode data, HttpServletResponse response) {

		// The code travels together with the email, unlike on the token route.
		RegisterResult result = mRegistrations.registerWithCode(data.getEmail(), data.getCode(), data.getPassword(), data.getFirstName(), data.getLastName());

		return respondWithResult(result, response);
	}


	/**
	 * Each check tests a distinct subtype, so their order does not change the outcome. Any other
	 * subtype, or a null result, falls through to IllegalStateException.
	 */
	private Object respondWithResult(RegisterResult result, HttpServletResponse response) {
		if (result instanceof RegistrationDone) {
			Account account = ((RegistrationDone) result).getAccount();
			// The status is set on the servlet response before the body is built.
			response.setStatus(HttpStatus.CREATED.value());
			return respondWith("accountId", account.getId(), "userId", account.getUser().getId(), "email", account.getEmail());
		}
		if (result instanceof VerificationPending) {
			// The token and code are the proof of owning the email address: they go to that
			// address only, never into the answer.
			RegistrationData reg = ((VerificationPending) result).getRegistration();
			response.setStatus(HttpStatus.ACCEPTED.value());
			return respondWith("email", reg.getEmail(), "expiresAt", reg.getExpiresAt());
		}
		if (result instanceof AlreadyRegistered) {
			// failWithError is given the status itself, so the response parameter is not touched
			// on error paths.
			return failWithError(HttpStatus.CONFLICT, "already_registered", "the email is already registered");
		}
		if (result instanceof InvalidToken) {
			return failWithError(HttpStatus.BAD_REQUEST, "invalid_token", "unknown or expired token");
		}
		if (result instanceof InvalidCode) {
			return failWithError(HttpStatus.BAD_REQUEST, "invalid_code", "unknown or expired code");
		}
		throw new IllegalStateException("unexpected registration result: " + result);
	}
}
