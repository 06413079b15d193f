package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.INotiListener;
import com.ibm.ive.midp.MidletEntity;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the INotiListener interface (A callback listener which listens to
 * events occurring in the Native layer. The CLDC layer forwards these lower
 * layer events to the corresponding managers based on the type. The
 * SensorEventManager is responsible for managing all native cpu notifications
 * for the sensors.)
 */
public class SensorEventManager implements INotiListener {
    /**
     * All registries below are static, so every SensorEventManager instance shares one set of
     * tables. The event codes are offsets from this base, and notiReceived maps the nine codes, in
     * declaration order, to sensor ids 0 through 8. For example, EVENT_CELLID is 1024 + 18 = 1042
     * (0x0412) and becomes sensor id 2.
     */
    public static final int USER_EVENT = 1024;
    /* Sensor Channel List */
    public static final int EVENT_CURRENT_BEARER = USER_EVENT + 16; // 0x0410
    public static final int EVENT_NETWORK_CODE = USER_EVENT + 17; // 0x0411
    public static final int EVENT_CELLID = USER_EVENT + 18; // 0x0412
    public static final int EVENT_NETWORK_QUALITY = USER_EVENT + 19; // 0x0413
    public static final int EVENT_SOUND_LEVEL = USER_EVENT + 20; // 0x0414
    public static final int EVENT_BATTERY_LEVEL = USER_EVENT + 21; // 0x0415
    public static final int EVENT_BATTERY_CHARGER_STATE = USER_EVENT + 22; // 0x0416
    public static final int EVENT_DATA_COUNTER = USER_EVENT + 23; // 0x0417
    public static final int EVENT_LACID = USER_EVENT + 24; // 0x0418
    /*************************************************************************
     * storing the registered sensorIDs and their corresponding listener id.
     */
    public static Hashtable sensorIDMidletEntityHashtable = new Hashtable();
    /**
     * A collection of <MIDletEntity, Vector of condition listeners >
     * <Key, Value> pairs.
     */
    public static Hashtable midletEntityConditionListenerHashtable = new Hashtable();
    /**
     * A collection of <Condition Listener, Vector of Conditions> <Key, Value>
     * pairs.
     */
    public static Hashtable conditionListenerConditionHashtable = new Hashtable();
    /**
     * A collection of <Condition, ELC Object> <Key, Value> pairs.
     */
    private static Hashtable conditionELCObjectHashtable = new Hashtable();
    // To get listener id based on sensor id
    /**
     * A collection of <SensorId, Vector of MIDletEntity> <Key, Value> pairs.
     */
    public static Hashtable sensorIDMidletEntityDataListenerHashtable = new Hashtable();
    /**
     * A collection of <MIDletEntity, ELD Object> <Key, Value> pairs.
     */
    public static Hashtable midletEntityDataListenerELDObjectHashtable = new Hashtable();

    /**
     * This method is used for storing the registered sensorIDs and their
     * corresponding listener id.
     *
     * @param sensorID
     *            sensorType which is in integer format.
     * @param midletEntity
     *            midletEntity which is unique for particular application.
     */
    public static void addToSensorIDMidletEntityHashtable(
            Object sensorID, Object midletEntity) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToSensorIDMidletEntityHashtable() start");

        // Hashtable matches keys by equals and hashCode, so the sensor id must equal the Integer
        // that notiReceived builds. A sensor registered under any other key type is never
        // notified.
        Vector midletEntityVector = (Vector) sensorIDMidletEntityHashtable
                .get(sensorID);

        if (midletEntityVector == null) {

            // The vector starts with capacity 1 and grows when more entities register for the same
            // sensor.
            midletEntityVector = new Vector(1);
            midletEntityVector.addElement(midletEntity);
            sensorIDMidletEntityHashtable.put(sensorID, midletEntityVector);
        } else if (!midletEntityVector.contains(midletEntity)) {

            // A duplicate is ignored, so registering the same entity twice leaves one entry and
            // gives one dispatch per event.
            midletEntityVector.addElement(midletEntity);

            // The vector was changed in place, so this put stores the same object again.
            sensorIDMidletEntityHashtable.put(sensorID, midletEntityVector);
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToSensorIDMidletEntityHashtable() end");
    }

