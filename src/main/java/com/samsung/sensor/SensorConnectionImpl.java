/*
 * Base for a sensor connection. On construction it reads the sensor's channel count and maximum
 * buffer size from native attributes, builds one ChannelImpl and one DataImpl per channel, and
 * registers itself in static SensorManagerImpl tables keyed by sensor ID and by the creating
 * MIDlet entity. setDataListener and removeDataListener switch the connection between
 * STATE_LISTENING and STATE_OPENED by updating the per-entity SensorEventListenerData and the
 * listener tables, under SensorManagerImpl.sensorDataListenerLock. close undoes all of this: it
 * runs eventUnsubscription on the device thread, which decrements a per-sensor-type open count and
 * unsubscribes native events once it reaches zero, then clears listeners, channel conditions and
 * table entries and frees the resource.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.multimidlet.ResourceManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;

/**
 * Subclasses supply channel lookup and data collection, and must set NUM_ERR_CODES, errorCodes and
 * errorText after calling this constructor, because getErrorText scans those three fields.
 */
public abstract class SensorConnectionImpl implements SensorConnection,Resource {
    SensorInfoImpl sensorInfoImpl;

    /**
     * Indexed by channel position 0 to num_channels-1, in the same order as
     * SensorManagerImpl.ChannelInfoID[sensorID].
     */
    ChannelImpl[] channelImpl;  // Channel, returned by the getChannel methods

    /**
     * Same indexing as channelImpl; subclass getData methods return this array itself, so each
     * call refills the same objects a caller already holds.
     */
    DataImpl[] dataImpl;  // Data returned by getData(), getData() + createDataListener methods

    /**
     * Count of entries getErrorText scans in errorCodes and errorText; all three start empty here
     * and are filled by subclass constructors.
     */
    int NUM_ERR_CODES;
    int[] errorCodes;
    String [] errorText;

    /** SensorID of the sensor this connection belongs to*/
    int sensorID;

    /**
     * Captured once in the constructor; the listener methods and close use it, rather than the
     * entity current at call time, to find this connection's SensorEventListenerData and table
     * entries.
     */
    private MidletEntity myEntity;//midlet or current running thread used as key in many hashtable placed in SensorEventManager

    //Maximum Buffer Size supported by this sensor As Received From JSR.
    int maxBuffSize;

    /** State of the sensor connection as SensorConnection instance */
    public int connectionState = 0;

    /**
     * Each channel's data type attribute overwrites this, so after construction it holds the value
     * read for the last channel that reported one.
     */
    int dataType;

    int num_channels; // number of Channels supported by the sensor

    /**
     * Used by subclass getData in place of a bufferingPeriod below 1.
     */
    final long MAX_BUFFERING_PERIOD = 999999999;

    //Lock used in Data Listener methods
    final Object sensorConnectionLock = new Object();

    /**
     * Attribute indices given to the native attribute readers: IDX_CLT for the channel count,
     * IDX_BUF for the maximum buffer size, IDX_D_TYP for each channel's data type.
     */
    int IDX_CLT    = 25; int IDX_BUF   = 4; int IDX_D_TYP = 28;

    // Reference to the SensorManagerImpl instance
    protected static SensorManagerImpl sensorManagerImpl = SensorManagerImpl.getInstance();

    /**
     * Options from the most recent setDataListener call; removeDataListener does not reset them.
     */
    boolean isTimestampIncluded = false;
    boolean isUncertaintyIncluded = false;
    boolean isValidityIncluded = false;

