package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.midlet.help.MidletLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorListener;

/** 
 * SensorManager class is implementation specific. It supports SENSOR API
 */

public class SensorManagerImpl{                                         
	
	// Total number of sensors.
	// Has to be updated as and when new sensor is added.
	public static final int NUM_SENSORS = 9;
	
	/**
	 * One entry per sensor id. 0 marks a closed connection.
	 */
	public static int[] SensorConnectionArray = new int[NUM_SENSORS];
	static
	{
		// All sensors connections are initially closed.
		for(int i=0; i < NUM_SENSORS; i++)
			SensorConnectionArray [i] = 0;
	}
	/**
	 * Sensor ids run from 0 to NUM_SENSORS - 1. They index SensorConnectionArray and the rows of
	 * ChannelInfoID, PropertyCount and MeasurementRangeCount. Any new id must stay in that range
	 * and have a row in each table.
	 */
	public static final int CURRENT_BEARER_SERVICE_SENSOR   = 0;
	public static final int ROAMING_SENSOR                  = 1;
	public static final int CURRENT_CELL_ID_SENSOR          = 2;
	public static final int NETWORK_FIELD_INTENSITY_SENSOR  = 3;
	public static final int SOUND_LEVEL_SETTING_SENSOR      = 4;
	public static final int BATTERY_CHARGE_SENSOR           = 5;
	public static final int CHARGER_STATE_SENSOR        	= 6;
	public static final int DATA_COUNTER_SENSOR		      	= 7;
	public static final int CURRENT_LAC_ID_SENSOR			= 8;
	
	// Total number of channels
	// Has to be updated as and when new channel is added.
	public static final int TOTAL_NUM_CHANNELS = 11;
	/**
	 * Channel ids restart at 0 for each sensor, so a channel is identified only together with its
	 * sensor id. TOTAL_NUM_CHANNELS counts these 11 constants and sizes the channel cache.
	 */
	public static final int CURRENT_BEARER_SERVICE_CHANNEL_1  = 0;
	public static final int ROAMING_CHANNEL_CURRENT_NETWORK   = 0;
	public static final int ROAMING_CHANNEL_HOME_NETWORK      = 1;
	public static final int CURRENT_CELL_ID_CHANNEL_1         = 0;
	public static final int NETWORK_FIELD_INTENSITY_CHANNEL_1 = 0;
	public static final int SOUND_LEVEL_SETTING_CHANNEL_1     = 0;
	public static final int BATTERY_CHARGE_CHANNEL_1          = 0;
	public static final int CHARGER_STATE_CHANNEL_1        	   = 0;
	public static final int DATA_COUNTER_CHANNEL_DN_1        = 0;
	public static final int DATA_COUNTER_CHANNEL_UP_2        = 1;
	public static final int CURRENT_LAC_ID_CHANNEL_1         = 0;
	
	// For each sensor, r[id of sensor][id of channel] gives the actual id of the channel (for channel objects).
	public final static int[][] ChannelInfoID =
	   {{CURRENT_BEARER_SERVICE_CHANNEL_1}, {ROAMING_CHANNEL_CURRENT_NETWORK, ROAMING_CHANNEL_HOME_NETWORK},
		{CURRENT_CELL_ID_CHANNEL_1}, {NETWORK_FIELD_INTENSITY_CHANNEL_1}, {SOUND_LEVEL_SETTING_CHANNEL_1},
		{BATTERY_CHARGE_CHANNEL_1}, {CHARGER_STATE_CHANNEL_1}, {DATA_COUNTER_CHANNEL_DN_1, DATA_COUNTER_CHANNEL_UP_2},
		{CURRENT_LAC_ID_CHANNEL_1}};

	// Number of properties of each sensor.
	public static final int[] PropertyCount = {3, 3, 3, 3, 3, 3, 3, 3, 3};
   
	// For each channel, r[id of sensor][id of channel] gives the number of data range supported.
	public static final int[][] MeasurementRangeCount = {{1}, {1, 1}, {1}, {1}, {1}, {1}, {1}, {1, 1}, {1}};

	/**
	 * Attribute indexes passed to SensorInfoImpl.nGetSensorAttr.
	 */
	int IDX_CTX = 2; // index to get/set context type
	int IDX_MDL = 5; // index to get/set model
	int IDX_QTY = 6; // index to get/set quantity
	int IDX_LOC = 14; // index to get/set location
	int IDX_PN  = 21;  // index to get a property by name

