package javax.microedition.sensor;

import com.ibm.ive.logging.Logger;

/**
 * Fixed description of a sensor's value range and resolution. Fields are set once in the
 * constructor and never changed.
 */
public class MeasurementRange {

    private double valueSmallest;
    private double valueLargest;
    private double valueResolution;

    /**
     * Constructor
     * 
     * @param smallest
     * @param largest
     * @param resolution
     */
    public MeasurementRange(double smallest, double largest, double resolution) {
	
	Logger.log(486547471, 67108864, "MeasurementRange.java MeasurementRange()");
        // Equal smallest and largest values are allowed and give a single-value range. A
        // resolution of zero is also allowed. Invalid arguments throw before any field is set.
        if (smallest > largest || resolution < 0) {
            throw new IllegalArgumentException("Arguments invalid");
        } else {
            valueSmallest = smallest;
            valueLargest = largest;
            valueResolution = resolution;
        }
    }

    /**
     * returns the largest measurement value accurately measured by the sensor
     * 
     * @return double
     */
    public double getLargestValue() {
    
	Logger.log(486547471, 67108864, "MeasurementRange.java getLargestValue()");
	return valueLargest;
    }

    /**
     * returns the resolution of the sensor for a MeasurementRange instance
     * 
     * @return double
     */
    public double getResolution() {
    
	Logger.log(486547471, 67108864, "MeasurementRange.java getResolution()");
	return valueResolution;
    }

    /**
     * returns the smallest measurement value accurately measured by the sensor
     * 
     * @return double
     */
    public double getSmallestValue() {
        
	Logger.log(486547471, 67108864, "MeasurementRange.java getSmallestValue()");
	return valueSmallest;
    }

}