    /**
     * Creates an instance of the class.
     */
    public SensorConnectionImpl(int sensorID) {

        Logger.log(486547471,67108864,"SensorConnectionImpl.java SensorConnectionImpl() start");

        //For DataListener case
        myEntity = (MidletEntity) Entity.getCurrentEntity();//midlet or current running thread
        /** Collection for midletEntityDataListenerELDObjectHashtable */
        if (SensorEventManager.midletEntityDataListenerELDObjectHashtable.get(myEntity) == null) {//set new Hashtable. Will not reset any of its elements
            // Created only for the first connection of an entity; later connections of the same
            // entity share it.
            SensorEventListenerData SELD = new SensorEventListenerData();//one per MIDlet
            SensorEventManager.midletEntityDataListenerELDObjectHashtable.put(myEntity, SELD);
        }
        //End of DataListener

        this.sensorID = sensorID;

        //Reads the number of channels from the sensor attributes
        String []attrVal = new String[1];
        // The value comes back as a string in attrVal[0] and is parsed with Integer.parseInt, so a
        // non-numeric value throws NumberFormatException out of the constructor; if it stays null,
        // num_channels stays 0 and no channel or data objects are built.
        SensorInfoImpl.nGetSensorAttr(sensorID, IDX_CLT, null, attrVal);
        if(attrVal[0] != null) {
            num_channels = Integer.parseInt(attrVal[0]) ;
        }

        // A fresh array, so that a null result for the buffer size is not mistaken for the channel
        // count left in the old array.
        attrVal = new String[1];
        //Reads maxBuffSize from the sensor attributes
        SensorInfoImpl.nGetSensorAttr(sensorID, IDX_BUF, null, attrVal);
        if(attrVal[0] != null) {
            maxBuffSize =Integer.parseInt(attrVal[0]);
        }

        // Get the SensorInfo implementation
        sensorInfoImpl = SensorManagerImpl.getSensorInfoImpl(sensorID);

        channelImpl = new ChannelImpl[num_channels];
        dataImpl = new DataImpl[num_channels];
        // Channel i takes its ID from SensorManagerImpl.ChannelInfoID[sensorID][i], so that row
        // must hold at least num_channels entries.
        for(int i=0; i<num_channels; i++) {

            String[] strAttribVal =  new String[1];
            int channelID = SensorManagerImpl.ChannelInfoID[sensorID][i];
            channelImpl[i] = new ChannelImpl(channelID, this);
            ChannelInfoImpl.nGetSensorChannelAttr(sensorID, channelID, IDX_D_TYP, strAttribVal, null);
            if(strAttribVal[0] != null) {
                dataType =Integer.parseInt(strAttribVal[0]);
            }

            // Every DataImpl starts with the sensor-wide maximum buffer size read above.
            dataImpl[i] = new DataImpl(channelID, sensorID);
            dataImpl[i].maxBufferSize = maxBuffSize;
        }

        // The shared tables are created lazily by whichever connection is built first.
        if(SensorManagerImpl.sensorIDSensorConnectionHashTable == null) {
            SensorManagerImpl.sensorIDSensorConnectionHashTable = new Hashtable();
        }
        Hashtable sischt  = SensorManagerImpl.sensorIDSensorConnectionHashTable ;
        Integer sensorIDObj = new Integer(sensorID);

        Vector scv;
        // Lists this connection under its sensor ID; the contains check stops a connection from
        // being listed twice, and the put after addElement stores the same Vector again.
        boolean containsSid = sischt.containsKey(sensorIDObj);
        if(containsSid == false) {
            scv = new Vector(1);
            scv.addElement(this);
            sischt.put(sensorIDObj, scv);
        }
        else {
            scv = (Vector) sischt.get(sensorIDObj);
            if (scv.contains(this) == false) {
                scv.addElement(this);
                sischt.put(sensorIDObj, scv);
            }
        }

        // Records the connection against its creating MIDlet so that all connections of one MIDlet
        // can be looked up; duplicates are skipped the same way as above.
        Entity entity = Entity.getCurrentEntity();

        if(entity instanceof MidletEntity) {
            MidletEntity midletEntity = (MidletEntity) entity;
            if (SensorManagerImpl.midletEntitySensorConnectionHashTable == null) {
                SensorManagerImpl.midletEntitySensorConnectionHashTable = new Hashtable();
            }
            //  Register the MidletEntity/Sensor relationship
            //Vector containing list of SensorConnection Objects against a MIDlet
            Vector senConVector = (Vector) SensorManagerImpl.midletEntitySensorConnectionHashTable.get(midletEntity);
            if (senConVector == null) {
                senConVector = new Vector(1);
                senConVector.addElement(this);
                SensorManagerImpl.midletEntitySensorConnectionHashTable.put(midletEntity, senConVector);
            } else if (senConVector.contains(this) == false) {
                senConVector.addElement(this);
                SensorManagerImpl.midletEntitySensorConnectionHashTable.put(midletEntity, senConVector);
            }
        }

        // The connection is marked open only after every table has been updated.
        connectionState = SensorConnection.STATE_OPENED;

        Logger.log(486547471,67108864,"SensorConnectionImpl.java SensorConnectionImpl() end");

    }

