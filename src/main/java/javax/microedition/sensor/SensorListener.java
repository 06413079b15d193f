package javax.microedition.sensor;

/**
 * Told when a sensor becomes available or unavailable.
 */
public interface SensorListener {

	public void sensorAvailable(SensorInfo info);

	public void sensorUnavailable(SensorInfo info);
}
