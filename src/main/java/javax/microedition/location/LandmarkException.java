package javax.microedition.location;

/**
 * Thrown when a landmark store operation fails, e.g. on a store, landmark or category that is
 * missing or already there.
 */
public class LandmarkException extends Exception {
	public LandmarkException() {
	}

	public LandmarkException(String s) {
		super(s);
	}
}
