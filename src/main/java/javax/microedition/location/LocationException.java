package javax.microedition.location;

/**
 * Thrown when a location request cannot be met, e.g. on a timeout or a reset.
 */
public class LocationException extends Exception {
	public LocationException() {
	}

	public LocationException(String s) {
		super(s);
	}
}
