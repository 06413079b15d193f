/*
 * Describes a numeric interval whose ends are each inclusive or exclusive, and tests double values
 * against it. The constructor rejects reversed limits and unknown operator codes. It also rejects
 * any zero-width range that is not inclusive at both ends. After that, isMet(double) picks one of
 * four comparison pairs from the stored codes. isMet(Object) always returns false.
 */
package javax.microedition.sensor;

import com.ibm.ive.logging.Logger;

public final class RangeCondition implements Condition {

    double lowerLimit;
    String lowerOp;
    double upperLimit;
    String upperOp;

    public RangeCondition(double lowerLimit, String lowerOp,
	    double upperLimit, String upperOp) {

	Logger.log(486547471, 67108864, "RangeCondition.java RangeCondition()");
        // Equal limits pass this check and are handled further down. NaN limits also pass, because
        // every comparison with NaN is false.
        if (lowerLimit > upperLimit) {
            throw new IllegalArgumentException("improper limits");
        }
        // The lower operator must be "ge" or "gt". A null lowerOp throws NullPointerException from
        // the equals call.
        if (!(lowerOp.equals("ge") ||
                lowerOp.equals("gt"))) {
            throw new IllegalArgumentException("improper operations");
        }
        // The upper operator must be "le" or "lt", so the interval always opens upward from
        // lowerLimit.
        if (!(upperOp.equals("le") ||
                upperOp.equals("lt"))) {
            throw new IllegalArgumentException("improper operations");
        }
        // When the limits are equal, only [x, x] can contain a value. For example, 5 "gt" with 5
        // "le" matches nothing and is rejected.
        if (lowerLimit == upperLimit) {
            if (!(lowerOp.equals("ge") &&
                    upperOp.equals("le"))) {
                throw new IllegalArgumentException(
                        "improper limits/operations");
            }
        }
        this.lowerLimit = lowerLimit;
        this.lowerOp = lowerOp;
        this.upperLimit = upperLimit;
        this.upperOp = upperOp;

    }

    /**
     * @return the lower limit of allowed range
     */
    public final double getLowerLimit() {
    
	Logger.log(486547471, 67108864, "RangeCondition.java getLowerLimit()");
	return lowerLimit;
    }

    /**
     * @return the operator for the lower limit of allowed range
     */
    public final String getLowerOp() {

	Logger.log(486547471, 67108864, "RangeCondition.java getLowerOp()");
	return lowerOp;
    }

    /**
     * @return the upper limit of allowed range
     */
    public final double getUpperLimit() {

	Logger.log(486547471, 67108864, "RangeCondition.java getUpperLimit()");
        return upperLimit;
    }

    /**
     * @return the operator for the upper limit of allowed range
     */
    public final String getUpperOp() {

	Logger.log(486547471, 67108864, "RangeCondition.java getUpperOp()");
        return upperOp;
    }

    /**
     * @return true if the specified value matches the condition, false
     *         otherwise
     */

    public boolean isMet(double value) {

	Logger.log(486547471, 67108864, "RangeCondition.java isMet()");
        // The four branches cover every operator pair the constructor accepts. Example: lower 0
        // "ge" and upper 10 "lt" gives true for 0 and false for 10.
        if (lowerOp.equals("gt") &&
                upperOp.equals("lt")) {
            if ((value > lowerLimit) && (value < upperLimit)) {
                return true;
            }
        } else if (lowerOp.equals("ge") &&
                upperOp.equals("le")) {
            if ((value >= lowerLimit) && (value <= upperLimit)) {
                return true;
            }
        } else if (lowerOp.equals("ge") &&
                upperOp.equals("lt")) {
            if ((value >= lowerLimit) && (value < upperLimit)) {
                return true;
            }
        } else if (lowerOp.equals("gt") &&
                upperOp.equals("le")) {
            if ((value > lowerLimit) && (value <= upperLimit)) {
                return true;
            }
        }
        // The value lies outside the interval, or it is NaN.
        return false;
    }

    /**
     * @return true if the specified object matches the condition, false
     *         otherwise
     */
    public boolean isMet(Object object) {

	Logger.log(486547471, 67108864, "RangeCondition.java isMet()");
        // no-op
        return false;
    }
}
