/*
 * Holds one numeric threshold and one of five comparison codes, both checked once in the
 * constructor, and tests sensor values against them. isMet(double) applies the stored relation as
 * "value op limit", while isMet(Object) returns false for any object. The fields are
 * package-private and are only assigned in the constructor.
 */
package javax.microedition.sensor;

import com.ibm.ive.logging.Logger;

public final class LimitCondition implements Condition {

    double    limit;

    String    operator;

    public LimitCondition(double limit, String operator) {

        Logger.log(486547471, 67108864, "LimitCondition.java LimitCondition()");
        // Without this check a null operator would fail on the first equals call below; here it
        // gets its own message.
        if (operator == null) {
            throw new NullPointerException("null operator");
        }
        // Only the exact, case-sensitive codes "eq", "gt", "ge", "lt" and "le" pass, so "GT" or "
        // gt" throws.
        if (!(operator.equals("eq")
            || operator.equals("gt")
            || operator.equals("ge")
            || operator.equals("lt") || operator
            .equals("le"))) {
            throw new IllegalArgumentException("invalid operator");
        }
        this.limit = limit;
        this.operator = operator;
    }

    public final double getLimit() {

        Logger.log(486547471, 67108864, "LimitCondition.java getLimit()");
        return limit;
    }

    public final String getOperator() {

        Logger.log(486547471, 67108864, "LimitCondition.java getOperator()");
        return operator;
    }

    /**
     * @return true if the specified value matches the condition, false otherwise
     */

    public boolean isMet(double value) {

        Logger.log(486547471, 67108864, "LimitCondition.java isMet()");
        // The constructor admits only these five codes, so exactly one branch applies. Example:
        // operator "ge" with limit 10 gives true for 10 and false for 9.9. "eq" uses exact double
        // equality, and a NaN value fails every relation.
        if (operator.equals("eq")) {
            if (value == limit) {
                return true;
            }
        } else if (operator.equals("gt")) {
            if (value > limit) {
                return true;
            }
        } else if (operator.equals("ge")) {
            if (value >= limit) {
                return true;
            }
        } else if (operator.equals("lt")) {
            if (value < limit) {
                return true;
            }
        } else if (operator.equals("le")) {
            if (value <= limit) {
                return true;
            }
        }
        // Reached when the chosen relation does not hold.
        return false;
    }

    /**
     * @return true if the specified object matches the condition, false
     *         otherwise
     */
    // no-op
    public boolean isMet(Object dataObj) {

        Logger.log(486547471, 67108864, "LimitCondition.java isMet()");
        // A numeric limit is never satisfied by an object here.
        return false;
    }

}
