package javax.microedition.location;

/**
 * Told when the terminal comes within the radius of registered coordinates, and when monitoring
 * starts or stops.
 */
public interface ProximityListener {
	void proximityEvent(Coordinates coordinates, Location location);

	void monitoringStateChanged(boolean isMonitoringActive);
}
