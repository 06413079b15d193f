package javax.microedition.sensor;

/**
 * The values of one channel read in one go.
 */
public interface Data {

	public ChannelInfo getChannelInfo();

	public double[] getDoubleValues();

	public int[] getIntValues();

	public Object[] getObjectValues();

	public long getTimestamp(int index);

	public float getUncertainty(int index);

	public boolean isValid(int index);
}
