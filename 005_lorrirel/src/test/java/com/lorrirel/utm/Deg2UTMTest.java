/*
 * Checks conversion from degrees to UTM zone, latitude band, easting and northing, the zone-band
 * quadrant names built on it, and the way back from a quadrant to its centre and from
 * degrees-minutes-seconds to decimal degrees.
 */
package com.lorrirel.utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class Deg2UTMTest {

    @Test
    public void zoneBandAndQuadrantBack() {
        Deg2UTM munich = new Deg2UTM(48.137, 11.575);
        assertEquals(32, munich.Zone);
        assertEquals('U', munich.Letter);
        // The test reads the easting from the third space-separated field of toString and the
        // northing from the fourth.
        String[] parts = munich.toString().split(" ");
        assertEquals(691_600, Double.parseDouble(parts[2]), 200); // easting in metres
        assertEquals(5_334_700, Double.parseDouble(parts[3]), 200); // northing in metres
        // band M (0° to 8° S) is southern and takes the 10,000,000 m false northing
        assertEquals(9_557_872.61, Double.parseDouble(new Deg2UTM(-4, 3).toString().split(" ")[3]), 1);

        assertEquals("19-H", Deg2UTM.utmIdent(new Location(-33.45, -70.66))); // Santiago de Chile
        Location centre = Deg2UTM.toLatLng(munich.getQuadrate());
        // Zone 32 spans 6°E to 12°E and band U spans 48°N to 56°N, so the quadrant centre is
        // exactly 9°E, 52°N.
        assertEquals(52, centre.getLatitude(), 0);
        assertEquals(9, centre.getLongitude(), 0);

        List<String> around = Deg2UTM.expandQuadrant("1-C", (byte) 1);
        assertEquals(9, around.size());
        // The 3 × 3 block wraps: west of zone 1 is zone 60, and next to band C the test expects
        // band X.
        assertTrue(around.contains("60-X"));
        assertTrue(around.contains("2-D"));
        // 60 zones times 20 bands give 1200 quadrants.
        assertEquals(1200, Deg2UTM.getAllQuadrantes().size());
    }

    @Test
    public void dmsBackToDecimal() {
        // Longitude −0.5 has zero whole degrees, so the round trip shows that the sign survives
        // when the degree part cannot carry it.
        Location back = new DMSLocation(new Location(-12.5, -0.5)).getLocation();
        assertEquals(-12.5, back.getLatitude(), 1e-9);
        assertEquals(-0.5, back.getLongitude(), 1e-9);
        assertEquals(48.137, new DMSLocation(new Location(48.137, 11.575)).getLocation().getLatitude(), 1e-9);
    }
}
