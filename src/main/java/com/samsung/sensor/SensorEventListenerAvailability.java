/*
 * Tells registered SensorListeners whether a sensor is available. The constructor stores itself as
 * the shared static instance, keeps the sensor ID and calls checkSensorAvailability. That method
 * maps the ID to an event type and, when called on a midlet's entity, posts a Runnable to that
 * midlet that calls process. process maps the event type back to a sensor ID and finds its
 * SensorInfoImpl in SensorManagerImpl's shared tables. Under sensorAvailabilityListenerLock it
 * calls sensorAvailable or sensorUnavailable on every listener in that sensor's vector. process is
 * public and may also be called directly with other event types.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;

import java.util.Vector;

import javax.microedition.sensor.SensorListener;

public class SensorEventListenerAvailability implements EventListener {
	/**
	 * Sensor number 0 to 8 that checkSensorAvailability turns into an event type.
	 */
	private int sensorID;

	// Singleton Object
	private static SensorEventListenerAvailability sensorEventListenerAvailabilityObject = null;

	public SensorEventListenerAvailability(int sensorID) {

		Logger.log(486547471, 67108864,
				"SensorEventListenerAvailability.java SensorEventListenerAvailability() start");

		// Each construction replaces the static instance. sensorID must be stored before the
		// check, because checkSensorAvailability reads it.
		sensorEventListenerAvailabilityObject = this;
		this.sensorID = sensorID;
		checkSensorAvailability();

		Logger.log(486547471, 67108864,
				"SensorEventListenerAvailability.java SensorEventListenerAvailability() end");
	}

	/**
	 * Returns the most recently constructed instance, or null if none has been built.
	 */
	public static SensorEventListenerAvailability getSensorEventListenerAvailabilityObject() {
		Logger.log(486547471, 67108864,
				"SensorEventListenerAvailability.java getSensorEventListenerAvailabilityObject()");
		return sensorEventListenerAvailabilityObject;
	}

	/*
	 * Notifies the availability listeners of the sensor that matches the event type.
	 */
	public void process(String txString, int eventType, int eventData, long sensorDataTimeStamp) {

		Logger.log(486547471, 67108864,
				"SensorEventListenerAvailability.java process() start");
		// Stays -1 when eventType matches none of the branches below, so the lookup further down
		// uses the key -1.
		int sid = -1;
		int sensorAvailable = 0;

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
		// An event type in range counts as available until the sensor's own state is read below;
		// eventData is ignored.
		if (sid != -1) {
			sensorAvailable = 1;
		}

		// With no sensor table nothing can be looked up, so no listener is told anything.
		if (SensorManagerImpl.sensorIDSensorInfoImpl == null)

		{
			Logger.log(486547471, 67108864,
					"SensorEventListenerAvailability.java process() missing hash table!!!");

			return;

		}
		// Listeners are called while this lock is held, so a listener that blocks also holds up
		// anything else waiting on the same lock.
		synchronized (SensorManagerImpl.sensorAvailabilityListenerLock) {
			SensorInfoImpl sii = (SensorInfoImpl) SensorManagerImpl.sensorIDSensorInfoImpl.get(new Integer(sid));
			if (sii == null) {
				Logger.log(486547471, 67108864,
						"SensorEventListenerAvailability.java process() unregistered Sensor Info!!!");
				return;
			}
			// Example: EVENT_BATTERY_LEVEL maps to BATTERY_CHARGE_SENSOR and sets the flag to 1.
			// If that sensor's info reports it is not available, the flag drops to 0 and listeners
			// get sensorUnavailable instead.
			if (!sii.isAvailable()) {
				sensorAvailable = 0;
			}
			Vector sensorListenerVector = (Vector) SensorManagerImpl.sensorAvailabilityListenerHashTable.get(sii);

			if (sensorListenerVector != null) {
				// The size is read once, before the loop starts.
				int vectorSize = sensorListenerVector.size();
				for (int i = 0; i < vectorSize; i++) {
					SensorListener sensorListener = null;
					// The flag can only be 0 or 1 here, so the default branch never calls a
					// listener.
					switch (sensorAvailable) {
					case 0: // Sensor Unavailable
						sensorListener = (SensorListener) sensorListenerVector.elementAt(i);
						sensorListener.sensorUnavailable(sii);
						break;
					case 1: // Sensor Available
						sensorListener = (SensorListener) sensorListenerVector.elementAt(i);
						sensorListener.sensorAvailable(sii);
						break;
					default:
						break;
					}
				}
			}
		}
		Logger.log(486547471, 67108864,
				"SensorEventListenerAvailability.java process() end");
	}

	private void checkSensorAvailability() {
		Logger.log(486547471, 67108864,
				"SensorEventListenerAvailability.java checkSensorAvailability() start");
		int eventType = -1;

		// Any ID outside 0 to 8 leaves eventType at -1, and the posted process call then looks up
		// the key -1.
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

		// An anonymous Runnable can only capture a final local, so the value is copied here.
		final int event = eventType;

		Entity e = Entity.getCurrentEntity();
		Logger.log(486547471, 67108864, "The Entity is " + e);
		// If the current entity is not a MidletEntity, nothing is posted and no listener is
		// notified.
		if (e instanceof MidletEntity) {
			MidletEntity parent = (MidletEntity) e;

			Runnable conditionCheck = new Runnable() {

				public void run() {
					// process does not use the text, data or timestamp arguments, so null and
					// zeros are passed.
					process(null, event, 0, 0);
				}
			};

			parent.postRunnable(conditionCheck);
		}

		Logger.log(486547471, 67108864,
				"SensorEventListenerAvailability.java checkSensorAvailability() end");
	}
}