    /**
     * This method is used for storing MIDletEntity and its Condition Listener.
     *
     * @param midletEntity
     *            midletEntity which is unique for particular application.
     * @param condList
     *             instance of condition listener.
     */
    public static void addToMidletEntityConditionListenerHashtable(
            Object midletEntity, Object condList) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToMidletEntityConditionListenerHashtable() start");

        Vector condListVector = (Vector) midletEntityConditionListenerHashtable
                .get(midletEntity);

        if (condListVector == null) {

            condListVector = new Vector(1);
            condListVector.addElement(condList);
            midletEntityConditionListenerHashtable.put(midletEntity,
                    condListVector);
        } else if (!condListVector.contains(condList)) {
            condListVector.addElement(condList);
            midletEntityConditionListenerHashtable.put(midletEntity,
                    condListVector);
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToMidletEntityConditionListenerHashtable() end");
    }

    /**
     * This method is used for storing Condition Listener and its Condition.
     *
     * @param condList
     *            instance of condition listener.
     * @param cond
     *            instance of condition.
     */
    public static void addToConditionListenerConditionHashtable(
            Object condList, Object cond) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToConditionListenerConditionHashtable() start");

        Vector condVector = (Vector) conditionListenerConditionHashtable
                .get(condList);

        if (condVector == null) {

            condVector = new Vector(1);
            condVector.addElement(cond);
            conditionListenerConditionHashtable.put(condList, condVector);
        } else if (!condVector.contains(cond)) {

            condVector.addElement(cond);
            conditionListenerConditionHashtable.put(condList, condVector);
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToConditionListenerConditionHashtable() end");
    }

    /**
     * This method is used for storing Condition and its ELCObject.
     *
     * @param cond
     *            instance of condition.
     * @param elcObject
     *            instance of ELC Object.
     */
    public static void addToConditionELCObjectHashtable(Object cond,
            Object elcObject) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToConditionELCObjectHashtable() start");

