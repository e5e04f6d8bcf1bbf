package com.lorrirel.utm;

/**
 * degrees, minutes, seconds and direction for one dimension. Direction is either north/south or east/west.
 */
public class DMSCoordinate {
  private final String direction;
  private int degrees;
  private int m;
  private double s;

  public DMSCoordinate(String direction, double dd) {
    this.direction = direction;

    // The casts truncate toward zero, so negative input makes all three parts non-positive. For
    // example, 12.5 gives 12°30'0" and -12.5 gives -12, -30, -0.0.
    degrees = (int)dd;
    double d = (dd - (int)dd)*60;
    m = (int)d;
    s = (d - m)*60;
  }

  public int getDegrees() {
    return degrees;
  }

  public double getS() {
    return s;
  }

  public int getM() {
    return m;
  }

  public double getDecimal() {
    // The parts carry the sign of the value (see the constructor), so they are added as they
    // are, e.g. 12°30'0" gives 12.5 and -12°-30'-0" gives -12.5.
    return degrees + m/60.0 + s/3600.0;
  }

  public void setDegrees(int degrees) {
    this.degrees = degrees;
  }

  public void setMinutes(int m) {
    this.m = m;
  }

  public void setSeconds(double s) {
    this.s = s;
  }
  public String toDisplay() {
    return direction + degrees + "°" + m + "'" + (int)s + "\"";
  }

  public String toString() {
    return degrees + "°" + m + "'" + s + "\" " + direction;
  }
}
