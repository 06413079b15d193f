/*
 * Implements a sensor Channel that tracks which conditions each ConditionListener has registered
 * on it. addCondition checks the arguments, the condition type against the channel's data type and
 * the connection state. It then stores the condition in a per-listener Vector, records the
 * listener and condition in SensorEventManager's shared tables for the current MIDlet entity, and
 * hands the condition to a SensorEventListenerCondition to check. The remove methods undo both
 * records through removeCondition1 and removeConditionListener, pruning listener and entity
 * entries once they are empty. getChannelUrl rebuilds the channel URL from a native base URL plus
 * the registered numeric conditions.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Condition;
import javax.microedition.sensor.ConditionListener;
import javax.microedition.sensor.LimitCondition;
import javax.microedition.sensor.ObjectCondition;
import javax.microedition.sensor.RangeCondition;

public class ChannelImpl implements Channel {

	/* VARIABLES */
	int channelID; 
	/**
	 * Copied from the owning connection; used as the native sensor key and as the key into
	 * SensorEventManager's sensor-to-entity table.
	 */
	int sensorID;
	/**
	 * Attribute index passed to nGetSensorChannelAttr to read the channel's base URL.
	 */
	int IDX_CURL = 32;
	/**
	 * Maps each ConditionListener to a Vector of its Conditions on this channel. It is created on
	 * the first addCondition, so it may be null, and a listener stays mapped only while its Vector
	 * is non-empty.
	 */
	public Hashtable sensorListenerConditionHashTable;
	SensorConnectionImpl sensorConnection;
	ChannelInfoImpl channelInfoImpl;

	public static final double CHECK_VALUE_1 = 123.456;
	public static final double CHECK_VALUE_2 = 456.123;

	/**
	 * Private, so every channel is built with a connection, a sensor id and channel info.
	 */
	private ChannelImpl(){ }
	
	/**
	 * Channel info is looked up in SensorManagerImpl by channel and sensor id, and every later
	 * getDataType call reads from that entry.
	 */
	ChannelImpl(int channelID, SensorConnectionImpl sensorConnectionImpl) {
		Logger.log(486547471, 67108864,
			"ChannelImpl.java ChannelImpl() start");

		/* 1. Normal instantiation of the Object */
		this.channelID = channelID;

		/* 2. Finding Sensor ID for the required channel */ 
		this.sensorID = sensorConnectionImpl.sensorID; 

		/* 3. assigning sensorConnection */	
		sensorConnection = sensorConnectionImpl;
	
		/* 4. Assigning the channel info */
		channelInfoImpl = SensorManagerImpl.getChannelInfoImpl(channelID, sensorConnectionImpl.sensorID);
			
		Logger.log(486547471, 67108864,
			"ChannelImpl.java ChannelImpl() end");

	}

	/**
	 * Maps eq, gt, ge, lt and le to 0 through 4 in that order, and any other string to -1.
	 * Matching is case-sensitive, so "EQ" and "ne" both give -1, and a null operator throws
	 * NullPointerException.
	 */
	int getNativeOperatorEnum(String operator) 
	{
		Logger.log(486547471, 67108864,
			"ChannelImpl.java getNativeOperatorEnum() start");

		if (operator.equals("eq")) {
			return 0;
		}
		if (operator.equals("gt")) {
			return 1;
		}
		if (operator.equals("ge")) {
			return 2;
		}
		if (operator.equals("lt")) {
			return 3;
		}
		if (operator.equals("le")) {
			return 4;
		}

		Logger.log(486547471, 67108864,
			"ChannelImpl.java getNativeOperatorEnum() end");
		return -1;
	}
	
	/**
	 * Checks run in order: nulls, then condition type, then connection state, so a closed
	 * connection given a bad condition reports the argument error first. A condition equal to one
	 * the listener already holds is ignored entirely.
	 */
	public void addCondition(javax.microedition.sensor.ConditionListener sensorListener, 
			javax.microedition.sensor.Condition cond) 
	{
		Logger.log(486547471, 67108864,
			"ChannelImpl.java addCondition() start");

		/* 1. Checking for legal paramaters */
		if (sensorListener == null) {
			throw new NullPointerException("null listener");
		} 
		if (cond == null) {
			throw new NullPointerException("null condition");
		}

		/* 2. Checking for Legal condition objects*/
		int dataType = this.channelInfoImpl.getDataType();
		
		// Object channels reject LimitCondition and RangeCondition, and numeric channels reject
		// ObjectCondition. Any other Condition implementation passes on either kind.
		if (dataType == Channel.DATA_TYPE_OBJECT) {
			if (cond instanceof LimitCondition ||
				cond instanceof RangeCondition) {
				throw new IllegalArgumentException("illegal condition object");
			}
		} 
		else {
			if (cond instanceof ObjectCondition) {
				throw new IllegalArgumentException("illegal condition object");
			}
		}

		/* 3. Checking for State */
		int state = this.sensorConnection.getState();
		if (state == javax.microedition.sensor.SensorConnection.STATE_CLOSED) {
			throw new IllegalStateException("sensor connection closed");
		}
		
		/* 4. Reading Hashtable and register condition */	
		if (sensorListenerConditionHashTable == null) {
			sensorListenerConditionHashTable = new Hashtable();
		}
		Hashtable slcht = sensorListenerConditionHashTable;
		boolean containsListener = slcht.containsKey(sensorListener);

		if (!containsListener) {
			/* listener needs to be registered */
			Vector conditionVector = new Vector(1); 
			conditionVector.addElement(cond);
			
			slcht.put(sensorListener, conditionVector);

		} 
		else if (containsListener) {
			Vector conditionVector = (Vector) slcht.get(sensorListener);
			// Vector.contains uses equals, so an equal but distinct condition also counts as a
			// duplicate and returns before any SensorEventManager entry or check is made.
			if (conditionVector.contains(cond)) {
				/* Condition already subscribed for */
				Logger.log(486547471, 67108864,
					"ChannelImpl.java addCondition() ignore duplicate condition");
				return;
			}
			conditionVector.addElement(cond);
			slcht.put(sensorListener, conditionVector);

		}
		
		/* 5. add to the Hashtables */
		SensorEventListenerCondition sensorELC = new SensorEventListenerCondition();
		Entity entity = Entity.getCurrentEntity();
		// The shared SensorEventManager tables are filled only when the caller runs as a
		// MidletEntity. Otherwise the condition is held only in this channel's table but is still
		// checked below.
		if (entity instanceof MidletEntity) {
			MidletEntity midletEntity = (MidletEntity)entity;

			SensorEventManager.addToSensorIDMidletEntityHashtable(new Integer(sensorConnection.sensorID), midletEntity);
				
			SensorEventManager.addToMidletEntityConditionListenerHashtable(midletEntity, sensorListener);

			SensorEventManager.addToConditionListenerConditionHashtable(sensorListener,cond);
				
			// The object mapped to cond here is the same one asked to check the condition right
			// after.
			SensorEventManager.addToConditionELCObjectHashtable(cond, sensorELC.getSensorEventListenerConditionObject());

		}

		/* 6. Actual Registration for the condition */	
	
				(sensorELC.getSensorEventListenerConditionObject()).checkCondition((sensorConnection.sensorID), cond);
	
		Logger.log(486547471, 67108864,
			"ChannelImpl.java addCondition() end");
	}
	
	public ChannelInfo getChannelInfo() 
	{
		Logger.log(486547471, 67108864,
			"ChannelImpl.java getChannelInfo()");

		return channelInfoImpl;
	}
	
	/**
	 * Conditions come back in the order they were added, since copyInto keeps Vector order. The
	 * connection state is not checked, so this still works after close. A null listener throws
	 * NullPointerException.
	 */
	public javax.microedition.sensor.Condition[] getConditions(javax.microedition.sensor.ConditionListener sensorListener) 
	{
		Logger.log(486547471, 67108864,
			"ChannelImpl.java getConditions() start");
		if (sensorListener == null) {
			throw new NullPointerException("null listener");
		}
		
		// Find the vector of conditions from the Hash table. 
		// Make a condition[] array of the vector, and return condition[].

	Condition [] cond = new Condition[0];
	Hashtable slcht = sensorListenerConditionHashTable;	
	// With no condition ever added, or for an unknown listener, this returns an empty array.
	// The array is a copy, so changing it leaves the stored vector alone.
	if ( slcht != null )
	{ 
		Vector conditionVector = (Vector)slcht.get(sensorListener);
		if ( conditionVector == null )
		{
			cond = new Condition[0];
		}
		else
		{
			int numConditions = conditionVector.size();
			cond = new Condition[numConditions];
			conditionVector.copyInto(cond);
		}
	}
	Logger.log(486547471, 67108864,
		"ChannelImpl.java getConditions() end");
	return cond;
	}

	
	/**
	 * For object channels the native base URL is returned unchanged, and for data types other than
	 * int and double the result is null. For int and double channels, each distinct limit or range
	 * condition of every listener is appended as parameters. Example: limit 5.0 with op "gt", held
	 * by two listeners, appends "&limit=5.0&op=gt" once.
	 */
	public String getChannelUrl() 
	{
		String[] strAttribVal = new String[1];
		Logger.log(486547471, 67108864,
			"ChannelImpl.java getChannelUrl()");

		// First get the channel url
		ChannelInfoImpl.nGetSensorChannelAttr(sensorID, channelID, IDX_CURL, strAttribVal, null);
		int dataType = this.channelInfoImpl.getDataType();

		// If the object data type, just return url
		if ((dataType == Channel.DATA_TYPE_OBJECT)) {
			return strAttribVal[0];
		}
		if (dataType == Channel.DATA_TYPE_INT || dataType == Channel.DATA_TYPE_DOUBLE) {

			// append all the conditions to form the url to be returned

			Hashtable slcht = sensorListenerConditionHashTable;

			StringBuffer url = new StringBuffer(strAttribVal[0]);
			Vector condVector = null;
			// Holds the parameter strings already appended, so identical conditions from different
			// listeners add a single copy.
			Vector vecUniqCondStr = new Vector(); 
			Enumeration condVecEnum = null;
			Enumeration condEnum = null;
			Condition cond = null;
			String condStr = null;

			if ( slcht != null )
			{
				// Parameters follow the Hashtable's enumeration order, which need not match the
				// order of registration.
				condVecEnum = slcht.elements();

				while ( condVecEnum.hasMoreElements() )
				{
					condVector = (Vector)condVecEnum.nextElement();
					condEnum = condVector.elements();

					while ( condEnum.hasMoreElements() )
					{
						cond = (Condition)condEnum.nextElement();
						if ( cond instanceof LimitCondition )
						{
							LimitCondition limCond = (LimitCondition)cond;
							condStr = new StringBuffer().append("&limit=")
								.append(limCond.getLimit())
								.append("&op=")
								.append(limCond.getOperator()).toString();
						}
						else if ( cond instanceof RangeCondition )
						{
							RangeCondition rngCond = (RangeCondition)cond;
							condStr = new StringBuffer().append("&lowerLimit=")
								.append(rngCond.getLowerLimit())
								.append("&lowerOp=")
								.append(rngCond.getLowerOp())
								.append("&upperLimit=")
								.append(rngCond.getUpperLimit())
								.append("&upperOp=")
								.append(rngCond.getUpperOp()).toString();
						}
						if ( !vecUniqCondStr.contains(condStr) )
						{
							vecUniqCondStr.addElement(condStr);
							url.append(condStr);
						}
					}
				}
			}
			return url.toString();
		}
		Logger.log(486547471, 67108864,
			"ChannelImpl.java getChannelUrl() illegal dataType");
		return null;
	}
	
	/**
	 * Fails on a closed connection. Otherwise each listener goes through removeConditionListener
	 * to clear its SensorEventManager entries, and the table is then cleared.
	 */
	public void removeAllConditions() 
	{
		Logger.log(486547471, 67108864,
			"ChannelImpl.java removeAllConditions() start");

		/* 1. Checking for Illegal state */
		int state = this.sensorConnection.getState();
		if (state == javax.microedition.sensor.SensorConnection.STATE_CLOSED) {
			throw new IllegalStateException("sensor connection closed");
		}
		
		/* 2. Reading Hashtable and remove all listeners */	
		Hashtable slcht = sensorListenerConditionHashTable;
		if ( slcht != null )
      { 
			Enumeration enumListeners = slcht.keys();
         while (enumListeners.hasMoreElements()) {
         	ConditionListener conditionListener = (ConditionListener)enumListeners.nextElement();
				removeConditionListener(conditionListener);
			}
			slcht.clear();

		}
		
		Logger.log(486547471, 67108864,
			"ChannelImpl.java removeAllConditions() end");
	}

	public void removeCondition(javax.microedition.sensor.ConditionListener listener, javax.microedition.sensor.Condition cond) 
	{
		Logger.log(486547471, 67108864,
			"ChannelImpl.java removeCondition() start");		

		/* 1. Checking for legal paramaters */
		if (listener == null) {
			throw new NullPointerException("null listener");
		}
		if (cond == null) {
			throw new NullPointerException("null condition");
		}

		/* 2. Checking for Illegal state */
		int state = this.sensorConnection.getState();
		if (state == javax.microedition.sensor.SensorConnection.STATE_CLOSED) {
			throw new IllegalStateException("sensor connection closed");
		}

		removeCondition1 ( listener, cond );	
		Logger.log(486547471, 67108864,
			"ChannelImpl.java removeCondition() end");
	}
	
	/**
	 * Has no argument or state checks of its own. Shared tables are updated only when the listener
	 * holds the condition and the caller is a MidletEntity.
	 */
	void removeCondition1 ( ConditionListener listener, Condition cond )
	{
		Logger.log(486547471, 67108864,
			"ChannelImpl.java removeCondition1() start");		

		/* 1. Getting the sensorListenerConditionHashTable to 
		delete the listener from it*/
		
		Hashtable slcht = sensorListenerConditionHashTable;
		if ( slcht != null ) {
			Vector vectorConditions = (Vector) slcht.get(listener);
			if (vectorConditions != null) {
				if (vectorConditions.contains(cond)) {

					Entity entity = Entity.getCurrentEntity();
     					if (entity instanceof MidletEntity) {
						MidletEntity midletEntity = (MidletEntity)entity;

						SensorEventManager.removeFromConditionELCObjectHashtable(cond);
							
						SensorEventManager.removeFromConditionListenerConditionHashtable(listener, cond);
							
						// Pruning cascades: the listener leaves the entity's table only once it
						// has no conditions, and the entity leaves the sensor's table only once it
						// has no listeners.
						if ((SensorEventManager.conditionListenerConditionHashtable.get(listener)) == null) {
							SensorEventManager.removeFromMidletEntityConditionListenerHashtable(midletEntity, listener);
						}
						if ((SensorEventManager.midletEntityConditionListenerHashtable.get(midletEntity)) == null) {
							SensorEventManager.removeFromSensorIDMidletEntityHashtable(new Integer(sensorConnection.sensorID), midletEntity);
						}
						
					}

				}
				// removeElement drops the first element equal to cond, and does nothing if there
				// is none.
				vectorConditions.removeElement(cond);
				if (vectorConditions.size() <= 0) {
					// Dropping the last condition also removes the listener's key, so no empty
					// Vector stays mapped.
					removeConditionListener(listener);
				}
			}
		}
		Logger.log(486547471, 67108864,
			"ChannelImpl.java removeCondition1() end");
	}	
	
	/**
	 * Clears every condition of the listener from SensorEventManager, then removes its key. An
	 * unknown listener leads only to a remove of a key that is not there.
	 */
	public void removeConditionListener(javax.microedition.sensor.ConditionListener listener) 
	{
		Logger.log(486547471, 67108864,
			"ChannelImpl.java removeConditionListener() start");		

		/* 1. Checking for legal paramaters */
		if (listener == null) {
			throw new NullPointerException("null listener");
		}

		/* 2. Checking for Illegal state */
		int state = this.sensorConnection.getState();
		if (state == javax.microedition.sensor.SensorConnection.STATE_CLOSED) {
			throw new IllegalStateException("sensor connection closed");
		}
		/* 3. Getting the sensorListenerConditionHashTable to 
		delete the listener from it */
		
		Hashtable slcht = sensorListenerConditionHashTable;
		if ( slcht != null ) {
			// The lock is shared through SensorManagerImpl, so this whole removal is serialized
			// with any other code holding it.
			synchronized(SensorManagerImpl.sensorConditionListenerLock) {
				Vector vectorConditions = (Vector) slcht.get(listener);
				if (vectorConditions != null) {
					Enumeration enumConditions = vectorConditions.elements();
					while (enumConditions.hasMoreElements()) {
						Condition cond = null;
						// An exception from nextElement is printed and that element is skipped, so
						// the remaining conditions are still cleaned up.
						try {
							cond = (Condition)enumConditions.nextElement();
						} catch (Exception ex) {
							ex.printStackTrace();
							continue;
						}
					
					
						Entity entity = Entity.getCurrentEntity();
						if (entity instanceof MidletEntity) {
							MidletEntity midletEntity = (MidletEntity)entity;

							SensorEventManager.removeFromConditionELCObjectHashtable(cond);
									
							SensorEventManager.removeFromConditionListenerConditionHashtable(listener, cond);
	

							if ((SensorEventManager.conditionListenerConditionHashtable.get(listener)) == null) {
								SensorEventManager.removeFromMidletEntityConditionListenerHashtable(midletEntity, listener);
							}
							if ((SensorEventManager.midletEntityConditionListenerHashtable.get(midletEntity)) == null) {
								SensorEventManager.removeFromSensorIDMidletEntityHashtable(new Integer(sensorConnection.sensorID), midletEntity);
							}
							
						}
						
					}
				}
				slcht.remove(listener);
			}
		}
		Logger.log(486547471, 67108864,
			"ChannelImpl.java removeConditionListener() end");
	}

}
