package javax.microedition.location;

/**
 * Coordinates with their horizontal and vertical accuracy in metres (Float.NaN when not known).
 */
public class QualifiedCoordinates extends Coordinates {
	private float horizontalAccuracy;
	private float verticalAccuracy;

	public QualifiedCoordinates(double latitude, double longitude, float altitude,
			float horizontalAccuracy, float verticalAccuracy) {
		super(latitude, longitude, altitude);
		this.horizontalAccuracy = horizontalAccuracy;
		this.verticalAccuracy = verticalAccuracy;
	}

	public float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	public float getVerticalAccuracy() {
		return verticalAccuracy;
	}
}
