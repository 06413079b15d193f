package javax.microedition.sensor;

/**
 * Description of one channel of a sensor.
 */
public interface ChannelInfo {

	public float getAccuracy();

	public int getDataType();

	public MeasurementRange[] getMeasurementRanges();

	public String getName();

	public int getScale();

	public Unit getUnit();
}
