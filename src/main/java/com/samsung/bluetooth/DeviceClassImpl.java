/*
 * Keeps one DeviceClassImpl per integer device class in a lazily created static Hashtable, so
 * repeated getInstance calls with the same value return the same object.
 */
package com.samsung.bluetooth;

import java.util.Hashtable;

import javax.bluetooth.DeviceClass;

public class DeviceClassImpl extends DeviceClass
{


    protected DeviceClassImpl(int deviceClass)
    {
        super(deviceClass);
    }

    static private Hashtable fGlobalHash = null;

    static private int count = 0;

    public static DeviceClassImpl getInstance(int deviceClass)
    {

        Integer   key;
        DeviceClassImpl instance;

        if (fGlobalHash == null)
        {
            fGlobalHash = new Hashtable();
        }

        key      = new Integer(deviceClass);

        instance = (DeviceClassImpl) fGlobalHash.get(key);

        // Only the first request for a value creates and stores an instance and increments count,
        // so count equals the number of distinct values cached.
        if (instance == null)
        {
            instance = new DeviceClassImpl(deviceClass);
            count++;

            fGlobalHash.put(key, instance);
        }

        return instance;
    }
}
