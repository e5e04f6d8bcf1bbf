/*
 * Checks that a ship relation can name its ship either by id or by an IMO number the service has
 * not seen yet. In the second case the ship is created on the fly with its number upper-cased.
 * Both relations must then appear in the list, and one must come back unchanged when fetched by
 * id.
 */
package com.bravivex.cloud.api.shiprelation;

import com.bravivex.cloud.CloudTestBase;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ShipRelationControllerTest extends CloudTestBase {

    /** Relate a company to a ship by id, and by an IMO number that creates the ship; list; get. */
    @Test
    public void addsByShipIdAndByNewImoNumberListsAndGets() {
        String token = registerAndLogin();
        String companyId = insertCompany().toString();
        Map ship = (Map) call(HttpMethod.POST, "/api/ships", token,
                json("imoNumber", "IMO" + UUID.randomUUID().toString().substring(0, 8))).getBody().get("ship");

        Map byId = relation(call(HttpMethod.POST, "/api/shiprelations", token,
                json("companyId", companyId, "shipId", ship.get("id"), "role", "owner")));
        assertEquals(companyId, byId.get("companyId"));
        assertEquals(ship.get("id"), byId.get("shipId"));
        assertEquals("owner", byId.get("role"));

        // The number is random and lowercase, so no ship has it yet and the relation must create
        // one.
        String imo = "imo" + UUID.randomUUID().toString().substring(0, 8);
        Map byImo = relation(call(HttpMethod.POST, "/api/shiprelations", token,
                json("companyId", companyId, "shipImoNumber", imo, "role", "manager")));
        // Looked up with the lowercase number; the created ship's id must match the relation's
        // shipId.
        Map created = (Map) call(HttpMethod.GET, "/api/ship?imoNumber=" + imo, token, null).getBody().get("ship");
        assertEquals(created.get("id"), byImo.get("shipId"));
        assertEquals(imo.toUpperCase(), created.get("imoNumber"));

        List<Map> all = (List<Map>) call(HttpMethod.GET, "/api/shiprelations", token, null).getBody().get("shipRelations");
        List<Object> ids = all.stream().map(r -> r.get("id")).collect(Collectors.toList());
        // The check uses contains and not equality, since the list may hold other relations as
        // well.
        assertTrue(ids.contains(byId.get("id")) && ids.contains(byImo.get("id")));
        // The two relations are compared as whole maps, so the fetched one must match the created
        // one in every field.
        assertEquals(byImo, relation(call(HttpMethod.GET, "/api/shiprelation/" + byImo.get("id"), token, null)));
    }


    private static Map relation(ResponseEntity<Map> response) {
        assertEquals(200, response.getStatusCodeValue());
        Map r = (Map) response.getBody().get("shipRelation");
        assertNotNull(r);
        return r;
    }
}
