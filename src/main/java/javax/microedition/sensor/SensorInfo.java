/*
 * Describes one sensor as a read-only record: what it measures, its URL and connection type, its
 * channels, its largest buffer, and whether it can push availability and condition changes.
 */
package javax.microedition.sensor;

/**
 * Description of one sensor, as SensorManager.findSensors returns it.
 */
public interface SensorInfo {

	public ChannelInfo[] getChannelInfos();

	public int getConnectionType();

	public String getContextType();

	public String getDescription();

	public int getMaxBufferSize();

	public String getModel();

	public Object getProperty(String name);

	public String[] getPropertyNames();

	public String getQuantity();

	public String getUrl();

	public boolean isAvailabilityPushSupported();

	public boolean isAvailable();

	public boolean isConditionPushSupported();
}
