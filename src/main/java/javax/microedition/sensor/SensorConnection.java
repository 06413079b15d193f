/*
 * Represents an open sensor connection: data is pulled with getData or pushed to a DataListener
 * set with setDataListener, and getState reports the lifecycle through the STATE_ constants. The
 * boolean flags in the longer forms choose whether timestamps, uncertainties and validity are
 * filled in each returned Data.
 */
package javax.microedition.sensor;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * An open connection to one sensor, as Connector.open("sensor:...") returns it.
 */
public interface SensorConnection extends Connection {

	public static final int STATE_OPENED = 1;
	public static final int STATE_LISTENING = 2;
	public static final int STATE_CLOSED = 4;

	public Channel getChannel(ChannelInfo channelInfo);

	public Data[] getData(int bufferSize) throws IOException;

	public Data[] getData(int bufferSize, long bufferingPeriod, boolean isTimestampIncluded,
			boolean isUncertaintyIncluded, boolean isValidityIncluded) throws IOException;

	public int[] getErrorCodes();

	public String getErrorText(int errorCode);

	public SensorInfo getSensorInfo();

	public int getState();

	public void removeDataListener();

	public void setDataListener(DataListener listener, int bufferSize);

	public void setDataListener(DataListener listener, int bufferSize, long bufferingPeriod,
			boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded);
}
