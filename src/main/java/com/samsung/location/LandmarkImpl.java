/*
 * Landmark subclass that adds a public integer, instId, which starts at 20000 and can be replaced
 * through setInstId.
 */
package com.samsung.location;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Landmark;
import javax.microedition.location.QualifiedCoordinates;

public class LandmarkImpl extends Landmark {
	public int instId = 20000;
	public LandmarkImpl(String name, String description, QualifiedCoordinates coordinates, AddressInfo addressInfo) {
		super(name,description, coordinates,addressInfo);
	}
	public void setInstId(int instId){
		this.instId = instId;
	}
}
