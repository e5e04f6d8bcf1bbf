/*
 * Drives the ship endpoints over HTTP as one registered user. It creates a ship, reads it back by
 * id and by IMO number in either letter case, and updates it. It then builds four more ships whose
 * crew and company links differ and checks which of them the listing returns. The helpers post
 * ships, crew assignments and ship relations, and each asserts a 200 answer before taking ids out
 * of the response body.
 */
package com.bravivex.cloud.api.ship;

import com.bravivex.cloud.CloudTestBase;
import com.bravivex.cloud.database.entities.UserData;
import com.bravivex.cloud.database.repos.UserRepo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ShipControllerTest extends CloudTestBase {

    @Autowired
    private UserRepo mUserRepo;


    /**
     * Add, get, find by IMO number and update a ship; the list holds exactly the ships the
     * session's user is live crew of or whose related company employs it.
     */
    @Test
    public void addsGetsFindsUpdatesAndListsVisibleShips() {
        String email = newEmail();
        String token = registerAndLogin(email);
        // The session user's own id, so that the crew assignments and the employment below point
        // at the caller and not at another account.
        String userId = mUserRepo.findByEmail(email).getId().toString();
        // A second user saved straight through the repository, with no login; it serves only as
        // another crew member of the revoked ship.
        String other = mUserRepo.save(UserData.builder().email(newEmail()).build()).getId().toString();

        // The prefix is lowercase so the next assertions can show that the service stores IMO
        // numbers upper-cased.
        String imo = "imo" + UUID.randomUUID().toString().substring(0, 8);
        Map added = ship(call(HttpMethod.POST, "/api/ships", token, json("imoNumber", imo, "name", "Nemo", "type", "tanker")));
        String id = (String) added.get("id");
        assertEquals(imo.toUpperCase(), added.get("imoNumber"));
        assertEquals("Nemo", ship(call(HttpMethod.GET, "/api/ship/" + id, token, null)).get("name"));
        // The stored upper-case form finds the ship, and the next line shows that the lowercase
        // form given at creation finds the same one.
        assertEquals(id, ship(call(HttpMethod.GET, "/api/ship?imoNumber=" + imo.toUpperCase(), token, null)).get("id"));
        assertEquals(id, ship(call(HttpMethod.GET, "/api/ship?imoNumber=" + imo, token, null)).get("id"));
        ship(call(HttpMethod.PUT, "/api/ship/" + id, token, json("name", "Nautilus", "type", "submarine")));
        Map updated = ship(call(HttpMethod.GET, "/api/ship/" + id, token, null));
        assertEquals(Arrays.asList("Nautilus", "submarine"), Arrays.asList(updated.get("name"), updated.get("type")));

        // One ship per case. crewOf has a live assignment of the user; revoked had one that is
        // deleted. related belongs to the user's employer, and unrelated belongs only to a company
        // that does not employ the user.
        String crewOf = newShip(token), revoked = newShip(token), related = newShip(token), unrelated = newShip(token);
        assign(token, crewOf, userId);
        String assignment = assign(token, revoked, userId);
        assertEquals(200, call(HttpMethod.DELETE, "/api/crewassignment/" + assignment, token, null).getStatusCodeValue());
        // a live assignment of someone else does not make the revoked one count
        assign(token, revoked, other);
        String employer = insertCompany().toString(), stranger = insertCompany().toString();
        assertEquals(200, call(HttpMethod.POST, "/api/employments", token,
                json("companyId", employer, "userId", userId, "role", "regular")).getStatusCodeValue());
        relate(token, employer, related);
        relate(token, stranger, unrelated);
        // crewOf is also tied to the stranger company, yet it must be listed exactly once, through
        // its crew assignment.
        relate(token, stranger, crewOf);

        List<Map> listed = (List<Map>) call(HttpMethod.GET, "/api/ships", token, null).getBody().get("ships");
        Set<Object> ids = listed.stream().map(s -> s.get("id")).collect(Collectors.toSet());
        // Equal sizes mean no ship id appears twice in the list.
        assertEquals(listed.size(), ids.size());
        // The first ship made above is absent because the user has no crew or employer link to it,
        // so creating a ship does not by itself make it visible.
        assertEquals(new HashSet<>(Arrays.asList(crewOf, related)), ids);
    }


    // Creates a ship with only an IMO number and returns its id; the eight random UUID characters
    // keep the numbers distinct between calls.
    private String newShip(String token) {
        String imo = "IMO" + UUID.randomUUID().toString().substring(0, 8);
        return (String) ship(call(HttpMethod.POST, "/api/ships", token, json("imoNumber", imo))).get("id");
    }

    // Assigns the user to the ship as cook, asserts 200 and returns the new assignment id so the
    // caller can delete it later.
    private String assign(String token, String shipId, String userId) {
        ResponseEntity<Map> r = call(HttpMethod.POST, "/api/crewassignments", token, json("shipId", shipId, "userId", userId, "role", "cook"));
        assertEquals(200, r.getStatusCodeValue());
        return (String) ((Map) r.getBody().get("crewAssignment")).get("id");
    }

    // Links a company to a ship with the owner role and checks only the status.
    private void relate(String token, String companyId, String shipId) {
        assertEquals(200, call(HttpMethod.POST, "/api/shiprelations", token,
                json("companyId", companyId, "shipId", shipId, "role", "owner")).getStatusCodeValue());
    }

    // Unwraps the ship object and fails the test on any status other than 200 or when the body has
    // no ship key.
    private static Map ship(ResponseEntity<Map> response) {
        assertEquals(200, response.getStatusCodeValue());
        Map s = (Map) response.getBody().get("ship");
        assertNotNull(s);
        return s;
    }
}
