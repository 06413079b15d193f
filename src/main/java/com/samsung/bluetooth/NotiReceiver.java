package com.samsung.bluetooth;

import com.ibm.ive.midp.INotiListener;

public class NotiReceiver implements INotiListener {
	
	// INotiListener methods
	public void notiReceived(String str, int event, int arg, byte[] pbyte) {
		synchronized (this)
		{
			// event selects the action: 0 disables Bluetooth, 1 wakes BluetoothDevice waiters, others
			// are ignored.
			if(event == 0)
			{
				BluetoothDevice.disableBluetoothDevice();
			}
			else if (event == 1)
			{
				BluetoothDevice.notifyToWait();
			}
		}
	}
	
	public void removeConnection(Object connObject) {
		// nothing to do
	}

}