    /**
     * To know error type.
     * @see javax.microedition.sensor.SensorConnection#getErrorCodes()
     */
    public int[] getErrorCodes() {
        Logger.log(486547471,67108864,"SensorConnectionImpl.java getErrorCodes()");
        return errorCodes;
    }

    /**
     * To know error Text.
     * @see javax.microedition.sensor.SensorConnection#getErrorText(int)
     */
    public String getErrorText(int errorCode) {
        Logger.log(486547471,67108864,"SensorConnectionImpl.java getErrorText()");
        // Throws IllegalArgumentException when the errorsReported property is false, and also when
        // the code is not found.
        Boolean rep_err_prop = (Boolean) sensorInfoImpl.getProperty("errorsReported");
        if(rep_err_prop == false) {
            throw new IllegalArgumentException("This sensor doesn't report errors");
        }
        else {
            boolean found = false;
            int i;
            // Linear search over the first NUM_ERR_CODES entries that returns the text at the
            // matching index; for example, with errorCodes {3, 7} and errorText {"a", "b"}, code 7
            // stops at i = 1 and returns "b".
            for(i=0; i<NUM_ERR_CODES; i++) {
                if(errorCode == errorCodes[i]){
                    found = true;
                    break;
                }
            }
            if(found) {
                return errorText[i];
            }
            else {
                throw new IllegalArgumentException("Invalid ErrorCode");
            }
        }
    }

    /**
     * To get SensorInfo of connection object.
     * @see javax.microedition.sensor.SensorConnection#getSensorInfo
     */
    public SensorInfo getSensorInfo() {
        Logger.log(486547471,67108864,"SensorConnectionImpl.java getSensorInfo()");
        return sensorInfoImpl;
    }

    /**
     * Gets the state of the sensor.
     * @see javax.microedition.sensor.SensorConnection#getState()
     */
    public int getState() {
        Logger.log(486547471,67108864,"SensorConnectionImpl.java getState()");
        return connectionState;
    }

    /**
     * Removes the DataListener.
     * @see javax.microedition.sensor.SensorConnection#removeDataListener()
     */
    public void removeDataListener() {
        Logger.log(486547471,67108864,"SensorConnectionImpl.java removeDataListener() start");

        // A closed connection rejects the call; a connection with no registered listener returns
        // silently and keeps its state.
        if(getState() == SensorConnection.STATE_CLOSED) {
            throw new IllegalStateException("sensor connection is closed");
        }

        // The per-MIDlet record created in the first constructor call for this entity and found
        // through myEntity.
        SensorEventListenerData SELD = (SensorEventListenerData)
            SensorEventManager.midletEntityDataListenerELDObjectHashtable.get(myEntity);
        if(SELD != null) {
            DataListener listener;
            if(SELD.sensorDataListenerHashTable == null) {
                return;
            }
            listener = (DataListener) SELD.sensorDataListenerHashTable.get(this);
            if(listener == null) {
                return;
            }

            // only one thread calls removeDataListener and close at a time
            synchronized(SensorManagerImpl.sensorDataListenerLock) {
                SELD.sensorDataListenerHashTable.remove(this);
                Vector listenerVector =
                    (Vector)SensorManagerImpl.midletEntityDataListenerHashTable.get(myEntity);
                if(listenerVector != null &&  listenerVector.contains(listener) == true) {
                    listenerVector.removeElement(listener);
                }
                SensorEventManager.removeFromSensorIDMidletEntityDataListenerHashtable(
                        new Integer(this.sensorID), myEntity);

                SELD.removeSensorDataTimer(sensorID);
                connectionState = SensorConnection.STATE_OPENED ;
            } //synchronized
        }// SELD != null
        Logger.log(486547471,67108864,"SensorConnectionImpl.java removeDataListener() end");

    }

