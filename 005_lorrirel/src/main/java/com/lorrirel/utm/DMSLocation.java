/*
 * Splits a location into a north and an east degree-minute-second coordinate and rebuilds a
 * location from their decimal values; a null location gives 0 for both.
 */
package com.lorrirel.utm;

public class DMSLocation {
  private final DMSCoordinate north;
  private final DMSCoordinate east;

  public DMSLocation(Location location) {
		this.north = new DMSCoordinate("N", location != null ? location.getLatitude() : 0);
    this.east = new DMSCoordinate("E", location != null ? location.getLongitude() : 0);
  }

  public DMSCoordinate getNorth() {
    return north;
  }

  public DMSCoordinate getEast() {
    return east;
  }

  public Location getLocation() {
    return new Location(north.getDecimal(), east.getDecimal());
  }

  public String toString() {
    return north + " " + east;
  }
}