	private static  final String URL_PREFIX = "sensor:";
	private static  final String URL_TYPE = "contextType=";
	private static  final String URL_MODEL = "model=";
	private static  final String URL_LOC = "location=";
	private static  final String URL_QTY_SEPARATOR = ":";
	private static final String URL_FIELD_SEPARATOR = ";";
	private static final String URL_ASSIGN = "=";	
	public static int suiteID;

	// A cache of SensorInfoImpl objects
	public static Hashtable sensorIDSensorInfoImpl;

	// A cache of ChannelInfoImpl objects
	public static Hashtable channelIDChannelInfoImpl;

	// Hashtable to store the availability listeners for each SensorInfo
	public static Hashtable sensorAvailabilityListenerHashTable;

	// Hashtable to store the sensor availability listeners for each MIDlet Entity
	public static Hashtable midletEntityAvailabilityListenerHashTable;

	// Hashtable to store the data listeners for each MIDlet Entity
	public static Hashtable midletEntityDataListenerHashTable;

	// Hashtable to store the connections for each Sensor Id
	public static Hashtable sensorIDSensorConnectionHashTable;

	// Hashtable to store the connections for each MIDlet Entity
	public static Hashtable midletEntitySensorConnectionHashTable;

	final static Object sensorDataListenerLock = new Object();
	final static Object sensorConditionListenerLock  = new Object();
	final static Object sensorAvailabilityListenerLock = new Object();

	// Singleton; obtain the instance through getInstance()
	private SensorManagerImpl() { }

	private static SensorManagerImpl sensorManagerImpl = null;

	/**
	 * Gets an instance of a SensorManagerImpl class
	 * @return SensorManagerImpl instance
	 */
	public static SensorManagerImpl getInstance()
	{
		Logger.log(486547471, 67108864, "SensorManagerImpl.java getInstance() start"); 
		String suiteIdStr = MidletLoader.getMidletSuiteId().toString();	
		int start = suiteIdStr.lastIndexOf('@')+1;
		// The suite id is the text after the last '@' of the suite object's string, read as hex: a
		// suffix "1a2b" gives 6699. With no '@', lastIndexOf gives -1 and the whole string is
		// parsed. A non-hex suffix throws NumberFormatException. This runs on every call, not just
		// the first.
		suiteID = Integer.parseInt(suiteIdStr.substring(start), 16);
		// The native initSensorInfo runs only when the singleton is first created.
		if(sensorManagerImpl == null)
		{
			sensorManagerImpl = new SensorManagerImpl();
			initSensorInfo();
		}
		Logger.log(486547471, 67108864, "SensorManagerImpl.java getInstance() end"); 
		return sensorManagerImpl;
	}

	/**
	 * Returns null until getInstance() has been called.
	 */
	public static SensorManagerImpl getSensorManagerImplObject()
	{
		Logger.log(486547471, 67108864, "SensorManagerImpl.java getSensorManagerImplObject()"); 
		return sensorManagerImpl;
	}

	private static boolean sensorPresent(SensorInfo sensorInfo)
	{
		Logger.log(486547471, 67108864, "SensorManagerImpl.java sensorPresent()"); 
		return sensorInfo instanceof SensorInfoImpl;
	}

	/**
	 * Returns one cached SensorInfoImpl per sensor id, created on first request. Callers always
	 * get the same object for a sensor. This matters because that object is the key in
	 * sensorAvailabilityListenerHashTable.
	 */
	static SensorInfoImpl getSensorInfoImpl(int sensorId)
	{
		Logger.log(486547471, 67108864, "SensorManagerImpl.java getSensorInfoImpl() start"); 
		if(sensorIDSensorInfoImpl == null)
			sensorIDSensorInfoImpl = new Hashtable(NUM_SENSORS);
		Integer sensorIDObj = new Integer(sensorId);
		SensorInfoImpl sensorInfoImpl = (SensorInfoImpl) sensorIDSensorInfoImpl.get(sensorIDObj);
		if(sensorInfoImpl == null) {
			sensorInfoImpl = new SensorInfoImpl(sensorId);
			sensorIDSensorInfoImpl.put(sensorIDObj, sensorInfoImpl); 
		}
		Logger.log(486547471, 67108864, "SensorManagerImpl.java getSensorInfoImpl() end"); 
		return sensorInfoImpl;
	}

