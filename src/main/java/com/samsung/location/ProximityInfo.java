/*
 * Records one proximity registration: the owning MIDlet, its listener, and the coordinates and
 * radius it watches. LocationProviderImpl.forceFree removes entries from Manager's two proximity
 * vectors by matching mEntity.
 */
package com.samsung.location;

import com.ibm.ive.midp.MidletEntity;

import javax.microedition.location.Coordinates;
import javax.microedition.location.ProximityListener;

public class ProximityInfo {
	public MidletEntity mEntity = null;
	public ProximityListener piListener = null;
	public Coordinates coordinate = null;
	public float proximityRadius = 0.0F;
	
	ProximityInfo(MidletEntity mEntity, ProximityListener piListener, Coordinates coordinate, float proximityRadius) {
		this.mEntity = mEntity;
		this.coordinate = coordinate;
		this.proximityRadius = proximityRadius;
		this.piListener = piListener;
	}
	

}
