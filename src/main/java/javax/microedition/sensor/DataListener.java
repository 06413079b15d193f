package javax.microedition.sensor;

/**
 * Receives the data of a sensor connection as it is buffered.
 */
public interface DataListener {

	public void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
