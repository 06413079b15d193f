/*
 * Describes one channel of one sensor by asking native code for each attribute, keyed by sensor
 * id, channel id and an attribute index. Every getter goes through nGetSensorChannelAttr, which
 * fills either a one-element String array or a matrix of doubles, and the string is then parsed
 * into the needed type. Name, accuracy, data type and scale are fetched anew on each call, while
 * measurement ranges and unit are fetched once and kept in fields. getMeasurementRanges depends on
 * getDataType and on the range count table kept by SensorManagerImpl.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.MeasurementRange;
import javax.microedition.sensor.Unit;

public class ChannelInfoImpl implements ChannelInfo {
	
	/**
	 * Private, so code outside this class must supply both ids.
	 */
	private ChannelInfoImpl() {}
	
	ChannelInfoImpl(int channelID, int sensorID) {
		Logger.log(486547471, 67108864, "ChannelInfoImpl.java ChannelInfoImpl() start");
		this.channelID = channelID;
		this.sensorID = sensorID; 

		Logger.log(486547471, 67108864, "ChannelInfoImpl.java ChannelInfoImpl() end");

	}
	public float getAccuracy() {
        String[] attribVal = new String[1];
        // call JNI to get Accuracy
        nGetSensorChannelAttr(sensorID, channelID, IDX_ACRY, attribVal, null);
	
		// The string is parsed once for the log and again on return, so a value that is not a
		// number throws NumberFormatException from this log line before anything is returned.
		Logger.log(486547471, 67108864, "ChannelInfoImpl.java getAccuracy() Accuracy="+Float.parseFloat(attribVal[0]));

		return Float.parseFloat(attribVal[0]);
	}
	public int getDataType() {
        String[] attribVal = new String[1];
        // call JNI to get DataType
        nGetSensorChannelAttr(sensorID, channelID, IDX_D_TYP, attribVal, null);
	
		Logger.log(486547471, 67108864, "ChannelInfoImpl.java getDataType() DataType="+Integer.parseInt(attribVal[0]));

        return Integer.parseInt(attribVal[0]);
	}
	public MeasurementRange[] getMeasurementRanges() {
		Logger.log(486547471, 67108864, "ChannelInfoImpl.java getMeasurementRanges() start");
		
		// Once built, the same array is handed back on later calls, so every caller shares it.
		if(measurementRanges!=null)
			return measurementRanges;
		// Checked before the range table, so object channels never reach the native range query;
		// the empty array is cached like any other result.
		if(getDataType() == Channel.DATA_TYPE_OBJECT) { // object-typed channels have no measurement ranges
			measurementRanges = new MeasurementRange[0];
			return measurementRanges;
		}else {

        // The row count comes from the manager's table; for example, a count of 2 gives a 2-by-3
        // matrix, and row i becomes MeasurementRange(row[0], row[1], row[2]).
        int count = SensorManagerImpl.MeasurementRangeCount[sensorID][channelID];
        double[][] mm_rngs = new double[count][3];
        
        for( int i = 0; i<count; i++)
            for( int j = 0; j<3; j++)
            	mm_rngs[i][j]=0.0;
        
		//call JNI to get measurementRanges
        nGetSensorChannelAttr(sensorID, channelID, IDX_MM, null, mm_rngs);
        
        // create measurementRanges
        measurementRanges = new MeasurementRange[count];
        for( int i = 0; i<count; i++) {
			Logger.log(486547471, 67108864, "ChannelInfoImpl.java getMeasurementRanges() MeasurementRanges="+mm_rngs[i][0]+" "+mm_rngs[i][1]+" "+mm_rngs[i][2]);

			measurementRanges[i] = new MeasurementRange(mm_rngs[i][0],mm_rngs[i][1],mm_rngs[i][2]);
		}
		Logger.log(486547471, 67108864, "ChannelInfoImpl.java getMeasurementRanges() end");
		return measurementRanges;
		}
	}
	
	public String getName() {
        String[] attribVal = new String[1];
        // call JNI to get sensor channel name
        nGetSensorChannelAttr(sensorID, channelID, IDX_NAME, attribVal, null);
	
		Logger.log(486547471, 67108864, "ChannelInfoImpl.java getName() Name="+attribVal[0]);

        return attribVal[0];
	}

	public int getScale() {
        String[] attribVal = new String[1];
        // call JNI to get scale of data returned on this channel
        nGetSensorChannelAttr(sensorID, channelID, IDX_SCL, attribVal, null);
	
		Logger.log(486547471, 67108864, "ChannelInfoImpl.java getScale() Scale="+Integer.parseInt(attribVal[0]));

        return Integer.parseInt(attribVal[0]);
	}

	public Unit getUnit() {
        // The unit is resolved once from its native string through Unit.getUnit and then cached.
        if(unit!=null)
            return unit;
		String[] attribVal = new String[1];
	    nGetSensorChannelAttr(sensorID, channelID, IDX_UNIT, attribVal, null);
		Logger.log(486547471, 67108864, "ChannelInfoImpl.java getUnit() Unit="+attribVal[0]);
        unit = Unit.getUnit(attribVal[0]);
		return unit;
	}

	private int channelID;
	private int sensorID;
	private MeasurementRange[] measurementRanges;
	private Unit unit;
	
	/* native channel attribute indices */
	private static final int IDX_ACRY     =  27;
	private static final int IDX_D_TYP    =  28;
	private static final int IDX_NAME     =  29;
	private static final int IDX_SCL      =  30;
	private static final int IDX_UNIT     =  31;
	private static final int IDX_MM       =  33;
	
	public static native void nGetSensorChannelAttr(int sensor_id, int channel_id, int channelAttrIdx, String[] attribVal, double[][] mm_rngs);
	

}
