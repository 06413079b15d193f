/*
 * Loads the jsr82bt native library once when the class is initialized and keeps in the static flag
 * fEnable whether Bluetooth was switched on through this class. Enabling first tries the native
 * enable; if that fails, the user is asked through a push dialog, and after "Yes" the native stack
 * is launched on the UI thread while the caller waits on waitLock until notifyToWait wakes it or
 * 10 seconds pass, then the native enable is retried. The enable, disable and state methods
 * synchronize on the class, so they never run interleaved.
 */
package com.samsung.bluetooth;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.PermissionDialogAccessor;
import com.ibm.oti.vm.VM;
import com.samsung.jsr82.Util.Log;

import java.io.IOException;

public class BluetoothDevice
{
    // BT Stack Time out
    public final static int BTSTACK_CB_TIMEOUT = 20000;
    public final static int BTSTACK_DISCOVERY_TIMEOUT  = 12000;
    public final static int ACTIVE   = 1;
    public final static int DEACTIVE = 0;

    /**
     * Kept apart from the class monitor: wait releases only waitLock, so notifyToWait, which does
     * not lock the class, can still run while enableBluetoothDevice holds the class lock.
     */
    private final static Object waitLock = new Object();
    /**
     * Set only by enableBluetoothDevice and disableBluetoothDevice, so it reflects what this class
     * did, not what isActivatedImpl reports.
     */
    static boolean fEnable = false;
    public  int select  = 0;

    static
    {
        try
        {
            VM.loadLibrary("jsr82bt");
        }
        catch (IOException e)
        {
            // The error is logged and swallowed, so class initialization still completes.
            Log.log(Log.COM_SAMSUNG_BLUETOOTH, "BluetoothDevice", "static function", "Failed to load jsr82 native library", false);
            e.printStackTrace();
        }

    }



    public BluetoothDevice()
    {
    }

    public static synchronized boolean isEnabled()
    {
        return fEnable;
    }

    public static synchronized boolean enableBluetoothDevice()
    {
        // check isEnable is true or false
        if(fEnable == true)
        {
          return true;
        }

        boolean result = enableDeviceImpl();

        if (result == false)
        {
            String title    = " Do you want launch bluetooth device ?";
            String[] buttons = { "Yes", "No" };
            int     hotkey     = 0;
            int     timeout     = 1;

            final int selection = PermissionDialogAccessor.mySingleHandle.openPushPermissionDialog(title, buttons, hotkey, timeout);

            // Only 0, the index of the first button "Yes", continues; any other value returns
            // false without launching the stack.
            if (selection != 0)
            {
                fEnable = false;

                return false;
            }
            // wait bt stack.
            try
            {
                synchronized (waitLock)

                {
                    // Launched while holding waitLock, so the stack's ready event cannot come
                    // before the wait.
                    Device.syncExec(new Runnable()
                    {
                        public void run()
                        {
                            launchNativeBT(ACTIVE);
                        }
                    }
                    ) ;

                    // Waits at most 10000 ms; whether woken or timed out, control falls through to
                    // the retry, so the outcome depends only on the second enableDeviceImpl call.
                    waitLock.wait(10000L);
                }
            }
            catch (Exception e)
            {
                ;
            }

            result = enableDeviceImpl();

            if (result == true)
            {
                Logger.log(486539343, 67108864, "BT device is on");
            }
            else
            {
                Logger.log(486539343, 67108864, "BT device is not ready");
            }
        }

        // Both paths end here, so a failed retry leaves fEnable false and the next call asks the
        // user again.
        fEnable = result;
        return result;
    }

    public static synchronized boolean disableBluetoothDevice()
    {
        Logger.log(486539343, 67108864, "[java] : BluetoothDevice class : disableBluetoothDevice >>");

        // The native disable runs only if this class enabled the device; the method returns true
        // either way.
        if (fEnable == true)
        {
            disableDeviceImpl();

            fEnable = false;
        }

        Logger.log(486539343, 67108864, "[java] : BluetoothDevice class : disableBluetoothDevice <<");

        return true;
    }

    public static synchronized boolean isActivated()
    {
        // Queries the native layer on every call instead of reading fEnable.
        return isActivatedImpl();
    }

    /** Wakes up threads waiting for the BT stack. */
    public static void notifyToWait()
    {
        synchronized (waitLock)
        {
            // notifyAll requires holding waitLock, and it wakes every thread waiting in
            // enableBluetoothDevice, not just one.
            waitLock.notifyAll();
        }
    }

    private static native boolean enableDeviceImpl();

    public static native boolean disableDeviceImpl();

    public static native boolean isActivatedImpl();

    /** Launches the native Bluetooth device. */
    private static native boolean launchNativeBT(int select);
}
