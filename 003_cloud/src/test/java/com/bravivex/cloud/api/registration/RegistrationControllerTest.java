/*
 * Drives registration and login over HTTP. The verify token and code are never returned by the
 * API, so the tests read them from the pending RegistrationData through RegistrationRepo. They
 * also rewrite that row's expiry to test refusals after expiry.
 */
package com.bravivex.cloud.api.registration;

import com.bravivex.cloud.CloudTestBase;
import com.bravivex.cloud.database.entities.RegistrationData;
import com.bravivex.cloud.database.repos.RegistrationRepo;
import com.bravivex.cloud.util.StreamUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Registration and login (POST /api/registrations, /api/registrations/token|code, /api/sessions).
 */
@SuppressWarnings("rawtypes")
public class RegistrationControllerTest extends CloudTestBase {

    @Autowired
    private RegistrationRepo mRegistrationRepo;


    /** Register with a password, log in, use the token; refusals. */
    @Test
    public void registersLogsInAndUsesTheSession() {
        String email = newEmail();
        // With a password the account is created at once and the answer is 201.
        assertEquals(201, register(json("email", email, "password", "pw1", "firstName", "Ann", "lastName", "Lee")).getStatusCodeValue());
        ResponseEntity<Map> again = register(json("email", email, "password", "pw1"));
        // A second registration with the same email answers 409 with code already_registered.
        assertEquals(409, again.getStatusCodeValue());
        assertEquals("already_registered", again.getBody().get("code"));

        // A wrong password and an unknown email both answer 401.
        assertEquals(401, login(email, "wrong").getStatusCodeValue());
        assertEquals(401, login(newEmail(), "pw1").getStatusCodeValue());

        ResponseEntity<Map> session = login(email, "pw1");
        assertEquals(200, session.getStatusCodeValue());
        assertNotNull(session.getBody().get("expiresAt"));
        String token = (String) session.getBody().get("token");
        // The session token is accepted on a protected endpoint.
        assertEquals(200, call(HttpMethod.GET, "/api/employments", token, null).getStatusCodeValue());
    }

    /** Register with the email only, then complete with the token or the code. */
    @Test
    public void completesPendingRegistrationsWithTokenOrCode() {
        String byToken = newEmail();
        // Without a password the registration stays pending and the answer is 202.
        ResponseEntity<Map> pending = register(json("email", byToken));
        assertEquals(202, pending.getStatusCodeValue());
        // neither token nor code is echoed
        assertEquals(new HashSet<>(Arrays.asList("email", "expiresAt")), pending.getBody().keySet());
        ResponseEntity<Map> done = call(HttpMethod.POST, "/api/registrations/token", null,
                json("token", stored(byToken).getVerifyToken(), "password", "pw2"));
        assertEquals(201, done.getStatusCodeValue());
        assertEquals(byToken, done.getBody().get("email"));
        // The password given on completion is the one that logs in.
        assertEquals(200, login(byToken, "pw2").getStatusCodeValue());

        String byCode = newEmail();
        assertEquals(202, register(json("email", byCode)).getStatusCodeValue());
        // Completion by code needs the email as well as the code.
        assertEquals(201, call(HttpMethod.POST, "/api/registrations/code", null,
                json("email", byCode, "code", stored(byCode).getVerifyCode(), "password", "pw3")).getStatusCodeValue());
        assertEquals(200, login(byCode, "pw3").getStatusCodeValue());
    }

    /** Unknown and expired tokens and codes are refused, and create no account. */
    @Test
    public void refusesUnknownAndExpiredTokensAndCodes() {
        String email = newEmail();
        register(json("email", email));
        RegistrationData reg = stored(email);

        // An unknown token and a wrong code each answer their own error code.
        assertEquals("invalid_token", withToken("no-such-token").getBody().get("code"));
        assertEquals("invalid_code", withCode(email, "WRONGCODE1").getBody().get("code"));

        // Moves the expiry one second into the past, so the real token and code are now expired.
        reg.setExpiresAt(new Date(System.currentTimeMillis() - 1000));
        mRegistrationRepo.save(reg);
        assertEquals(400, withToken(reg.getVerifyToken()).getStatusCodeValue());
        assertEquals(400, withCode(email, reg.getVerifyCode()).getStatusCodeValue());
        // pw4 was the password in every refused attempt, so the 401 shows none of them created an
        // account.
        assertEquals(401, login(email, "pw4").getStatusCodeValue());
    }


    private ResponseEntity<Map> register(Object body) {
        return call(HttpMethod.POST, "/api/registrations", null, body);
    }

    private ResponseEntity<Map> withToken(String token) {
        return call(HttpMethod.POST, "/api/registrations/token", null, json("token", token, "password", "pw4"));
    }

    private ResponseEntity<Map> withCode(String email, String code) {
        return call(HttpMethod.POST, "/api/registrations/code", null, json("email", email, "code", code, "password", "pw4"));
    }

    private ResponseEntity<Map> login(String email, String password) {
        return call(HttpMethod.POST, "/api/sessions", null, json("email", email, "password", password));
    }

    private RegistrationData stored(String email) {
        // Scans all registrations for the first one with this email; get throws
        // NoSuchElementException when there is none.
        return StreamUtils.stream(mRegistrationRepo.findAll()).filter(r -> r.getEmail().equals(email)).findFirst().get();
    }
}
