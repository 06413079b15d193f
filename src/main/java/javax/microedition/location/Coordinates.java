package javax.microedition.location;

import com.samsung.location.Util;

/**
 * A point in WGS84: latitude and longitude in degrees, altitude in metres (Float.NaN when not
 * known).
 */
public class Coordinates {
	private double latitude;
	private double longitude;
	private float altitude;

	/**
	 * @throws IllegalArgumentException if latitude is outside [-90, 90] or longitude outside
	 * [-180, 180], or either is NaN
	 */
	public Coordinates(double latitude, double longitude, float altitude) {
		Util.checkRange(latitude, -90.0, 90.0, "Illegal latitude: ");
		Util.checkRange(longitude, -180.0, 180.0, "Illegal longitude: ");
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}
}
