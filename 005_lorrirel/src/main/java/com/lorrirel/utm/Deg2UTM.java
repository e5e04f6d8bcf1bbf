/*
 * Converts a latitude and longitude into a UTM zone, band letter, easting and northing, and
 * handles "zone-letter" cell identifiers such as "32-U". The constructor computes all values once.
 * utmIdent and getQuadrate turn a location into an identifier, and toLatLng maps an identifier
 * back to a point in that cell. expandQuadrant uses shiftZone and shiftLetter to list neighbouring
 * cells, with zones wrapping within 1 to 60 and letters within the 20-letter utmLetters table.
 */
package com.lorrirel.utm;

import java.util.ArrayList;
import java.util.List;

public class Deg2UTM {

  private static char[] utmLetters = {'C','D','E','F','G','H','J','K','L','M','N','P','Q','R','S','T','U','V','W','X'};

  private static byte min = 1;
  private static byte max = 60;

  /**
	 * South to North <br/>
	 * <b>NEVER</b> Change it!.
	 */
  static final String UTM_BAND_CHARS = "CDEFGHJKLMNPQRSTUVWXX";
  private final String rep;
  public final int Zone;
  public final char Letter;
  private double Easting;
  private double Northing;

	/**
	 * Expects "zone-letter". Input with no dash throws an index exception, and a non-numeric zone
	 * throws NumberFormatException. The result is the cell's centre.
	 */
	public static Location toLatLng(String utm) {
		String[] explode = utm.split("-");
		char letter = explode[1].charAt(0);
		byte zone = Byte.valueOf(explode[0]);

		int bandIdx = UTM_BAND_CHARS.indexOf(letter);

		// Bands are 8° high, starting at -80, e.g. band C (index 0) gives -76. Zones are 6° wide,
		// starting at -180, e.g. zone 1 gives -177. For X, indexOf takes the first match. A letter
		// not in the string gives index -1 and latitude -84.
		double lat = bandIdx * 8 - 76;
		double lng = (zone - 1) * 6 - 177;
		// In band V, zone 31 covers only 0° to 3° E and zone 32 covers 3° to 12° E, so the centres
		// 1.5 and 7.5 replace the regular ones.
		if (letter == 'V') {
			if (zone == 31) {
				lng = 1.5;
			} else if (zone == 32) {
				lng = 7.5;
			}
		}

		return new Location(lat , lng);
	}

  public Deg2UTM(double Lat,double Lon) {

    double pi = Math.PI;

		// The zone comes from longitude in 6° steps, e.g. lon 9 gives floor(32.5) = 32 and
		// lon -180 gives 1. In band V (56° to 64° N), zone 32 reaches west to 3° E, as toLatLng
		// expects.
		int n = (int)Math.floor(Lon / 6.0 + 31);
		if (Lat >= 56 && Lat < 64 && Lon >= 3 && Lon < 6)
			n = 32;
		this.Zone = n;

    // compute the latitude band letter from the latitude
		if (Lat<-72)
			this.Letter = 'C';
		else if (Lat<-64)
			this.Letter = 'D';
		else if (Lat<-56)
			this.Letter = 'E';
		else if (Lat<-48)
			this.Letter = 'F';
		else if (Lat<-40)
			this.Letter = 'G';
		else if (Lat<-32)
			this.Letter = 'H';
		else if (Lat<-24)
			this.Letter = 'J';
		else if (Lat<-16)
			this.Letter = 'K';
		else if (Lat<-8)
			this.Letter = 'L';
		else if (Lat<0)
			this.Letter = 'M';
		else if (Lat<8)
			this.Letter = 'N';
		else if (Lat<16)
			this.Letter = 'P';
		else if (Lat<24)
			this.Letter = 'Q';
		else if (Lat<32)
			this.Letter = 'R';
		else if (Lat<40)
			this.Letter = 'S';
		else if (Lat<48)
			this.Letter = 'T';
		else if (Lat<56)
			this.Letter = 'U';
		else if (Lat<64)
			this.Letter = 'V';
		else if (Lat<72)
			this.Letter = 'W';
		else
			this.Letter = 'X';

    //LatToUTM
    this.Easting = 0.5 * Math.log((1 + Math.cos(Lat * pi / 180) * Math.sin(Lon * pi / 180 - (6 * this.Zone - 183) * pi / 180)) / (1 - Math.cos(Lat * pi / 180) * Math.sin(Lon * pi / 180 - (6 * this.Zone - 183) * pi / 180))) * 0.9996 * 6399593.62 / Math.pow(1 + Math.pow(0.0820944379, 2) * Math.pow(Math.cos(Lat * pi / 180), 2), 0.5) * (1 + Math.pow(0.0820944379, 2) / 2 * Math.pow(0.5 * Math.log((1 + Math.cos(Lat * pi / 180) * Math.sin(Lon * pi / 180 - (6 * this.Zone - 183) * pi / 180)) / (1 - Math.cos(Lat * pi / 180) * Math.sin(Lon * pi / 180 - (6 * this.Zone - 183) * pi / 180))), 2) * Math.pow(Math.cos(Lat * pi / 180), 2) / 3) + 500000;
    // Rounds to centimetres, e.g. 500123.456 becomes 50012346 × 0.01.
    this.Easting = Math.round(this.Easting * 100) * 0.01;
    // The offset from the zone's central meridian, 6 × Zone − 183 (9° for zone 32), drives both
    // formulas. The final term depends only on latitude.
    this.Northing = (Math.atan(Math.tan(Lat * pi / 180) / Math.cos(Lon * pi / 180 - (6 * this.Zone - 183) * pi / 180)) - Lat * pi / 180) * 0.9996 * 6399593.625 / Math.sqrt(1 + 6.7394967420000E-3 * Math.pow(Math.cos(Lat * pi / 180), 2)) * (1 + 3.3697483710000E-3 * Math.pow(0.5 * Math.log((1 + Math.cos(Lat * pi / 180) * Math.sin(Lon * pi / 180 - (6 * this.Zone - 183) * pi / 180)) / (1 - Math.cos(Lat * pi / 180) * Math.sin(Lon * pi / 180 - (6 * this.Zone - 183) * pi / 180))), 2) * Math.pow(Math.cos(Lat * pi / 180), 2)) + 6397033.7875500005 * (Lat * pi / 180 - 5.05462255600000E-3 * (Lat * pi / 180 + Math.sin(2 * Lat * pi / 180) / 2) + 4.2582015310000E-5 * (3 * (Lat * pi / 180 + Math.sin(2 * Lat * pi / 180) / 2) + Math.sin(2 * Lat * pi / 180) * Math.pow(Math.cos(Lat * pi / 180), 2)) / 4 - 1.6740578950000E-7 * (5 * (3 * (Lat * pi / 180 + Math.sin(2 * Lat * pi / 180) / 2) + Math.sin(2 * Lat * pi / 180) * Math.pow(Math.cos(Lat * pi / 180), 2)) / 4 + Math.sin(2 * Lat * pi / 180) * Math.pow(Math.cos(Lat * pi / 180), 2) * Math.pow(Math.cos(Lat * pi / 180), 2)) / 3);
    // Band letters up to 'M' (south of the equator) get the 10,000,000 m false northing. Char order matches band order.
    if (this.Letter<='M')
				this.Northing = this.Northing + 10000000;
    // Rounding comes after the southern offset, so the stored value includes it.
    this.Northing = Math.round(this.Northing * 100) * 0.01;
		this.rep = "" + this.Zone +" " + this.Letter +" " + this.Easting +" " + this.Northing;

	}