	static ChannelInfoImpl getChannelInfoImpl(int channelId, int sensorId)
	{
		Logger.log(486547471, 67108864, "SensorManagerImpl.java getChannelInfoImpl() start"); 
		if(channelIDChannelInfoImpl == null)
			channelIDChannelInfoImpl = new Hashtable(TOTAL_NUM_CHANNELS);
		// Cache key packs both ids as sensorId * 4 + channelId, so sensor 7 channel 1 becomes 29.
		// Keys stay distinct only while every sensor has fewer than 4 channels; the most any
		// sensor has now is 2.
		Integer channelIDObj = new Integer((sensorId << 2) + channelId);
		ChannelInfoImpl channelInfoImpl = (ChannelInfoImpl) channelIDChannelInfoImpl.get(channelIDObj);
		if(channelInfoImpl == null) {
			channelInfoImpl = new ChannelInfoImpl(channelId, sensorId);
			channelIDChannelInfoImpl.put(channelIDObj, channelInfoImpl); 
		}
		Logger.log(486547471, 67108864, "SensorManagerImpl.java getChannelInfoImpl() end"); 
		return channelInfoImpl;
	}

	/**
	 * Adds a sensor listener for a given SensorInfo parameter.
	 * If the listener is already registered, adding it again will not 
	 * have any effect.
	 */
	public synchronized void addSensorListener(SensorListener sensorListener, SensorInfo sensorInfo)
	{
		Logger.log(486547471, 67108864, "SensorManagerImpl.java addSensorListener() start"); 
		if(sensorListener == null)
			throw new NullPointerException("null listener parameter");
		if (sensorInfo == null) {
			throw new NullPointerException("null info parameter");
		 }
		
		if(!sensorPresent(sensorInfo)) {
			throw new IllegalArgumentException("info does not match any of the provided sensors");
		}

		if( SensorManagerImpl.sensorAvailabilityListenerHashTable == null)
		{
			SensorManagerImpl.sensorAvailabilityListenerHashTable = new Hashtable();
		}
		// The table is keyed by the SensorInfo object. Its value is a Vector of listeners with no
		// duplicates.
		boolean isSensorInfoInTheListenerHashTable = SensorManagerImpl.sensorAvailabilityListenerHashTable.containsKey(sensorInfo);
		
		if(!isSensorInfoInTheListenerHashTable)
		{
			Vector listenerVector = new Vector(1);
			listenerVector.addElement(sensorListener);
			SensorManagerImpl.sensorAvailabilityListenerHashTable.put(sensorInfo, listenerVector);			
		}
		else if(isSensorInfoInTheListenerHashTable)
		{
			Vector listenerVector = (Vector)SensorManagerImpl.sensorAvailabilityListenerHashTable.get(sensorInfo);
			boolean isListenerRegistered = listenerVector.contains(sensorListener);
			if(isListenerRegistered)
			{
				Logger.log(486547471, 67108864, "SensorManagerImpl.java addSensorListener() ignore duplicate addition"); 	
				// If we got the same listener for same sensor then we just ignore it
				return ;
			}		
			else
			{
				listenerVector.addElement(sensorListener);
				// The same Vector is put back. The entry already points to it, so the put changes
				// nothing.
				SensorManagerImpl.sensorAvailabilityListenerHashTable.put(sensorInfo, listenerVector);			
			}
		}

		// A listener is also recorded against the calling MIDlet entity, but only when the current
		// entity is a MidletEntity. It is added at most once per entity.
		Entity currentEntity = Entity.getCurrentEntity();
		if(currentEntity instanceof MidletEntity) {
			MidletEntity midletEntity = (MidletEntity)currentEntity;
			if( SensorManagerImpl.midletEntityAvailabilityListenerHashTable == null)
			{
				SensorManagerImpl.midletEntityAvailabilityListenerHashTable = new Hashtable();
			}

			Vector listenerVector = (Vector)SensorManagerImpl.midletEntityAvailabilityListenerHashTable.get(midletEntity);
			
			if(listenerVector == null) {
				listenerVector = new Vector(1);
				listenerVector.addElement(sensorListener);
				SensorManagerImpl.midletEntityAvailabilityListenerHashTable.put(midletEntity, listenerVector);
			}
			else {
				boolean isListenerRegistered = listenerVector.contains(sensorListener);
				if (!isListenerRegistered) {
					listenerVector.addElement(sensorListener);
					SensorManagerImpl.midletEntityAvailabilityListenerHashTable.put(midletEntity, listenerVector);				
				}
			}
		}

		// sensorPresent has refused any SensorInfo that is not a SensorInfoImpl. The availability
		// object is built but not kept.
		int sensorId = ((SensorInfoImpl) sensorInfo).sensorID;
		SensorEventListenerAvailability sensorAvailability = new SensorEventListenerAvailability(sensorId);
		Logger.log(486547471, 67108864, "SensorManagerImpl.java addSensorListener() end"); 
	}

