/*
 * Answers SensorInfo queries for one sensor by asking the native layer for attributes, each picked
 * by an index constant, and parsing the returned strings. Each native call writes its result into
 * a String array that the caller allocates. Most attributes use a one-slot array, and the
 * property-name list uses one slot per property. The constructor reads the channel count once and
 * builds the channel objects through lookup tables in SensorManagerImpl. Every other getter
 * queries the native side again on each call.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;

import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.SensorInfo;

public class SensorInfoImpl implements SensorInfo
{
	/**
	 * Index of this sensor, passed to every native call and used as the row into
	 * SensorManagerImpl.ChannelInfoID and PropertyCount.
	 */
	int sensorID;
	
	//Sensor Information Attributes
	private static final int IDX_CON = 1;	// Connection Type
	private static final int IDX_CTX = 2;	// Context Type
	private static final int IDX_DSC = 3;	// Description
	private static final int IDX_BUF = 4;	// Buffer Size
	private static final int IDX_MDL = 5;	// Model Name
	private static final int IDX_QTY = 6;	// Quantity
	private static final int IDX_URL = 7;	// URL
	private static final int IDX_AVAIL = 8;	// isAvailable()
	private static final int IDX_AVAIL_PS = 9;  // isAvailabilityPushSupported()
	private static final int IDX_COND_PS = 10;  // isConditionPushSupported()

	// Do not modify start index of each property.
	private static final int IDX_PN = 21;		// getProperty() : Property by name
	private static final int IDX_SN = 0;	// Sensor Name
	private static final int IDX_P_CTRL = 11;	// Property - controllable
	private static final int IDX_P_ERR = 12;	// Property - errorsReported	
	private static final int IDX_P_LAT = 13;	// Property - latitude		
	private static final int IDX_P_LOC = 14;	// Property - location
	private static final int IDX_P_LON = 15;	// Property - longitude
	private static final int IDX_P_RT = 16;	// Property - access rate
	private static final int IDX_P_VNR = 17;	// Property - vendor
	private static final int IDX_P_VRS = 18;	// Property - version
	private static final int IDX_PL = 19;	// Property - list
	private static final int IDX_PV = 22;	// Property - values for each
	private static final int IDX_CLT = 25;	// No. of Channels
	
	// CH index for Channel Information
	private static final int IDX_CH = 26;	// CH
	
	//MM index for Min/Max info of Channel
	private static final int IDX_MM = 33;	// Min/Max
	private static final int IDX_MM_RNG = 34;	// Min/Max range

	private static final int IDX_SN_CLOSE = 38;   // Get Sensor Name after SensorConnection.close()	
	
	/**
	 * Built once in the constructor with one entry per channel; getChannelInfos hands out this
	 * same array rather than a new one.
	 */
	ChannelInfoImpl[] channelInfoImpl;
	
	/**
	 * Kept private so an instance cannot be made without a sensor index.
	 */
	private SensorInfoImpl(){}
	
	/**
	 * Sizes the channel array from the native channel count, falling back to 1 when the native
	 * side leaves the slot null; for example "3" yields entries built from
	 * ChannelInfoID[sensorID][0], [1] and [2]. A non-numeric count throws NumberFormatException,
	 * and a count larger than that table row throws ArrayIndexOutOfBoundsException.
	 */
	public  SensorInfoImpl(int sensorID)
	{
		Logger.log(486547471, 67108864, "SensorInfoImpl.java SensorInfoImpl() start");
		this.sensorID = sensorID;
		String[] strArray = new String[1];
		int nChannel = 1;
		// The property name is null here and in every call except getProperty, which is the only
		// lookup that takes a name.
		nGetSensorAttr(sensorID, IDX_CLT, null, strArray);
		if(strArray[0] != null)
			nChannel = Integer.parseInt(strArray[0]);
		channelInfoImpl = new ChannelInfoImpl[nChannel];
		for(int i=0;i<nChannel;i++)
		{
			// Channel IDs come from a table indexed first by sensor, then by channel position, and
			// SensorManagerImpl turns each ID into its ChannelInfoImpl.
			int channelID = SensorManagerImpl.ChannelInfoID[sensorID][i];
			channelInfoImpl[i] = SensorManagerImpl.getChannelInfoImpl(channelID, sensorID);
		}
		Logger.log(486547471, 67108864, "SensorInfoImpl.java SensorInfoImpl() end");	
	}
	 
	// ChannelInfo[] getChannelInfos()
	// The method returns an array of ChannelInfo objects.
	public  ChannelInfo[] getChannelInfos()
	{
		Logger.log(486547471, 67108864, "SensorInfoImpl.java getChannelInfos()");
		return channelInfoImpl;
	}
	
	/**
	 * Integer.parseInt runs both in the log message and in the return, so a null or non-numeric
	 * native value throws NumberFormatException before anything is returned.
	 */
	public int getConnectionType()
	{
		String[] strConnType = new String[1];
	    nGetSensorAttr(sensorID, IDX_CON, null, strConnType);
	    Logger.log(486547471, 67108864, "SensorInfoImpl.java getConnectionType() ConnectionType: " + Integer.parseInt(strConnType[0]));	    	    
	    return Integer.parseInt(strConnType[0]);
	}
	
	public String getContextType() 
	{
		String[] strCtxType = new String[1];
	    nGetSensorAttr(sensorID, IDX_CTX, null, strCtxType);
	    Logger.log(486547471, 67108864, "SensorInfoImpl.java getContextType() ContextType: " + strCtxType[0]);
	    return strCtxType[0];	    
	}
	
	public String getDescription() 
	{
		String[] strDesc = new String[1];
	    nGetSensorAttr(sensorID, IDX_DSC, null, strDesc);	    
	    Logger.log(486547471, 67108864, "SensorInfoImpl.java getDescription() Description: " + strDesc[0]);
	    return strDesc[0];
	}
	
	/**
	 * Parsed the same way as the connection type: a missing or non-numeric value throws
	 * NumberFormatException while the log message is built.
	 */
	public int getMaxBufferSize()
	{
		String[] strMaxBuf = new String[1];		
		nGetSensorAttr(sensorID, IDX_BUF, null, strMaxBuf);
	    Logger.log(486547471, 67108864, "SensorInfoImpl.java getMaxBufferSize() MaxBufferSize: " + Integer.parseInt(strMaxBuf[0]));
	    
	    return Integer.parseInt(strMaxBuf[0]);	    	    
	}
	
	public String getModel() 
	{
		String[] strMdl = new String[1];
	    nGetSensorAttr(sensorID, IDX_MDL, null, strMdl);
	    Logger.log(486547471, 67108864, "SensorInfoImpl.java getModel() Model: " + strMdl[0]);
	    return strMdl[0];
	}
	
	// String[] getPropertyNames()
	// The method returns an array of names of all the properties supported by the sensor. 
	public String[] 	getPropertyNames()
	{
		// The array length comes from SensorManagerImpl.PropertyCount for this sensor; with a
		// count of 4, a four-slot array goes to the native call, and any slot it does not fill
		// stays null.
		int size = SensorManagerImpl.PropertyCount[sensorID];
		String[] strPropNames = new String[size];
		nGetSensorAttr(sensorID, IDX_PL, null, strPropNames);
	    for(int i=0;i<strPropNames.length;i++)
		  	Logger.log(486547471, 67108864, "SensorInfoImpl.java getPropertyNames() PropertyName: " + strPropNames[i]);
	    
		return strPropNames;
	}
	
	/**
	 * A null name throws NullPointerException, and a name the native side returns nothing for
	 * throws IllegalArgumentException. Known names are turned into Boolean, Float, Double or
	 * String; any other name gets the native string back unchanged.
	 */
	public Object getProperty(String name) 
	{
		Logger.log(486547471, 67108864, "SensorInfoImpl.java getProperty()");
		if((name) == null)
		{
			throw new NullPointerException("null property name");
		}
		String[] strProp = new String[1];
		// Only this lookup passes the property name, so the native side can resolve it by name
		// instead of by a fixed attribute index.
		nGetSensorAttr (sensorID, IDX_PN, name, strProp);
		  if(strProp[0]==null)
		  {
		    throw new IllegalArgumentException("Property undefined for this sensor");
		  }
		  // For the known names, "-999" marks an undefined property. For controllable and
		  // errorsReported, only "true" in any letter case yields true.
		  if(name.equals("controllable"))
		  {
			  if(strProp[0].equals("-999"))
				    throw new IllegalArgumentException("Property undefined for this sensor");
			  else
		      return new Boolean(strProp[0].equalsIgnoreCase("true"));
			  			  
  		  }
		  if(name.equals("errorsReported"))
		  {
			  if(strProp[0].equals("-999"))
			    throw new IllegalArgumentException("Property undefined for this sensor");
			  else			  
				  return new Boolean(strProp[0].equalsIgnoreCase("true"));
		  }

		  // A value such as "50.0" becomes Float 50.0; a non-numeric value throws
		  // NumberFormatException from Float.parseFloat.
		  if(name.equals("maxSamplingRate"))
		  {
 			  if(strProp[0].equals("-999"))
				 throw new IllegalArgumentException("Property undefined for this sensor");
			  else
			  {
				  float fvalue = Float.parseFloat(strProp[0]);
				  return new Float(fvalue);
			  }
		  }
		  if(name.equals("vendor"))
		  {
 			  if(strProp[0].equals("-999"))
				 throw new IllegalArgumentException("Property undefined for this sensor");
			 else		  			  
		      	return strProp[0];
		  }
		  if(name.equals("version"))
		  {
 			  if(strProp[0].equals("-999"))
				 throw new IllegalArgumentException("Property undefined for this sensor");
			 else		  			  
				  return strProp[0];
		  }
		  // Latitude and longitude are parsed with Double.parseDouble, so "37.5" becomes Double
		  // 37.5 and a non-numeric string throws NumberFormatException.
		  if(name.equals("latitude"))
		  {
 			  if(strProp[0].equals("-999"))
				 throw new IllegalArgumentException("Property undefined for this sensor");
			 else
			 {
				  double latValue = Double.parseDouble(strProp[0]);
				  return new Double(latValue);			  			  
			 }
		  }
		  if(name.equals("longitude"))
		  {
 			  if(strProp[0].equals("-999"))
				 throw new IllegalArgumentException("Property undefined for this sensor");
			 else
			 {
				  double lonValue = Double.parseDouble(strProp[0]);
				  return new Double(lonValue);			  
			 }
		  }
		  if(name.equals("location"))
		  {
 			  if(strProp[0].equals("-999"))
				 throw new IllegalArgumentException("Property undefined for this sensor");
			 else
				 return strProp[0];			  			  
		  }
		
		// For names not matched above, "-999" is not treated as undefined and is returned as is.
		return strProp[0];
	}

	public String getQuantity() 
	{
		String[] strQty = new String[1];
	    nGetSensorAttr(sensorID, IDX_QTY, null, strQty);
	    Logger.log(486547471, 67108864, "SensorInfoImpl.java getQuantity() Quantity: " + strQty[0]);
	    return strQty[0];
	}
	
	public String getUrl() 
	{
		String[] strUrl = new String[1];
	    nGetSensorAttr(sensorID, IDX_URL, null, strUrl);
	    Logger.log(486547471, 67108864, "SensorInfoImpl.java getUrl() URL: " + strUrl[0]);
	    return strUrl[0];
	}

	/**
	 * Only "true" in any letter case gives true, so "TRUE" is available and "false" or "1" is not;
	 * a null native value throws NullPointerException at the comparison.
	 */
	public boolean isAvailable() 
	{
		String[] strAvail = new String[1];
	    nGetSensorAttr(sensorID, IDX_AVAIL, null, strAvail);
	    Logger.log(486547471, 67108864, "SensorInfoImpl.java isAvailable() Available: " + strAvail[0]);
	    if(strAvail[0].equalsIgnoreCase("true"))
	        return true;
	    else
	        return false;
	   
	}

	/**
	 * Decoded like isAvailable: only a case-insensitive "true" gives true, and a null value throws
	 * NullPointerException.
	 */
	public boolean isAvailabilityPushSupported() 
	{
		String[] strAvail = new String[1];
	    nGetSensorAttr(sensorID, IDX_AVAIL_PS, null, strAvail);
	    Logger.log(486547471, 67108864, "SensorInfoImpl.java isAvailabilityPushSupported() AvailabilityPushSupported: " + strAvail[0]);
	    if(strAvail[0].equalsIgnoreCase("true"))
	        return true;
	    else
	        return false;
	    	    
	}

	/**
	 * Same decoding as the other two availability checks, reading the condition-push attribute.
	 */
	public boolean isConditionPushSupported() 
	{
		String[] strCond = new String[1];
	    nGetSensorAttr(sensorID, IDX_COND_PS, null, strCond);
	    Logger.log(486547471, 67108864, "SensorInfoImpl.java isConditionPushSupported() ConditionPushSupported: " + strCond[0]);
	    if(strCond[0].equalsIgnoreCase("true"))
	        return true;
	    else
	        return false;	    
	}
	
	// Reads a sensor attribute from the native layer into aAttrValue
	public static native void  nGetSensorAttr(int iSensorIndex, int iAttributeIndex, String aPropertyName, String[] aAttrValue);		

}
