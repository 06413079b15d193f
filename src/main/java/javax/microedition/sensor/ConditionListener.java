package javax.microedition.sensor;

/**
 * Told when a condition set on a channel is met.
 */
public interface ConditionListener {

	public void conditionMet(SensorConnection sensor, Data data, Condition condition);
}
