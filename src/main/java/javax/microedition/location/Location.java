package javax.microedition.location;

/**
 * One fix from a LocationProvider. An invalid Location stands for a failed attempt and carries
 * no coordinates.
 */
public class Location {
	private QualifiedCoordinates coordinates;
	private float speed;
	private float course;
	private long timestamp;
	private AddressInfo addressInfo;
	private boolean valid;

	/**
	 * @param speed ground speed in metres per second, Float.NaN when not known
	 * @param course course over ground in degrees from true north, Float.NaN when not known
	 * @param timestamp time of the fix in milliseconds since the epoch
	 */
	Location(QualifiedCoordinates coordinates, float speed, float course, long timestamp,
			AddressInfo addressInfo, boolean valid) {
		this.coordinates = coordinates;
		this.speed = speed;
		this.course = course;
		this.timestamp = timestamp;
		this.addressInfo = addressInfo;
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}

	public float getSpeed() {
		return speed;
	}

	public float getCourse() {
		return course;
	}

	public AddressInfo getAddressInfo() {
		return addressInfo;
	}
}
