/*
 * Connection to the network field intensity sensor, whose single channel is served by
 * channelImpl[0] and dataImpl[0]. getData validates the buffer arguments and fills in defaults for
 * a missing size or period. Under sensorConnectionLock it then allocates buffers, lets the native
 * reader fill them on the device thread, trims them to the count the reader returns, and stores
 * them with optional uncertainty and validity arrays in dataImpl[0]. The returned array is the
 * connection's own dataImpl, so each call overwrites what the previous call returned.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;

import java.io.IOException;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;

public class SensorConnectionNetworkFieldIntensity extends SensorConnectionImpl {

    //Temp Variable used during Data Collection in getData()
    int newBufferSize = 0;
    /**
     * dataInt, dataTimestamp and newBufferSize are fields so that the Runnable in getData can fill
     * them; each getData call replaces the arrays.
     */
    int[] dataInt = null;
    long[] dataTimestamp = null;

    public SensorConnectionNetworkFieldIntensity() {
        super(SensorManagerImpl.NETWORK_FIELD_INTENSITY_SENSOR);
        // With zero error codes, getErrorText finds no code, so it throws for every value.
        NUM_ERR_CODES = 0;
        errorCodes = new int[NUM_ERR_CODES];
        errorText = new String[NUM_ERR_CODES];

        Logger.log(486547471,67108864,"SensorConnectionNetworkFieldIntensity.java SensorConnectionNetworkFieldIntensity()");
    }

    public Channel getChannel(ChannelInfo channelInfo) {
        Logger.log(486547471,67108864,"SensorConnectionNetworkFieldIntensity.java getChannel()");
        if(channelInfo == null) {
            throw new NullPointerException("ChannelInfo is null");
        }
        else {
            // Matches by channel name against the single channel; any other name throws
            // IllegalArgumentException.
            String channelName = channelImpl[0].getChannelInfo().getName();
            if(channelName.equals(channelInfo.getName())) {
                return channelImpl[0];
            }
            else {
                throw new IllegalArgumentException("Invalid ChannelInfo");
            }
        }
    }

    public Data[] getData(int bufferSize) throws IOException{
        Logger.log(486547471,67108864,"SensorConnectionNetworkFieldIntensity.java getData() start");
        if(bufferSize < 1) {
            throw new IllegalArgumentException("invalid buffersize");
        }

        // Delegates with no buffering period and no optional fields, then returns the shared
        // dataImpl.
        getData(bufferSize,0,false,false,false);
        Logger.log(486547471,67108864,"SensorConnectionNetworkFieldIntensity.java getData() end");
        return dataImpl;
    }

    public Data[] getData(int bufferSize, long bufferingPeriod, boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded) throws IOException{
        Logger.log(486547471,67108864,"SensorConnectionNetworkFieldIntensity.java getData() start");
        // A bufferSize above maxBuffSize is rejected even when a period is given; with maxBuffSize
        // 10, (11, 500) throws, while (0, 500) passes and later uses 10.
        if(bufferSize < 1 && bufferingPeriod < 1 || bufferSize > maxBuffSize) {
            throw new IllegalArgumentException("invalid buffersize");
        }

        // If the sensor's getData() is called while in the STATE_LISTENING, throw IllegalStateException
        if(getState() == SensorConnection.STATE_LISTENING) {
            throw new IllegalStateException("sensor in STATE_LISTENING");
        }

        // If sensor is closed or not available, getData() throws IOException.
        if(getState() != SensorConnection.STATE_CLOSED && sensorInfoImpl.isAvailable() == true) {

            // A missing size becomes maxBuffSize and a missing period becomes
            // MAX_BUFFERING_PERIOD; for example, (5, 0) runs with a period of 999999999.
            if(bufferSize < 1) {//bufferingPeriod >0
                bufferSize = maxBuffSize;
            }
            if(bufferingPeriod < 1) {//bufferSize>0
                bufferingPeriod = MAX_BUFFERING_PERIOD;
            }

            final int paramBufferSize = bufferSize;
            final long paramBufferingPeriod = bufferingPeriod;

            // Only one data collection runs on this connection at a time
            synchronized (sensorConnectionLock)
            {
                dataInt = new int[bufferSize];
                for(int i=0;i<bufferSize;i++)
                    dataInt[i]=0;
                int[] newDataInt=null;
                dataTimestamp = new long[bufferSize];
                for(int i=0;i<bufferSize;i++)
                    dataTimestamp[i]=0;
                long[] newDataTimestamp=null;

                java.lang.Runnable runnable = new java.lang.Runnable()
                {
                    public void run()
                    {
                        newBufferSize = getNativeNetworkFieldIntensityData(dataInt, dataTimestamp,paramBufferSize, paramBufferingPeriod);
                    }
                };

                Device.syncExec(runnable);

                // After the defaults above, bufferingPeriod is at least 1 here, so trimming always
                // runs: dataInt is cut to newBufferSize entries (10 requested and 4 returned gives
                // length 4), and timestamps are kept only when requested.
                if(bufferingPeriod > 0)
                {
                    bufferSize = newBufferSize;
                    newDataInt = new int[bufferSize];
                    System.arraycopy( dataInt, 0, newDataInt, 0, bufferSize);
                    dataInt = newDataInt;
                    if (isTimestampIncluded)
                    {
                        newDataTimestamp = new long[bufferSize];
                        System.arraycopy( dataTimestamp, 0, newDataTimestamp, 0,bufferSize);
                        dataTimestamp = newDataTimestamp;
                    }
                    else
                    {
                        dataTimestamp = null;
                    }
                }

                dataImpl[0].dataInt = dataInt;
                dataImpl[0].dataTimestamp = dataTimestamp;
                //initializing Uncertainity and Validity
                if(isUncertaintyIncluded) {
                    dataImpl[0].dataUncertainty  = new float[bufferSize];
                }
                else {
                    dataImpl[0].dataUncertainty = null;
                }
                if(isValidityIncluded) {
                    dataImpl[0].dataValidity = new boolean[bufferSize];                    // Added to get All Data as Valid
                    for(int i=0;i<bufferSize;i++)
                        dataImpl[0].dataValidity[i]=true;
                }
                else {
                    dataImpl[0].dataValidity = null;
                }
            } //synchronized
        } //getState()!=CLOSED
        else {
            // Reached when the connection is closed or the sensor reports itself unavailable.
            throw new IOException("I/O operations blocked or sensor is in STATE_CLOSED");
        }

        Logger.log(486547471,67108864,"SensorConnectionNetworkFieldIntensity.java getData() end");
        return dataImpl;

    }

    /**
     * Native reader that fills the given arrays on the device thread and returns the number of
     * samples it stored.
     */
    native int getNativeNetworkFieldIntensityData(int[] dataInt,
        long[] dataTimestamp, int bufferSize,long bufferingPeriod);


}
