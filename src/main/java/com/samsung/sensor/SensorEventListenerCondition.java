/*
 * Delivers one-sample sensor data to ConditionListeners whose conditions are met, then unregisters
 * each delivered condition. process maps an event type to a sensor ID. Under
 * sensorConditionListenerLock it walks every SensorConnectionImpl registered for that ID in
 * SensorManagerImpl.sensorIDSensorConnectionHashTable. Channel 0 always carries eventData; data
 * counter and network code events also walk channel 1, which carries txString. checkCondition
 * starts a one-time check for a condition. Limit, range and object conditions read current values
 * through getNativeData, then call process from a new thread after 3 seconds. Any other condition
 * is checked by posting process to the current midlet, provided it is met by both ChannelImpl
 * check values.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.Condition;
import javax.microedition.sensor.ConditionListener;
import javax.microedition.sensor.LimitCondition;
import javax.microedition.sensor.ObjectCondition;
import javax.microedition.sensor.RangeCondition;
import javax.microedition.sensor.SensorConnection;

public class SensorEventListenerCondition implements EventListener {

	// Singleton Object
	private static SensorEventListenerCondition sensorEventListenerConditionObject = null;
	/**
	 * Not used: checkCondition fills arrays of its own on each call.
	 */
	int data[] = null;
	long dataTimestamp[] = null;

	/**
	 * Each construction replaces the static instance that both getters return.
	 */
	public SensorEventListenerCondition() {
		Logger.log(486547471, 67108864,
				"SensorEventListenerCondition.java SensorEventListenerCondition()");
		sensorEventListenerConditionObject = this;
	}

	/**
	 * Returns null until a constructor has run.
	 */
	public static SensorEventListenerCondition getSensorEventListenerConditionObject() {
		Logger.log(486547471, 67108864,
				"SensorEventListenerCondition.java getSensorEventListenerConditionObject()");
		return sensorEventListenerConditionObject;
	}

	/*
	 * Delivers sensor data to the condition listeners whose conditions are met.
	 */
	public void process(String txString, int eventType, int eventData, long sensorDataTimeStamp) {

		int sid = -1;
		int cid = 0;
		int secondCID = 0;

		Logger.log(486547471, 67108864, "SensorEventListenerCondition.java process() start");

		// With secondCID set to 1, the channel loop below visits channels 0 and 1. Every other
		// event visits only channel 0.
		if ((eventType == SensorEventManager.EVENT_DATA_COUNTER) || (eventType == SensorEventManager.EVENT_NETWORK_CODE))
			secondCID = 1;

		// eventData is turned into text so int, double and object channels all get the same value.
		// For example, 42 becomes 42, 42.0 and "42".
		String sensData = Integer.toString(eventData);
		String timestampData = Long.toString(sensorDataTimeStamp);
		if (eventType == SensorEventManager.EVENT_CURRENT_BEARER) {
			sid = SensorManagerImpl.CURRENT_BEARER_SERVICE_SENSOR;
		} else if (eventType == SensorEventManager.EVENT_NETWORK_CODE) {
			sid = SensorManagerImpl.ROAMING_SENSOR;
		} else if (eventType == SensorEventManager.EVENT_CELLID) {
			sid = SensorManagerImpl.CURRENT_CELL_ID_SENSOR;
		} else if (eventType == SensorEventManager.EVENT_NETWORK_QUALITY) {
			sid = SensorManagerImpl.NETWORK_FIELD_INTENSITY_SENSOR;
		} else if (eventType == SensorEventManager.EVENT_SOUND_LEVEL) {
			sid = SensorManagerImpl.SOUND_LEVEL_SETTING_SENSOR;
		} else if (eventType == SensorEventManager.EVENT_BATTERY_LEVEL) {
			sid = SensorManagerImpl.BATTERY_CHARGE_SENSOR;
		} else if (eventType == SensorEventManager.EVENT_BATTERY_CHARGER_STATE) {
			sid = SensorManagerImpl.CHARGER_STATE_SENSOR;
		} else if (eventType == SensorEventManager.EVENT_DATA_COUNTER) {
			sid = SensorManagerImpl.DATA_COUNTER_SENSOR;
		} else if (eventType == SensorEventManager.EVENT_LACID) {
			sid = SensorManagerImpl.CURRENT_LAC_ID_SENSOR;
		}

		// An empty table skips the lock and the whole walk.
		Hashtable sischt = SensorManagerImpl.sensorIDSensorConnectionHashTable;
		if (sischt.size() > 0) {
			synchronized (SensorManagerImpl.sensorConditionListenerLock) {
				// An event type with no match still looks up key -1 here.
				Vector scv = (Vector) sischt.get(new Integer(sid));

				if (scv != null) {
					Enumeration sensConEnum = scv.elements();

					while (sensConEnum.hasMoreElements()) {
						SensorConnectionImpl sensCon = (SensorConnectionImpl) sensConEnum.nextElement();
						if (sensCon == null) {
							continue;
						}
						for (cid = 0; cid <= secondCID; cid++) {

							// Keys of this table are ConditionListeners and values are Vectors of
							// their Conditions. A null or empty table means the channel has no
							// condition listeners.
							Hashtable slcht = sensCon.channelImpl[cid].sensorListenerConditionHashTable;
							if ((slcht != null) && (slcht.size() > 0)) {

								// Step through each of the condition listeners
								// registered

								Enumeration listenerKeyEnum = slcht.keys();
								while (listenerKeyEnum.hasMoreElements()) {
									// An exception thrown while handling one listener's conditions
									// is printed, and the walk moves on to the next listener. For
									// example, Integer.parseInt throws NumberFormatException on
									// channel 1 when txString is null or not a number.
									try {
										Object conditionListenerKey = listenerKeyEnum.nextElement();

										Vector conditionVector = (Vector) slcht.get(conditionListenerKey);

										Enumeration conditionEnum = conditionVector.elements();
										// A closed connection stops every remaining listener of this channel.
										if (sensCon.connectionState == SensorConnection.STATE_CLOSED) {
											break;
										}
										while (conditionEnum.hasMoreElements()) {
											Condition condition = (Condition) conditionEnum.nextElement();
											// Limit, range and object conditions are tested against
											// the walked channel's value: eventData on channel 0,
											// txString on channel 1. Every other condition passes.
											if (getConditionStatus(cid == 0 ? eventData : Integer.parseInt(txString), condition)) {
												// Only the array matching the channel's data type is
												// filled. For any other type all three stay null,
												// but the timestamp, uncertainty and validity arrays
												// are still set.
												int dataType = sensCon.channelImpl[cid].getChannelInfo().getDataType();
												DataImpl dataImpl = new DataImpl(cid, sid);
												switch (dataType) {
												case Channel.DATA_TYPE_INT:
													dataImpl.dataInt = new int[1];

													if (cid == 0)
														dataImpl.dataInt[0] = Integer.parseInt(sensData);
													else
														dataImpl.dataInt[0] = Integer.parseInt(txString);

													break;
												case Channel.DATA_TYPE_DOUBLE:
													dataImpl.dataDouble = new double[1];

													if (cid == 0)
														dataImpl.dataDouble[0] = Double.parseDouble(sensData);
													else
														dataImpl.dataDouble[0] = Double.parseDouble(txString);

													break;
												case Channel.DATA_TYPE_OBJECT:
													dataImpl.dataObject = new Object[1];

													if (cid == 0)
														dataImpl.dataObject[0] = sensData;
													else
														dataImpl.dataObject[0] = txString;

													break;
												}
												dataImpl.dataTimestamp = new long[1];
												dataImpl.dataTimestamp[0] = Long.parseLong(timestampData);

												// Uncertainty stays at its default of 0.0f, and the
												// single sample is marked valid.
												dataImpl.dataUncertainty = new float[1];
												dataImpl.dataValidity = new boolean[1];
												dataImpl.dataValidity[0] = true;

												// Conditions other than range, limit and object
												// conditions are only delivered when met by the
												// walked channel's value
												if ((condition instanceof RangeCondition)
														|| (condition instanceof LimitCondition)
														|| (condition instanceof ObjectCondition)) {
													// Nothing to check here

												} else {
													// These conditions are delivered only if met by the
													// value that limit and range conditions are tested on.
													if (!condition.isMet(cid == 0 ? eventData : Integer.parseInt(txString))) {
														// Skipping here also skips removeCondition1, so a
														// condition that is not met stays registered and can
														// fire on a later event.
														continue;
													}

												}

												// A callback is made only while the connection is
												// open. If the listener throws, the exception is
												// logged and the condition is still removed below.
												if (sensCon.connectionState != SensorConnection.STATE_CLOSED) {
													try {
														((ConditionListener) conditionListenerKey).conditionMet(
																sensCon, dataImpl, condition);
													} catch (Exception e) {
														Logger.log(486547471, 67108864,
																"Exception was thrown by dataListener and exception is  "
																		+ e);
														e.printStackTrace();
													}

												}
												// A delivered condition is passed to
												// removeCondition1 unless the connection state
												// became STATE_CLOSED during the callback.
												if (sensCon.connectionState != SensorConnection.STATE_CLOSED)
													sensCon.channelImpl[cid]
															.removeCondition1(
																	(ConditionListener) conditionListenerKey,
																	condition);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}

			}

		}

		Logger.log(486547471, 67108864, "SensorEventListenerCondition.java process() end");

	}

	/**
	 * Only limit, range and object conditions are evaluated; an object condition is met by the
	 * value's text. Any other condition returns true.
	 */
	private boolean getConditionStatus(int eventData, Condition condition) {
		// For example, an ObjectCondition tested against the value 42 is checked against the
		// string "42".
		Logger.log(486547471, 67108864,
				"SensorEventListenerCondition.java getConditionStatus()");
		if (condition instanceof LimitCondition) {
			return condition.isMet(eventData);
		} else if (condition instanceof RangeCondition) {
			return condition.isMet(eventData);
		} else if (condition instanceof ObjectCondition) {
			return condition.isMet(Integer.toString(eventData));
		} else {
			return true;
		}
	}

	/**
	 * Maps sensorID 0 to 8 to the matching event type. Any other ID leaves -1, which process then
	 * looks up as key -1.
	 */
	public void checkCondition(final int sensorID, Condition condition) {
		Logger.log(486547471, 67108864,
				"SensorEventListenerCondition.java checkCondition() start");
		final int event;
		final String txString;
		final int dataA;
		final long sensorDataTimeStamp;
		int eventType = -1;

		if (sensorID == 0) {
			eventType = SensorEventManager.EVENT_CURRENT_BEARER;
		} else if (sensorID == 1) {
			eventType = SensorEventManager.EVENT_NETWORK_CODE;
		} else if (sensorID == 2) {
			eventType = SensorEventManager.EVENT_CELLID;
		} else if (sensorID == 3) {
			eventType = SensorEventManager.EVENT_NETWORK_QUALITY;
		} else if (sensorID == 4) {
			eventType = SensorEventManager.EVENT_SOUND_LEVEL;
		} else if (sensorID == 5) {
			eventType = SensorEventManager.EVENT_BATTERY_LEVEL;
		} else if (sensorID == 6) {
			eventType = SensorEventManager.EVENT_BATTERY_CHARGER_STATE;
		} else if (sensorID == 7) {
			eventType = SensorEventManager.EVENT_DATA_COUNTER;
		} else if (sensorID == 8) {
			eventType = SensorEventManager.EVENT_LACID;
		}

		event = eventType;

		if ((condition instanceof RangeCondition) || (condition instanceof LimitCondition)
				|| (condition instanceof ObjectCondition)) {
			// Holder arrays let the Runnable pass native results back to this method, because the
			// captured references are final.
			final long[] dataTimestamp = new long[1];
			dataTimestamp[0] = 0;
			final int[] data = new int[2];
			for (int j = 0; j < 2; j++) {
				data[j] = 0;
			}
			// data and dataTimestamp are read right after this call, so the values depend on
			// getNativeData having filled the arrays by the time syncExec returns.
			Device.syncExec(new Runnable() {
				public void run() {
					getNativeData(data, dataTimestamp, sensorID);
				}
			});

			// data[1] becomes the channel 1 text and data[0] the channel 0 value. Both are
			// captured as finals for the delayed thread.
			txString = Integer.toString(data[1]);
			dataA = data[0];
			sensorDataTimeStamp = dataTimestamp[0];

			// Deliver the sampled data after a short delay
			Thread t = new Thread(new Runnable() {
				public void run() {

					try {
						Thread.sleep(3000);
					} catch (Exception e) {
					}

					process(txString, event, dataA, sensorDataTimeStamp);
				}
			});
			t.start();

		} else {
			// If the condition is not met by both check values, nothing is scheduled for it.
			if (condition.isMet(ChannelImpl.CHECK_VALUE_1) && condition.isMet(ChannelImpl.CHECK_VALUE_2)) {

				Entity e = Entity.getCurrentEntity();
				Logger.log(486547471, 67108864, "The Entity is " + e);
				if (e instanceof MidletEntity) {
					MidletEntity parent = (MidletEntity) e;

					Runnable conditionCheck = new Runnable() {

						public void run() {
							// The text "0" is passed so that a channel 1 walk parses it as 0
							// instead of failing on null.
							process(Integer.toString(0), event, 0, 0);

						}
					};

					parent.postRunnable(conditionCheck);
				}

			}
			// This branch returns early, so the closing log line runs only for limit, range and
			// object conditions.
			return;

		}

		Logger.log(486547471, 67108864,
				"SensorEventListenerCondition.java checkCondition() end");
	}

	public static SensorEventListenerCondition getInstance() {

		return sensorEventListenerConditionObject;
	}

	/**
	 * checkCondition passes a two-int array and a one-long array, and reads val[0], val[1] and
	 * dataTimestamp[0] once the call has finished.
	 */
	native void getNativeData(int val[], long dataTimestamp[], int sensorID);

}
