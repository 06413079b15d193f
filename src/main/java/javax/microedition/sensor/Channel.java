package javax.microedition.sensor;

/**
 * One channel of an open sensor connection, on which a MIDlet watches conditions. The data type
 * codes are the ones ChannelInfo.getDataType() returns.
 */
public interface Channel {

	public static final int DATA_TYPE_DOUBLE = 1;
	public static final int DATA_TYPE_INT = 2;
	public static final int DATA_TYPE_OBJECT = 4;

	public void addCondition(ConditionListener listener, Condition condition);

	public ChannelInfo getChannelInfo();

	public String getChannelUrl();

	public Condition[] getConditions(ConditionListener listener);

	public void removeAllConditions();

	public void removeCondition(ConditionListener listener, Condition condition);

	public void removeConditionListener(ConditionListener listener);
}