        // Hashtable.put replaces any earlier ELC object for the same condition. A null condition
        // or ELC object throws NullPointerException.
        conditionELCObjectHashtable.put(cond, elcObject);

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToConditionELCObjectHashtable() end");
    }

    /**
     * This method is used for removing Condition and its ELCObject.
     *
     * @param cond
     *            instance of condition.
     */
    public static void removeFromConditionELCObjectHashtable(
            Object cond) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromConditionELCObjectHashtable() start");

        if (conditionELCObjectHashtable != null) {
            conditionELCObjectHashtable.remove(cond);
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromConditionELCObjectHashtable() end");
    }

    /**
     * This method is used for removing Condition Listener and its Condition.
     *
     * @param condList
     *            instance of condition listener.
     * @param cond
     *            instance of condition.
     *
     */
    public static void removeFromConditionListenerConditionHashtable(
            Object condList, Object cond) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromConditionListenerConditionHashtable() start");

        Vector condVector = (Vector) conditionListenerConditionHashtable
                .get(condList);

        // Removing a condition that is not present does nothing.
        if ((condVector != null) && condVector.contains(cond)) {
            condVector.removeElement(cond);
        }
        // Once the last condition is gone, the listener key is dropped, so the table does not keep
        // a listener with no conditions.
        if ((condVector != null) && (condVector.size() == 0)
                && (conditionListenerConditionHashtable != null)) {
            conditionListenerConditionHashtable.remove(condList);
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromConditionListenerConditionHashtable() end");
    }

    /**
     * This method is used for removing MIDletEntity and its
     * ConditionListener.
     *
     * @param midletEntity
     *            instance of midletEntity which is unique for particular
     *            application.
     * @param condList
     *            instance of condition listener.
     *
     *
     */
    public static void removeFromMidletEntityConditionListenerHashtable(
            Object midletEntity, Object condList) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromMidletEntityConditionListenerHashtable() start");

        Vector condListVector = (Vector) midletEntityConditionListenerHashtable
                .get(midletEntity);
        // Removing a listener that is not present does nothing, and neither does an unknown
        // entity.
        if ((condListVector != null) && condListVector.contains(condList)) {
            condListVector.removeElement(condList);

        }

        condListVector = (Vector) midletEntityConditionListenerHashtable
                .get(midletEntity);

        // An entity with no listeners left is dropped from the table.
        if ((condListVector != null) && (condListVector.size() == 0)
                && (midletEntityConditionListenerHashtable != null)) {
            midletEntityConditionListenerHashtable.remove(midletEntity);
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromMidletEntityConditionListenerHashtable() end");
    }

    /**
     * This method is used for removing from the hash table.
     *
     * @param sensorID
     *            sensorType which is in integer format.
     * @param midletEntity
     *            midletEntity which is unique for particular application.
     */
    public static void removeFromSensorIDMidletEntityHashtable(
            Object sensorID, Object midletEntity) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromSensorIDMidletEntityHashtable() start");

        Vector midletEntityVector = (Vector) sensorIDMidletEntityHashtable
                .get(sensorID);

        if ((midletEntityVector != null)
                && midletEntityVector.contains(midletEntity)) {
            midletEntityVector.removeElement(midletEntity);
        }

        // Dropping the empty sensor entry also makes notiReceived skip condition dispatch for this
        // sensor.
        if ((midletEntityVector != null) && (midletEntityVector.size() == 0)
                && (sensorIDMidletEntityHashtable != null)) {

            sensorIDMidletEntityHashtable.remove(sensorID);
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromSensorIDMidletEntityHashtable() end");
    }

    /**
     * This method is used for cleaning from maintained hashtable.
     *
     * @param midletEntity
     *            midletEntity which is unique for particular application.
     *
     */
    public static void cleanUpConditionListeners(Object midletEntity) {

        // For every sensor the entity is registered on, removals run in a fixed order. First the
        // ELC object of each condition is removed, then each listener's condition vector, then the
        // entity's listener vector, and last the entity itself from the sensor's vector. An entity
        // that is not registered anywhere leaves every table unchanged.
        Logger.log(486547471, 67108864,
                "SensorEventManager.java cleanUpConditionListeners() start");

        // values are vectors of MIDlet entities, so each one is searched below
        if (sensorIDMidletEntityHashtable != null) {

            Object tempMidletEntity = null;
            Object sensorIDObj = null;
            Object condition = null;
            Object condList = null;
            Enumeration sidKeys = sensorIDMidletEntityHashtable.keys();
            while (sidKeys.hasMoreElements()) {
                sensorIDObj = sidKeys.nextElement();
                Vector midletEntityVector = (Vector) sensorIDMidletEntityHashtable
                        .get(sensorIDObj);
                if ((midletEntityVector != null)
                        && midletEntityVector.contains(midletEntity)) {
                    for (Enumeration midletEntityEnum = midletEntityVector
                            .elements(); midletEntityEnum.hasMoreElements();) {
                        // Entries must be MidletEntity instances. Anything else stored through
                        // addToSensorIDMidletEntityHashtable raises ClassCastException here.
                        tempMidletEntity = (MidletEntity) midletEntityEnum.nextElement();
                        if (tempMidletEntity.equals(midletEntity)) {
                            Vector condListVector = (Vector) midletEntityConditionListenerHashtable
                                    .get(tempMidletEntity);
                            if (condListVector != null) {
                                for (Enumeration condListEnum = condListVector
                                        .elements(); condListEnum
                                        .hasMoreElements();) {
                                    condList = condListEnum
                                            .nextElement();
                                    Vector condVector = (Vector) conditionListenerConditionHashtable
                                            .get(condList);
                                    if (condVector != null) {
                                        // Conditions can only be reached through the listener's
                                        // vector, so their ELC objects are removed before that
                                        // vector is dropped.
                                        for (Enumeration condEnum = condVector
                                                .elements(); condEnum
                                                .hasMoreElements();) {
                                            condition = condEnum
                                                    .nextElement();
                                            conditionELCObjectHashtable
                                                    .remove(condition);
                                        }
                                    }
                                    conditionListenerConditionHashtable
                                            .remove(condList);
                                }
                            }
                            // The entity's listener vector is removed only after its listeners
                            // have been walked, because it is the only path to them.
                            midletEntityConditionListenerHashtable
                                    .remove(tempMidletEntity);
                            midletEntityVector.removeElement(tempMidletEntity);
                        }
                    }

                    // A sensor left with no entities is removed, so notiReceived finds nothing to
                    // dispatch for it.
                    if (midletEntityVector.size() == 0) {
                        sensorIDMidletEntityHashtable.remove(sensorIDObj);
                    }
                }
            }
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java cleanUpConditionListeners() end");
    }

    /**
     *
     * For Data Listener: this method is used for storing the registered
     * sensorIDs and their corresponding listener id.
     *
     * @param sensorID
     *            sensorType which is in integer format.
     * @param midletEntity
     *            midletEntity which is unique for particular application.
     */
    public static void addToSensorIDMidletEntityDataListenerHashtable(
            Object sensorID, Object midletEntity) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToSensorIDMidletEntityDataListenerHashtable() start");

        // As with condition listeners, the key must equal the Integer sensor id built in
        // notiReceived.
        Vector midletEntityVector = (Vector) sensorIDMidletEntityDataListenerHashtable
                .get(sensorID);

        if (midletEntityVector == null) {

            midletEntityVector = new Vector(1);
            midletEntityVector.addElement(midletEntity);
            sensorIDMidletEntityDataListenerHashtable.put(sensorID,
                    midletEntityVector);
        } else if (!midletEntityVector.contains(midletEntity)) {
            // for multiple data listeners
            midletEntityVector.addElement(midletEntity);
            sensorIDMidletEntityDataListenerHashtable.put(sensorID,
                    midletEntityVector);
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToSensorIDMidletEntityDataListenerHashtable() end");
    }

    /**
     * For Data Listener: this method is used for storing MIDletEntity and its
     * Data Listener.
     *
     * @param midletEntity
     *            midletEntity which is unique for particular application.
     * @param eldObject
     *             instance of Data listener.
     */
    public static void addToMidletEntityDataListenerELDObjectHashtable(
            Object midletEntity, Object eldObject) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToMidletEntityDataListenerELDObjectHashtable() start");

        // The table is keyed by entity alone, so an entity holds one data listener object shared
        // by all its sensors. A later call replaces the earlier object for every one of them.
        midletEntityDataListenerELDObjectHashtable.put(midletEntity, eldObject);

        Logger.log(486547471, 67108864,
                "SensorEventManager.java addToMidletEntityDataListenerELDObjectHashtable() end");
    }

    /**
     * This method is used for removing from the hash table.
     *
     * @param midletEntity
     *            instance of midletEntity which is unique for particular
     *            application.
     */
    public static void removeFromMidletEntityDataListenerELDObjectHashtable(
            Object midletEntity) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromMidletEntityDataListenerELDObjectHashtable() start");

        if (midletEntityDataListenerELDObjectHashtable != null) {
            // Removing an entity that has no data listener object does nothing.
            midletEntityDataListenerELDObjectHashtable.remove(midletEntity);
        }
        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromMidletEntityDataListenerELDObjectHashtable() end");
    }

    /**
     * This method is used for removing from the hash table.
     *
     * @param sensorID
     *            sensorType which is in integer format.
     * @param midletEntity
     *            midletEntity which is unique for particular application.
     */
    public static void removeFromSensorIDMidletEntityDataListenerHashtable(
            Object sensorID, Object midletEntity) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromSensorIDMidletEntityDataListenerHashtable() start");

        Vector midletEntityVector = (Vector) sensorIDMidletEntityDataListenerHashtable
                .get(sensorID);

        if ((midletEntityVector != null)
                && midletEntityVector.contains(midletEntity)) {
            // Removing an entity that is not registered for this sensor does nothing.
            midletEntityVector.removeElement(midletEntity);
        }
        midletEntityVector = (Vector) sensorIDMidletEntityDataListenerHashtable
                .get(sensorID);
        // An empty sensor entry is dropped, so notiReceived skips data dispatch for it.
        if ((midletEntityVector != null) && (midletEntityVector.size() == 0)
                && (sensorIDMidletEntityDataListenerHashtable != null)) {
            sensorIDMidletEntityDataListenerHashtable.remove(sensorID);
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java removeFromSensorIDMidletEntityDataListenerHashtable() end");
    }

    /**
     * This method is used for cleaning from maintained hashtable.
     *
     * @param midletEntity
     *            instance of midletEntity which is unique for particular
     *            application.
     */
    public static void cleanUpDataListeners(Object midletEntity) {

        // The entity's single data listener object is removed, and the entity is then taken out of
        // every sensor vector that holds it. Sensors left with no entities are removed.
        Logger.log(486547471, 67108864,
                "SensorEventManager.java cleanUpDataListeners() start");

        // values are vectors of MIDlet entities, so each one is searched below
        if (sensorIDMidletEntityDataListenerHashtable != null) {

            Object tempMidletEntity = null;
            Object sensorIDObj = null;

            Enumeration sidKeys = sensorIDMidletEntityDataListenerHashtable
                    .keys();
            while (sidKeys.hasMoreElements()) {
                sensorIDObj = sidKeys.nextElement();
                Vector midletEntityVector = (Vector) sensorIDMidletEntityDataListenerHashtable
                        .get(sensorIDObj);
                if ((midletEntityVector != null)
                        && midletEntityVector.contains(midletEntity)) {
                    for (Enumeration midletEntityEnum = midletEntityVector
                            .elements(); midletEntityEnum.hasMoreElements();) {
                        // Entries must be MidletEntity instances, otherwise this cast throws
                        // ClassCastException.
                        tempMidletEntity = (MidletEntity) midletEntityEnum.nextElement();
                        if (tempMidletEntity.equals(midletEntity)) {
                            // Because the data listener object is keyed by entity only, removing
                            // it detaches the entity from every sensor, not just the current one.
                            midletEntityDataListenerELDObjectHashtable
                                    .remove(midletEntity);

                            midletEntityVector.removeElement(midletEntity);
                        }
                    }

                    if (midletEntityVector.size() == 0) {
                        sensorIDMidletEntityDataListenerHashtable
                                .remove(sensorIDObj);
                    }
                }
            }
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java cleanUpDataListeners() end");
    }

    /**
     * This handler is generally passed to the native layer to receive
     * events from it.
     */
    public void notiReceived(String txString, int event, int eventData, byte[] data) {

        Logger.log(486547471, 67108864,
                "SensorEventManager.java notiReceived() start");

        // The timestamp is read once, so every listener notified for this event receives the same
        // time.
        long sensorDataTimeStamp = System.currentTimeMillis();
        // An event outside the nine known codes leaves sid at -1. The lookup then finds listeners
        // only if something was registered under Integer(-1).
        int sid = -1;

        if (event == SensorEventManager.EVENT_CURRENT_BEARER) {
            sid = SensorManagerImpl.CURRENT_BEARER_SERVICE_SENSOR;
        } else if (event == SensorEventManager.EVENT_NETWORK_CODE) {
            sid = SensorManagerImpl.ROAMING_SENSOR;
        } else if (event == SensorEventManager.EVENT_CELLID) {
            sid = SensorManagerImpl.CURRENT_CELL_ID_SENSOR;
        } else if (event == SensorEventManager.EVENT_NETWORK_QUALITY) {
            sid = SensorManagerImpl.NETWORK_FIELD_INTENSITY_SENSOR;
        } else if (event == SensorEventManager.EVENT_SOUND_LEVEL) {
            sid = SensorManagerImpl.SOUND_LEVEL_SETTING_SENSOR;
        } else if (event == SensorEventManager.EVENT_BATTERY_LEVEL) {
            sid = SensorManagerImpl.BATTERY_CHARGE_SENSOR;
        } else if (event == SensorEventManager.EVENT_BATTERY_CHARGER_STATE) {
            sid = SensorManagerImpl.CHARGER_STATE_SENSOR;
        } else if (event == SensorEventManager.EVENT_DATA_COUNTER) {
            sid = SensorManagerImpl.DATA_COUNTER_SENSOR;
        } else if (event == SensorEventManager.EVENT_LACID) {
            sid = SensorManagerImpl.CURRENT_LAC_ID_SENSOR;
        }

        // Registrations must use an Integer sensor id with the same value for this lookup to
        // match.
        Integer sensorIDObj = new Integer(sid);

        Vector midletEntityVector = (Vector) sensorIDMidletEntityDataListenerHashtable
                .get(sensorIDObj);

        Object midletEntity = null;
        // Data listeners are served before condition listeners, and each entity is served through
        // its own registered data listener object.
        if (midletEntityVector != null) {
            /*
             * for multiple data listeners
             */
            Enumeration midletEntityEnum = midletEntityVector.elements();

            while (midletEntityEnum.hasMoreElements()) {

                Logger.log(486547471, 67108864,
                        "SensorEventManager.java notiReceived() //For data Listener -  352--> ");

                midletEntity = (MidletEntity) midletEntityEnum
                        .nextElement();
                // MIDlet data listener
                SensorEventListenerData sensorEventListenerDataObject = null;
                // Each entity in this vector needs a SensorEventListenerData registered under it
                // beforehand, since the result is cast to that type and called directly.
                sensorEventListenerDataObject = (SensorEventListenerData) midletEntityDataListenerELDObjectHashtable
                        .get(midletEntity);

                sensorEventListenerDataObject.process(txString, event, eventData,
                        sensorDataTimeStamp);

                Logger.log(486547471, 67108864,
                        "SensorEventManager.java notiReceived() //For data Listener -  356--> ");

            }
        }

        // Condition listeners are looked up in a separate table from data listeners. An entity can
        // appear in both and is then dispatched twice, once by each path.
        midletEntityVector = (Vector) sensorIDMidletEntityHashtable
                .get(sensorIDObj);
        if (midletEntityVector != null) {
            for (Enumeration midletEntityEnum = midletEntityVector.elements(); midletEntityEnum
                    .hasMoreElements();) {
                midletEntity = (MidletEntity) midletEntityEnum.nextElement();
                Logger.log(486547471, 67108864,
                        "SensorEventManager.java notiReceived() //For Condition Listener -  411--> ");
                // Condition evaluation goes through one shared SensorEventListenerCondition
                // instance. It is called once per registered entity with identical arguments, and
                // the entity itself is not passed.
                SensorEventListenerCondition.getInstance().process(txString,
                        event, eventData, sensorDataTimeStamp);
                Logger.log(486547471, 67108864,
                        "SensorEventManager.java notiReceived() //For Condition Listener -  413--> ");
            }
        }

        Logger.log(486547471, 67108864,
                "SensorEventManager.java notiReceived() end");
    }

    /**
     * This method is used for removing the connection which is passed as
     * parameter.
     *
     * @param key
     *            Connection which needs to be removed.
     */
    public void removeConnection(Object key) {
    }
}