    /**
     * Sets the DataListener.
     * @see javax.microedition.sensor.SensorConnection#setDataListener(javax.microedition.sensor.DataListener, int)
     */
    public void setDataListener(DataListener listener, int bufferSize) {
        Logger.log(486547471,67108864,"SensorConnectionImpl.java setDataListener() start");
        // Unlike the six-argument form, this rejects a bufferSize below 1 itself, because it
        // passes a bufferingPeriod of 0 and no optional fields.
        if(bufferSize < 1) {
            throw new IllegalArgumentException(" bufferSize < 1");
        }
        setDataListener(listener,bufferSize,0,false,false,false);
        Logger.log(486547471,67108864,"SensorConnectionImpl.java setDataListener() end");
    }

    /**
     * Sets the DataListener.
     * @see javax.microedition.sensor.SensorConnection#setDataListener(javax.microedition.sensor.DataListener, int, long, boolean, boolean, boolean)
     */
    public void setDataListener(DataListener listener, int bufferSize, long bufferingPeriod, boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded) {

        Logger.log(486547471,67108864,"SensorConnectionImpl.java setDataListener() start");
        // Checks run in this order: a null listener is reported before bad sizes, and bad sizes
        // before a closed connection. A bufferSize of 0 is accepted when bufferingPeriod is at
        // least 1; for example, (0, 500) passes while (0, 0) throws.
        if(listener == null) {
            throw new NullPointerException("null listener parameter");
        }

        if(bufferSize < 1 && bufferingPeriod < 1) {
            throw new IllegalArgumentException("both bufferSize and bufferingPeriod < 1");
        }

        if(bufferSize > maxBuffSize) {
            throw new IllegalArgumentException("bufferSize exceeds max buffer size");
        }

        if(getState() == SensorConnection.STATE_CLOSED) {
            throw new IllegalStateException("sensor connection is closed");
        }

        this.isTimestampIncluded = isTimestampIncluded;
        this.isUncertaintyIncluded = isUncertaintyIncluded;
        this.isValidityIncluded = isValidityIncluded;

        SensorEventListenerData SELD = (SensorEventListenerData)
            SensorEventManager.midletEntityDataListenerELDObjectHashtable.get(myEntity);
        // If SELD is missing, the listener is still recorded in the MIDlet table and the state
        // still becomes STATE_LISTENING, but no timer is started; a second call replaces the
        // listener mapped to this connection.
        if(SELD != null) {
            //Set the specified DataListener
            SELD.sensorDataListenerHashTable.put(this, listener);
            SELD.initialiseTimer(this,bufferSize,bufferingPeriod,isTimestampIncluded,isUncertaintyIncluded,isValidityIncluded);
        }

        // Created lazily by the first connection to set a listener.
        if(SensorManagerImpl.midletEntityDataListenerHashTable == null) {
            SensorManagerImpl.midletEntityDataListenerHashTable = new Hashtable();
        }
        Vector listenerVector =
            (Vector)SensorManagerImpl.midletEntityDataListenerHashTable.get(myEntity);

        //Store the add entity and DataListener Object in onehashtable
        if(listenerVector == null) {
            listenerVector = new Vector(1);
            listenerVector.addElement(listener);
            SensorManagerImpl.midletEntityDataListenerHashTable.put(myEntity,listenerVector);
        }
        else if(listenerVector.contains(listener)==false){
            listenerVector.addElement(listener);
            SensorManagerImpl.midletEntityDataListenerHashTable.put(myEntity,listenerVector);
        }
        // Records that this MIDlet listens on this sensor ID; removeDataListener and close undo
        // this.
        SensorEventManager.addToSensorIDMidletEntityDataListenerHashtable(
                            new Integer(this.sensorID), myEntity);
        // The state is set even when the connection was already listening.
        this.connectionState = SensorConnection.STATE_LISTENING;
        Logger.log(486547471,67108864,"SensorConnectionImpl.java setDataListener() end");
    }
    /**
     * Closes this connection, logging any exception thrown while closing.
     */
    public void forceFree() {
        Logger.log(486547471,67108864,"SensorConnectionImpl.java forceFree() start");
        // Any exception from close is logged and not rethrown.
        try {
            close();
        }
        catch(Exception e) {
            Logger.log(486547471,67108864,"Exception is "+e);
        }
        Logger.log(486547471,67108864,"SensorConnectionImpl.java forceFree() end");
    }

