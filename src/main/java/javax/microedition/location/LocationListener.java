package javax.microedition.location;

/**
 * Receives the periodic fixes and the state changes of a LocationProvider.
 */
public interface LocationListener {
	void locationUpdated(LocationProvider provider, Location location);

	void providerStateChanged(LocationProvider provider, int newState);
}
