package javax.microedition.sensor;

import com.ibm.ive.logging.Logger;

/**
 * Condition that an object meets when it equals the fixed limit. Numeric data never meets it.
 */
public final class ObjectCondition implements Condition {

    Object limit;

    public ObjectCondition(Object limit) {

    	Logger.log(486547471, 67108864, "ObjectCondition.java ObjectCondition()");
	// Rejecting null here lets isMet call limit.equals without a null check.
	if (limit == null) {
	    throw new NullPointerException("Null value for limit");
	}
	this.limit = limit;
    }

    /**
     * @return the fixed value to compare data received later on
     */
    public final Object getLimit() {

	Logger.log(486547471, 67108864, "ObjectCondition.java getLimit()");
	return limit;
    }

    /**
     * @return true if the specified value matches the condition, false
     *         otherwise
     */

    public boolean isMet(double value) {

	Logger.log(486547471, 67108864, "ObjectCondition.java isMet()");
        // no-op
        return false;
    }

    /**
     * @return true if the specified object matches the condition, false
     *         otherwise
     */

    public boolean isMet(Object object) {

	Logger.log(486547471, 67108864, "ObjectCondition.java isMet()");
        // Matching uses the limit's equals, with the limit as receiver, rather than identity.
        if (limit.equals(object)) {
            return true;
        }
        return false;
    }
}