    /**
     * Closes the connection, unsubscribing its events and removing its listeners and conditions.
     */
    public void close() throws IOException {
        Logger.log(486547471,67108864,"SensorConnectionImpl.java close() start");
        SensorEventListenerData SELD;
        DataListener listener;

        // After the first close, further calls return at once.
        if(connectionState == SensorConnection.STATE_CLOSED) {
            return;
        }

        // The anonymous Runnable needs a final reference to this connection to pass to
        // eventUnsubscription.
        final Object conn = this;
        // Executed through Device.syncExec on the view thread, before any listener cleanup, so
        // that the per-sensor-type open count is updated there.
        java.lang.Runnable r = new java.lang.Runnable() {
            public void run() {
                Logger.log(486547471,67108864,"Call for Event Unsubscription");
                    eventUnsubscription(conn);
                }

        };

        // Access Sensor API in view thread
        com.ibm.ive.midp.Device.syncExec(r);

        // only one thread calls removeDataListener and close at a time
        synchronized(SensorManagerImpl.sensorDataListenerLock)
        {
            // Takes the same lock as removeDataListener. Unlike removeDataListener, close drops
            // the MIDlet's whole entry from midletEntityDataListenerHashTable once its listener
            // list is empty.
            SELD = (SensorEventListenerData)
                SensorEventManager.midletEntityDataListenerELDObjectHashtable.get(myEntity);

            if(SELD != null) {
                if(SELD.sensorDataListenerHashTable != null) {
                    listener = (DataListener)SELD.sensorDataListenerHashTable.get(this);
                    if(listener != null) {
                        SensorEventManager.removeFromSensorIDMidletEntityDataListenerHashtable(
                                new Integer(this.sensorID), myEntity);

                        Vector listenerVector =    (Vector)  SensorManagerImpl.midletEntityDataListenerHashTable.get(myEntity);
                        // remove listener for the particular midlet.

                        if ((listenerVector != null) && listenerVector.contains(listener) == true) {

                            listenerVector.removeElement(listener);
                        }

                        //remove this midlet's entry if no listener is associated with it any more.

                        if ((listenerVector != null) &&  listenerVector.size()==0) {

                            if (SensorManagerImpl.midletEntityDataListenerHashTable != null) {
                              SensorManagerImpl.midletEntityDataListenerHashTable.remove(myEntity);
                            }
                        }
                    }
                    else {
                        Logger.log(486547471,67108864," listener object from  sensorDataListenerHashTable is  null");
                    }

                    // The mapping and the data timer are removed only when a listener was set, so
                    // a connection that never listened leaves the timer alone.
                    if (SELD.sensorDataListenerHashTable.get(this)!=null) {
                       SELD.sensorDataListenerHashTable.remove(this);
                       SELD.removeSensorDataTimer(sensorID);
                    }
                }
            }
        }

        // Conditions are removed from every channel while the state is not yet closed; the state
        // changes only after the loop.
        for(int i=0; i < num_channels; i++) {
            if(connectionState != SensorConnection.STATE_CLOSED) {
                channelImpl[i].removeAllConditions();
            }
        }
        connectionState = SensorConnection.STATE_CLOSED;

        //Removal of this sensorConnection from the SensorID/SensorConnection Collection.
        if (SensorManagerImpl.sensorIDSensorConnectionHashTable != null) {
            // Scans every sensor ID key, not only this connection's, removes this connection
            // wherever it appears, and drops any key whose list becomes empty.
            if (SensorManagerImpl.sensorIDSensorConnectionHashTable.containsKey(new Integer(this.sensorID))== true) {
                Enumeration senCons,sidKeys;
                sidKeys =  SensorManagerImpl.sensorIDSensorConnectionHashTable.keys();
                while(sidKeys.hasMoreElements()) {
                    Object sensorIDObj = sidKeys.nextElement();
                    Vector senConVector;
                    senConVector =(Vector) SensorManagerImpl.sensorIDSensorConnectionHashTable.get(sensorIDObj);
                    if(senConVector !=null && senConVector.contains(this) == true) {
                        senCons = senConVector.elements();
                        while(senCons.hasMoreElements()) {
                            Object senCon = senCons.nextElement();
                            if(senCon.equals(this)==true) {
                                senConVector.removeElement(this);
                            }
                        }
                        if (senConVector != null && senConVector.size() ==0) {
                            SensorManagerImpl.sensorIDSensorConnectionHashTable.remove(sensorIDObj);
                        }
                    }
                }
            }
        }
        // Unlike the sensor ID table, an empty per-MIDlet Vector is left in place.
        if (SensorManagerImpl.midletEntitySensorConnectionHashTable != null) {
            Vector senConVector = (Vector) SensorManagerImpl.midletEntitySensorConnectionHashTable.get(myEntity);
            if (senConVector != null) {
                senConVector.removeElement(this);
            }
        }
        // Releases this connection to the ResourceManager once all tables have been cleared.
        ResourceManager.getDefault().freeResource(this, 38);
        Logger.log(486547471,67108864,"SensorConnectionImpl.java close() end");
    }