	/**
	 * Gives the same "zone-letter" form that toLatLng and expandQuadrant parse.
	 */
	public String getQuadrate() {
		return Zone + "-" + String.valueOf(Letter);
	}

	/**
	 * Level n gives (2n+1)² cells, with the zone shift in the outer loop. For example, level 1
	 * around "32-U" runs from "31-T" to "33-V", giving 9 cells. A negative level gives an empty
	 * list.
	 */
	public static List<String> expandQuadrant(String quadate, byte level) {
		List<String> result= new ArrayList<>();
		if (level == 0) {
			result.add(quadate);
			return result;
		}

		String[] explode = quadate.split("-");
		char letter = explode[1].charAt(0);
		byte zone = Byte.valueOf(explode[0]);
		byte from = (byte) (level * -1);
		byte to   = level;

		for (byte x = from; x <= level; x++) {
			for (byte y = from; y <= level; y++) {
				result.add(shiftZone(zone, x) + "-" + shiftLetter(letter, y));
			}
		}
		return result;
	}

	public static String utmIdent(Location location) {
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		Deg2UTM utm = new Deg2UTM(lat, lon);
		return utm.getQuadrate();
	}

	/**
	 * The shift is reduced modulo 60 and then wrapped once into 1..60 for zones in that range. For
	 * example, zone 59 shifted by 3 gives 2, and zone 2 shifted by -3 gives 59.
	 */
	public static byte shiftZone(byte zone, byte shift) {

		if (shift == 0) {
			return zone;
		}

		shift = (byte)(shift % max);
		if (shift > 0) { // add
			if (zone + shift > max) {
				return (byte)(zone + shift - max);
			}
			return (byte)(zone + shift);
		} else {
			if (zone + shift < min) {
				return (byte)(zone + shift + max);
			}
			return (byte)(zone + shift);
		}
	}

	/**
	 * Looks up the letter's index and wraps past either end. For example, X (index 19) shifted by
	 * 2 gives index 1, D. The % keeps the sign, so -22 becomes -2.
	 */
	public static char shiftLetter(char letter, byte shift) {

		if (shift == 0) {
			return letter;
		}

		int length = utmLetters.length;
		shift = (byte) (shift % length);

		char l;
		char result = letter;
		for (int i = 0; i < length; i++) {

			l = utmLetters[i];
			if (letter == l) {
				if (shift > 0) {
					if (i + shift >= length) {
						return utmLetters[i + shift - length];
					}
					return utmLetters[i + shift];
				}
				if (i + shift < 0) {
					return utmLetters[i + shift + length];
				}
				return utmLetters[i + shift];
			}
		}

		return result;
	}

	/**
	 * Gives 60 × 20 = 1200 identifiers, zone by zone, from "1-C" to "60-X".
	 */
	public static List<String> getAllQuadrantes() {
		List<String> result = new ArrayList<>();

		int size = utmLetters.length;
		for (int x = Deg2UTM.min; x <= Deg2UTM.max; x++) {
			for (int y = 0; y < size; y++) {
				result.add(x + "-" + Deg2UTM.utmLetters[y]);
			}

		}

		return result;
	}

	/**
	 * override toString method.
	 * @return Zone + " " + Letter + " " + Easting + " " + Northing
	 */
  public String toString() {
			return "" + this.Zone + " " + this.Letter + " " + this.Easting + " " + this.Northing;
	}
}
