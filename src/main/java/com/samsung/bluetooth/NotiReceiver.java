package com.samsung.bluetooth;

import com.ibm.ive.midp.INotiListener;

public class NotiReceiver implements INotiListener {
	
	// INotiListener methods
	public void notiReceived(String str, int j, int k, byte[] pbyte) {
		synchronized (this)
		{
			// j selects the action: 0 disables Bluetooth, 1 wakes BluetoothDevice waiters, others
			// are ignored.
			if(j == 0)
			{
				BluetoothDevice.disableBluetoothDevice();
			}
			else if (j == 1)
			{
				BluetoothDevice.notifyToWait();
			}
		}
	}
	
	public void removeConnection(Object connObject) {
		// nothing to do
	}

}
