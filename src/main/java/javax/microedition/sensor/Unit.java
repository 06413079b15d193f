package javax.microedition.sensor;

import com.ibm.ive.logging.Logger;

import java.util.Hashtable;

/**
 * Keeps one shared instance per symbol, so units with the same symbol are the same object and can
 * be compared with ==.
 */
public class Unit {

    private String symbol;
    private static Hashtable unitHashTable = null;

    // No arg constructor
    private Unit() {
    }

    // Constructor
    private Unit(String unitSymbol) {
        this.symbol = unitSymbol;
    }

    /**
     * Returns the Unit for the given symbol, creating it on first use
     * 
     * @param symbol
     *            String
     * 
     * @return Unit
     */
    public static synchronized Unit getUnit(String symbol) {

	Logger.log(486547471, 67108864, "Unit.java getUnit()");
	if (symbol == null) {
	    throw new NullPointerException("null symbol");
	}

	if (symbol.equals("")) {
	    throw new IllegalArgumentException("empty symbol");
	}

	// The table is created on the first valid request.
	if (unitHashTable == null) {
	    unitHashTable = new Hashtable();
	}

	// Symbols are matched with String equals, so "m" and "M" are different units.
	if (unitHashTable.containsKey(symbol)) {
	    return (Unit) unitHashTable.get(symbol);
	}

	Unit unit = new Unit(symbol);
	unitHashTable.put(symbol, unit);
	return unit;
    }

    /**
     * 
     * @return String
     */
    public String toString() {

	Logger.log(486547471, 67108864, "Unit.java toString()");
	return symbol;
    }
}
