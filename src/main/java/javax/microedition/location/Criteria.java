package javax.microedition.location;

/**
 * What a MIDlet asks of a LocationProvider; LocationProvider.getInstance hands it to the native
 * layer, which picks a provider that meets it.
 */
public class Criteria {
	public static final int NO_REQUIREMENT = 0;

	private int horizontalAccuracy = NO_REQUIREMENT;

	public Criteria() {
	}

	/**
	 * @param accuracy the largest acceptable horizontal error in metres, or NO_REQUIREMENT
	 */
	public void setHorizontalAccuracy(int accuracy) {
		horizontalAccuracy = accuracy;
	}

	public int getHorizontalAccuracy() {
		return horizontalAccuracy;
	}
}