	/**
	 * Adds a sensor listener for every sensor measuring the given quantity.
	 * If the listener is already registered, adding it again will not 
	 * have any effect.
	 */
	public void addSensorListener(SensorListener sensorListener, String quantity)
	{
		Logger.log(486547471, 67108864, "SensorManagerImpl.java addSensorListener() start"); 
		if(null == sensorListener)
			throw new NullPointerException ("null listener parameter");
		if (null == quantity)
		{
			throw new NullPointerException("null quantity parameter");
		}
		Logger.log(486547471, 67108864, "SensorManagerImpl.java addSensorListener() 416 " + sensorListener + " quantity: " + quantity);  
		String[] attrValue = new String[1];
		
		for(int sid=0; sid<NUM_SENSORS; sid++)
		{
			// nGetSensorAttr writes the attribute into attrValue[0]. The same array is reused for
			// every sensor.
			SensorInfoImpl.nGetSensorAttr(sid, IDX_QTY, null, attrValue);
			// The quantity is matched case-sensitively here, unlike in findSensors. One listener
			// may end up registered on several sensors. Because duplicates are skipped, repeating
			// the call has no further effect.
			if(quantity.equals(attrValue[0]))
			{
				SensorInfo quantSensorInfo = getSensorInfoImpl(sid);
				addSensorListener(sensorListener, quantSensorInfo);
			}	
		}
		Logger.log(486547471, 67108864, "SensorManagerImpl.java addSensorListener() end"); 
	}

	/**
	 * Finds the available sensors matching the given parameters. 
	 */
	public SensorInfo[] findSensors(String quantity, String contextType)
	{
		Logger.log(486547471, 67108864, "SensorManagerImpl.java findSensors() start"); 
		int numSensors = NUM_SENSORS;
		int i = 0;
		// Capacity starts at 0 and grows by 1 per element, so capacity() equals the element count.
		Vector vec = new Vector(0, 1);
		boolean contextTypeValid = false;	
		
		String[] attrValQuantity = new String[1];
		String[] attrValContextType = new String[1];
		//1. If the contextType is specified, it must have one of the accepted values, or else this method must throw IllegalArgumentException.
		if (contextType != null) {
			// The context type is checked against the four values case-sensitively here, but
			// sensors are then matched with equalsIgnoreCase.
			if ( !(contextType.equals("ambient")) && !(contextType.equals("device")) && !(contextType.equals("user")) && 
				  !(contextType.equals("vehicle")) ) {
				Logger.log(486547471, 67108864, "SensorManagerImpl.java findSensors() !contextTypeValid: 1 "+"IllegalArgumentException => Value in Context type is invalid"); 
				throw new IllegalArgumentException("Value in Context type is invalid: " + contextType);
			}
			contextTypeValid = true;
		}	
		//case 1 : both parameters are not null
		if ( (quantity != null) && (contextType != null) ) {
			for (i = 0; i < numSensors; i++) {
				SensorInfoImpl.nGetSensorAttr(i, IDX_QTY, null, attrValQuantity);
				SensorInfoImpl.nGetSensorAttr(i, IDX_CTX, null, attrValContextType);
				if (quantity.equalsIgnoreCase(attrValQuantity[0])  &&
								contextType.equalsIgnoreCase(attrValContextType[0])) {
					vec.addElement(getSensorInfoImpl(i));
				}
			}
		}
		//case 2 : contextType parameter is null 
		else if ( (contextType == null) && (quantity != null) ) {
			for (i = 0; i < numSensors; i++) {
				SensorInfoImpl.nGetSensorAttr(i, IDX_QTY, null, attrValQuantity);
				if (quantity.equalsIgnoreCase(attrValQuantity[0]) ) {
					vec.addElement(getSensorInfoImpl(i));
				}
			}
		}
		//case 3: quantity parameter is null 
		else if( quantity == null && contextType != null) {
			for (i = 0; i < numSensors; i++) {
				SensorInfoImpl.nGetSensorAttr(i, IDX_CTX, null, attrValContextType);
				if (contextType.equalsIgnoreCase(attrValContextType[0]) ) {
					vec.addElement(getSensorInfoImpl(i));
				}
			}
		}
		//case 4: both parameters are null
		else {
			for (i = 0; i < numSensors; i++) {
				vec.addElement(getSensorInfoImpl(i));
			}
		}

		SensorInfoImpl sensorInfoImpl[];
		// Because of the increment of 1, capacity() here equals vec.size().
		int vecSize = vec.capacity();
		if (vecSize > 0) {
			sensorInfoImpl = new SensorInfoImpl[vecSize];
			vec.copyInto(sensorInfoImpl);
		}
		else {
			sensorInfoImpl = new SensorInfoImpl[0];
		}
		Logger.log(486547471, 67108864, "SensorManagerImpl.java findSensors() end"); 
		return sensorInfoImpl;
	}
	
