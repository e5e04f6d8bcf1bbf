/*
 * Marker interface shared by the IHM record payload classes; it declares no methods.
 */
package com.bravivex.ihm.records;

public interface IhmPayload {

}
