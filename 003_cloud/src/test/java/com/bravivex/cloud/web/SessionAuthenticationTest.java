/*
 * Checks every registered Spring MVC handler whose method takes a Session parameter: it must
 * answer 401 with error code "unauthorized" when there is no token, when the token is unknown and
 * when the session has expired. The test logs in once through the inherited registerAndLogin, then
 * stores an expired copy of that session through SessionRepo. It then walks the handler table of
 * RequestMappingHandlerMapping, which gives one HTTP method and a concrete path per mapping
 * pattern. Each endpoint is called through the inherited call and json helpers.
 */
package com.bravivex.cloud.web;

import com.bravivex.cloud.CloudTestBase;
import com.bravivex.cloud.database.entities.SessionData;
import com.bravivex.cloud.database.repos.SessionRepo;
import com.bravivex.cloud.services.session.Session;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Raw Map is used for ResponseEntity bodies, so the rawtypes warning is suppressed.
 */
@SuppressWarnings("rawtypes")
public class SessionAuthenticationTest extends CloudTestBase {

    /**
     * Holds every request mapping in the context, so the test also covers endpoints added later
     * without being edited.
     */
    @Autowired
    private RequestMappingHandlerMapping mMappings;

    @Autowired
    private SessionRepo mSessionRepo;


    /**
     * Every /api method that takes a Session answers 401 without a session, with an unknown
     * token and with an expired one.
     */
    @Test
    public void apiMethodsTakingASessionRequireAValidOne() {
        String token = registerAndLogin();
        SessionData valid = mSessionRepo.findByToken(token);
        // The expired session belongs to the same account and exists in the repo, with a distinct
        // token and an expiry one second in the past. The test therefore checks expiry on its own,
        // apart from the unknown-token case.
        SessionData expired = mSessionRepo.save(SessionData.builder().token(token + "x").account(valid.getAccount())
                .expiresAt(new Date(System.currentTimeMillis() - 1000)).build());

        // Counts patterns checked, not handlers, since one mapping may declare several patterns.
        int checked = 0;
        for (Map.Entry<RequestMappingInfo, HandlerMethod> e : mMappings.getHandlerMethods().entrySet()) {
            // The parameter type is compared with ==, so only parameters declared exactly as
            // Session select a handler.
            if (!Arrays.stream(e.getValue().getMethodParameters()).anyMatch(p -> p.getParameterType() == Session.class)) {
                continue;
            }
            Set<RequestMethod> methods = e.getKey().getMethodsCondition().getMethods();
            // A mapping with no declared methods accepts any method, and GET is sent. With several
            // declared methods, only the first in the set's iteration order is tried; for example,
            // method = POST sends POST.
            HttpMethod method = methods.isEmpty() ? HttpMethod.GET : HttpMethod.valueOf(methods.iterator().next().name());
            for (String pattern : e.getKey().getPatternsCondition().getPatterns()) {
                assertTrue(pattern, pattern.startsWith("/api/"));
                // Every {name} placeholder gets the same random UUID, so /api/x/{id} becomes
                // /api/x/<uuid>. The 401 must therefore come before any lookup of that id.
                String path = pattern.replaceAll("\\{[^}]*\\}", UUID.randomUUID().toString());
                // null stands for the case with no token at all.
                for (String t : Arrays.asList(null, "no-such-token", expired.getToken())) {
                    ResponseEntity<Map> r = call(method, path, t, json());
                    // The message names method, path and token, so a failure points at the
                    // endpoint that let the request through.
                    assertEquals(method + " " + path + " " + t, 401, r.getStatusCodeValue());
                    assertEquals("unauthorized", r.getBody().get("code"));
                }
                checked++;
            }
        }
        // At least 10 checks must run. If the parameter filter matched nothing, the loop would
        // pass with no assertions.
        assertTrue(checked >= 10);
    }
}