	/**
	 * Finds the available sensors given this URL.
	 */
	/*
	 * "sensor:" + quantity
	 * 	+ [";" + "contextType=" + contextType]
	 * 	+ [";" + "model=" + modelName]
	 * 	+ [";" + "location=" + location]
	 */
	public SensorInfo[]  findSensors(String url)
	{
		Logger.log(486547471, 67108864, "SensorMangerImpl.java findSensors() start"); 
		int currPos = -1;
		int last = 0;
		SensorInfo[] info = null;
		String ctx = null;
		String model = null;
		String loc = null;
		String qty = null;

		Vector vec = new Vector();
		if (url == null)
			throw new NullPointerException("null URL passed as parameter");
		// A URL must start with "sensor:" and must not end with ';', so a trailing separator is
		// rejected as malformed.
		if (url.startsWith(URL_PREFIX) && (!url.endsWith(";")) ) 
		{
			last = url.indexOf(URL_FIELD_SEPARATOR);
			//case 1 : No semi colon exists
			if (last == -1) {
				//Case 1.1 : There should be valid sustring after colon in quantity
				qty = url.substring( url.indexOf(URL_QTY_SEPARATOR) + 1);
				if ( (qty == null) || (qty.length() == 0) )
					throw new IllegalArgumentException("Malformed URL - Quantity null");
				//Case 1.2 : The characters = , should not be present in quantity
				if ( qty.indexOf('=') > 0 || qty.indexOf(',') > 0 )
					throw new IllegalArgumentException("Malformed URL - Quantity Malformed");	
			}
			// case 2: more than one field is present
			else {
				// The quantity runs from the first ':' up to the first ';'.
				qty = url.substring(url.indexOf(URL_QTY_SEPARATOR)+1,last);
				if ( (qty == null) || (qty.length() == 0) )
					throw new IllegalArgumentException("Malformed URL- Quantity null");

				// Walks each ';'-separated field after the quantity. last holds the previous
				// separator and the loop stops when no further ';' follows. A field that starts
				// with none of the three prefixes is rejected. A repeated field keeps its last
				// value.
				do {
					currPos = url.indexOf(URL_FIELD_SEPARATOR,last+1);
					String mid_url;
					if (currPos != -1) {
						mid_url = url.substring(last+1,currPos);
					}
					else {
						mid_url = url.substring(last+1);
					}
					last = currPos;
					Logger.log(486547471, 67108864, "mid_url : " + mid_url +"Last : " +last +"Currpos : "+ currPos);  
					//check for valid url format to detect malformed url
					if (mid_url != null && mid_url.startsWith(URL_TYPE)) { // Check for ContextType Id string
						Logger.log(486547471, 67108864, " Inside Context type Check ");  
						// The value is everything after the first '=' in the field. An empty value
						// is rejected.
						ctx = mid_url.substring(mid_url.indexOf(URL_ASSIGN) + 1);
						if (ctx.length() == 0)
							throw new IllegalArgumentException("Malformed URL- ContextType Id null");
					}
					else if (mid_url != null && mid_url.startsWith(URL_MODEL)) {// Check for model Id string
						Logger.log(486547471, 67108864, " Inside Model Check ");  
						model = mid_url.substring(mid_url.indexOf(URL_ASSIGN) + 1);
						if (model.length() == 0 )
							throw new IllegalArgumentException("Malformed URL- Model Id null");
					}
					else if(mid_url != null && mid_url.startsWith(URL_LOC)) {
						Logger.log(486547471, 67108864, " Inside Location Check ");  
						loc = mid_url.substring(mid_url.indexOf(URL_ASSIGN) + 1);
						if ( loc.length() == 0)
							throw new IllegalArgumentException("Malformed URL- Location Id null");				
					}
					else {
						throw new IllegalArgumentException("malformed URL");
					}
				} while(currPos != -1);
			}
			/*	Searching the Sensors matching the searched type.
			*/ 
			int numSensors = NUM_SENSORS;
			// Each state is -1 when the URL did not ask for that field, 0 when it asked and this
			// sensor differs, and 1 when it matches. A state is set again for every sensor whose
			// quantity matches, so it cannot carry over from an earlier sensor.
			int i=0, ctxState=-1, mdlState=-1, locState=-1;

			String[] attrValQuantity = new String[1];
			String[] attrValContextType= new String[1];
			String[] attrValLocation = new String[1];
			String[] attrValModel = new String[1];

			for(i=0; i<numSensors; i++) {
				if (qty != null ) {
					SensorInfoImpl.nGetSensorAttr(i, IDX_QTY, null, attrValQuantity);
					if ( qty.equalsIgnoreCase(attrValQuantity[0])) {
						//Context type check
						if(ctx != null) {
							ctxState = 0;
							SensorInfoImpl.nGetSensorAttr(i, IDX_CTX, null, attrValContextType);
							if ( ctx.equalsIgnoreCase(attrValContextType[0])) {
								ctxState = 1;
							}
						}
						//Model Check
						if(model != null){
							mdlState = 0;
							SensorInfoImpl.nGetSensorAttr(i, IDX_MDL, null, attrValModel);
							if ( model.equalsIgnoreCase(attrValModel[0])) {
								mdlState = 1;
							}
						}
						//Location Check
						if(loc != null){
							locState = 0;
							// Location is read as a named property through IDX_PN, not through
							// IDX_LOC.
							SensorInfoImpl.nGetSensorAttr(i, IDX_PN, "location", attrValLocation);
							if ( loc.equalsIgnoreCase(attrValLocation[0])) {
								locState = 1;
							}
						}
						// A sensor is kept unless one of the fields the URL asked for did not
						// match.
						if (!(ctxState == 0 || mdlState == 0 || locState == 0)) {
							vec.addElement(getSensorInfoImpl(i));
						}
					}

				}
			}						
			int vecSize = 0;
			vecSize = vec.size();
			if (vecSize > 0) {
				info = new SensorInfoImpl[vecSize];
				vec.copyInto(info);
			}
			else {
				info = new SensorInfoImpl[0];
			}
			Logger.log(486547471, 67108864, "SensorManagerImpl.java findSensors() end"); 
			return info;
		}
		else{
			throw new IllegalArgumentException("Malformed URL");
		}
	}