    /**
     * Decrements the open connection count for the connection's sensor type and
     * unsubscribes the native event when no connection for it remains.
     */
    public static void eventUnsubscription(Object connection) {
        Logger.log(486547471,67108864,"Event Unsubscription in JAVA start"+connection.getClass());
        // Maps the concrete connection class to a slot of SensorManagerImpl.SensorConnectionArray.
        // The checks are separate ifs, so the last match wins, and a class that matches none uses
        // slot 0; for example, SensorConnectionNetworkFieldIntensity maps to 3.
        int index=0;
        if( connection instanceof SensorConnectionCurrentBearerService)
            index=0;
        if(connection instanceof SensorConnectionRoaming)
            index=1;
        if(connection instanceof SensorConnectionCurrentCellID)
            index=2;
        if( connection instanceof SensorConnectionNetworkFieldIntensity)
            index=3;
        if(connection instanceof SensorConnectionSoundLevelSetting)
            index=4;
        if(connection instanceof SensorConnectionBatteryCharge)
            index=5;
        if(connection instanceof SensorConnectionChargerState)
            index=6;
        if(connection instanceof SensorConnectionDataCounter)
            index=7;
        if(connection instanceof SensorConnectionCurrentLacID)
            index=8;

        // Example: for slot 3 with a count of 2, the count drops to 1 and the event stays
        // subscribed; with a count of 1, NativeEventUnsubscribe(3) runs and the count becomes 0.
        if(SensorManagerImpl.SensorConnectionArray[index]>0 ) { //otherwise the count is reset to zero so it never goes negative
            // Slots 2 and 8 share one native unsubscription through index 8, made only when both
            // counts are 0; with 1 in each slot, closing the slot 2 connection gives 0 and 1, so
            // nothing is unsubscribed until the slot 8 connection also closes.
            if(index == 8 || index ==2) {
                if(  SensorManagerImpl.SensorConnectionArray[index] ==1 ) {
                    SensorManagerImpl.SensorConnectionArray[index]--;
                    if (   (SensorManagerImpl.SensorConnectionArray[2] == 0) &&
                            (SensorManagerImpl.SensorConnectionArray[8] ==0))
                    {
                        NativeEventUnsubscribe(8); //unsubscribe the event when event unsubcribe for LACID and CELLID both..
                    }
                }
                else {
                    SensorManagerImpl.SensorConnectionArray[index]--;
                }
            }
            else {
                // For the other slots, the native event is unsubscribed only when this was the
                // last open connection of that type.
                if(  SensorManagerImpl.SensorConnectionArray[index] ==1 ) {
                    NativeEventUnsubscribe(index);
                    SensorManagerImpl.SensorConnectionArray[index]--;
                    Logger.log(486547471,67108864,"Unsubscribe the event  "+SensorManagerImpl.SensorConnectionArray[index] +"connection open");
                }
                else {
                    SensorManagerImpl.SensorConnectionArray[index]--;
                    Logger.log(486547471,67108864,"Can't unsubscribe the event  because  "+SensorManagerImpl.SensorConnectionArray[index] +"connection still open");
                }
            }
        }
        else {
            // A count already at 0 or below is set to 0, with no native call.
            SensorManagerImpl.SensorConnectionArray[index]=0;
        }
        Logger.log(486547471,67108864,"Event Unsubscription in JAVA End");

    }
    /**
     * Native unsubscription for a slot index, where 8 also covers slot 2.
     */
    static native void NativeEventUnsubscribe(int index);

}
