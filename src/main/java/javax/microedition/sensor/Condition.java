package javax.microedition.sensor;

/**
 * A condition on the values of a channel.
 */
public interface Condition {

	public boolean isMet(double value);

	public boolean isMet(Object value);
}