	/**
	 * Removes a specific sensor listener.  If the listener is not registered,
	 * calling this method will have no effect.
	 */
	public void removeSensorListener(SensorListener sensorListener)
	{
		Logger.log(486547471, 67108864, "SensorManagerImpl.java removeSensorListener() start"); 
		if(sensorListener == null)
			throw new NullPointerException("null listener parameter");

		// Only the per-SensorInfo table is updated here. The per-MIDlet-entity table keeps the
		// listener. Vectors left empty stay in the table.
		Hashtable salht = SensorManagerImpl.sensorAvailabilityListenerHashTable; 
 
 		if(salht != null && !salht.isEmpty())
		{
			Enumeration sensorInfoEnum = salht.keys();
			// The availability lock is held while the listener vectors are changed.
			synchronized(SensorManagerImpl.sensorAvailabilityListenerLock) {
				while(sensorInfoEnum.hasMoreElements()) {
					SensorInfoImpl sensorInfoImpl = (SensorInfoImpl) sensorInfoEnum.nextElement();
					Vector listenerVector =(Vector) salht.get(sensorInfoImpl);
					// The loop removes every occurrence of the listener, although adding never
					// stores duplicates.
					while(listenerVector.contains(sensorListener))
						listenerVector.removeElement(sensorListener);
				}
			}
		}
		Logger.log(486547471, 67108864, "SensorManagerImpl.java removeSensorListener() end"); 
	}

	static native void initSensorInfo();
}
