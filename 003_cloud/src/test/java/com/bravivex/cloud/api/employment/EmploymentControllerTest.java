/*
 * Tests the employment API against the running service, with a freshly inserted company in each
 * test. Besides the HTTP answers, the tests check storage through EmploymentRepo and UserRepo: a
 * user created from an email, and rows left unchanged after refusals.
 */
package com.bravivex.cloud.api.employment;

import com.bravivex.cloud.CloudTestBase;
import com.bravivex.cloud.database.repos.EmploymentRepo;
import com.bravivex.cloud.database.repos.UserRepo;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class EmploymentControllerTest extends CloudTestBase {

    @Autowired
    private EmploymentRepo mEmploymentRepo;

    @Autowired
    private UserRepo mUserRepo;


    /** Add by email (creating the user) and by user id, list, get, update the role. */
    @Test
    public void addsListsGetsAndUpdatesEmployments() {
        String token = registerAndLogin();
        String companyId = insertCompany().toString();
        String email = newEmail();

        // The email has no account yet; the userId in the answer matching the repository lookup
        // shows the service created the user.
        Map byEmail = employment(call(HttpMethod.POST, "/api/employments", token,
                json("companyId", companyId, "userEmail", email, "role", "Regular")));
        String userId = (String) byEmail.get("userId");
        assertEquals(userId, mUserRepo.findByEmail(email).getId().toString());
        assertEquals(companyId, byEmail.get("companyId"));
        // The role is sent as Regular and comes back as regular, so roles are accepted regardless
        // of case and answered in lower case.
        assertEquals("regular", byEmail.get("role"));

        // The second route names an existing user by id instead of by email.
        Map byId = employment(call(HttpMethod.POST, "/api/employments", token,
                json("companyId", companyId, "userId", userId, "role", "manager")));
        String id = (String) byId.get("id");
        assertEquals(userId, byId.get("userId"));

        List<Map> all = (List<Map>) call(HttpMethod.GET, "/api/employments", token, null).getBody().get("employments");
        List<Object> ids = all.stream().map(e -> e.get("id")).collect(Collectors.toList());
        // Other tests add employments too, so only the presence of both new ids is checked.
        assertTrue(ids.contains(id) && ids.contains(byEmail.get("id")));

        assertEquals("manager", employment(call(HttpMethod.GET, "/api/employment/" + id, token, null)).get("role"));
        // An update with LEGAL answers legal, and the following GET shows the change was stored.
        assertEquals("legal", employment(call(HttpMethod.PUT, "/api/employment/" + id, token, json("role", "LEGAL"))).get("role"));
        assertEquals("legal", employment(call(HttpMethod.GET, "/api/employment/" + id, token, null)).get("role"));
    }

    /** Unknown ids answer 404; a role EmploymentRole does not know is refused and nothing is stored. */
    @Test
    public void refusesUnknownIdsAndRoles() {
        String token = registerAndLogin();
        String companyId = insertCompany().toString();
        String unknown = "/api/employment/" + UUID.randomUUID();
        // A random UUID matches no employment, so GET and PUT both answer 404.
        assertEquals(404, call(HttpMethod.GET, unknown, token, null).getStatusCodeValue());
        assertEquals(404, call(HttpMethod.PUT, unknown, token, json("role", "legal")).getStatusCodeValue());

        // The count is compared relative to its value before the call, because the database is
        // shared.
        long before = mEmploymentRepo.count();
        String email = newEmail();
        assertEquals(400, call(HttpMethod.POST, "/api/employments", token,
                json("companyId", companyId, "userEmail", email, "role", "captain")).getStatusCodeValue());
        assertEquals(before, mEmploymentRepo.count());
        // The refused request created no user for its email either, so the role is checked before
        // the user is made.
        assertEquals(null, mUserRepo.findByEmail(email));

        // The same email succeeds with a valid role, which shows the earlier refusal left nothing
        // behind that blocks it.
        String id = (String) employment(call(HttpMethod.POST, "/api/employments", token,
                json("companyId", companyId, "userEmail", email, "role", "regular"))).get("id");
        // A refused update must leave the stored role unchanged, as the GET after it checks.
        assertEquals(400, call(HttpMethod.PUT, "/api/employment/" + id, token, json("role", "captain")).getStatusCodeValue());
        assertEquals("regular", employment(call(HttpMethod.GET, "/api/employment/" + id, token, null)).get("role"));
    }


    // Requires status 200 and an employment object in the body, and returns that object.
    private static Map employment(ResponseEntity<Map> response) {
        assertEquals(200, response.getStatusCodeValue());
        Map e = (Map) response.getBody().get("employment");
        assertNotNull(e);
        return e;
    }
}
