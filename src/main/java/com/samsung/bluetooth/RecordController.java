package com.samsung.bluetooth;

import com.ibm.ive.logging.Logger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

/**
 * Parsing state is static and rebuilt on every toServiceRecord call.
 */
public class RecordController {
	static Vector attrIDsList = null;
	static Vector attrValuesList = null;
	static DESerializer serializer = new DESerializer();
	
	/**
	 * Format DataElement array to ServiceRecord.
	 * It used when client query service to server.
	 * @param array that type of byte
	 * @param service that client connected.
	 * @return ServiceRecord
	 */
	static ServiceRecord toServiceRecord(byte[] array, RemoteDevice server) {
		DataElement rootDE = null;
		
		try {
			// If restore throws, rootDE stays null and makeIDandValueList fails with
			// NullPointerException.
			rootDE = serializer.restore(array);
		} catch(IOException e) { 
			Logger.log(486539343,67108864, "IOException");
		}
		
		makeIDandValueList(rootDE);

		return new ServiceRecordImpl(server, getAttrIDs(), getAttrValues());
	}
	
	private RecordController() {
		// You can't create this object.
	}
	
	private static void makeIDandValueList(DataElement rootDE) {
		attrIDsList = new Vector();
		attrValuesList = new Vector();
		
		// The root element must be a sequence alternating attribute ID and value. An odd count
		// makes the second nextElement throw NoSuchElementException.
		for (Enumeration attributes = (Enumeration)(rootDE.getValue()); attributes.hasMoreElements(); ) {
			DataElement attrID = (DataElement)attributes.nextElement();
			attrIDsList.addElement(attrID);
			
			DataElement attrValue = (DataElement)attributes.nextElement();
			attrValuesList.addElement(attrValue);
		}
	}
	
	/*
	 * @return int array[]
	 */
	private static int[] getAttrIDs() {
		if (attrIDsList == null) {
			return null;
		}
		
		int len = attrIDsList.size();
		// An empty record yields null arrays, not empty ones.
		if (len == 0) {
			return null;
		}
		
		int tmpIDs[] = new int[len];
		for (int i=0; i<len; i++) {
			// Attribute IDs are unsigned 16-bit, so they fit in an int unchanged.
			tmpIDs[i] = (int)((DataElement)attrIDsList.elementAt(i)).getLong();
		}

		return tmpIDs;
	}
	
	/*
	 * @return DataElement array[]
	 */
	private static DataElement[] getAttrValues() {
		if (attrValuesList == null) {
			return null;
		}
		
		int len = attrValuesList.size();
		if (len == 0) {
			return null;
		}
		
		DataElement tmpValues[] = new DataElement[len];
		for (int i=0; i<len; i++) {
			tmpValues[i] = (DataElement)attrValuesList.elementAt(i);
		}

		return tmpValues;
	}
	
	/**
	 * Format ServiceRecord to byte array.
	 * It used when server add its service to SDDB.
	 * @param record
	 * @return byte[]
	 */
	public static byte[] toBytesArray(ServiceRecordImpl record) {
		
		int ids[] = record.getAttributeIDs();
		int listsize = ids.length;
		
		// First sum the lengths of the Id/Val pairs
		int length = 0;   // is the total length
		Vector pairs = new Vector();
		byte[] pair;      // serialized attribute value
		byte[] IDHeader;
		DataElement value;
		
		for (int i=0;i<listsize;i++) {					// go through attributes.
			IDHeader = record.getIDHeader(ids[i]);	// attribute ID header
			pairs.addElement(IDHeader); 				// store
			length += IDHeader.length;					// calculate length of running list
			value = record.getAttributeValue(ids[i]);	// DataElement
			
			// serialize value
			try {
				pair = serializer.serialize(value);
			} catch(IOException e) {
				// The attribute is left out whole, its ID header with it.
				pairs.removeElementAt(pairs.size() - 1);
				length -= IDHeader.length;
				continue;
			}
			
			pairs.addElement(pair); 					// store
			length += pair.length; 						// calculate length of the entire list
		}
		
		// Concatenate pairs into one array of byte without the containers
		Enumeration en = pairs.elements();
		byte[] alldata = new byte[length];
		int index = 0;
		byte[] temp;
		byte containerheader = 0;
		int alllistsize = 1;
		// Convert length to byte sequence preceded byte header byte - network byte order, MSB first
		if (length <= 255) { // one byte length
			containerheader = 0x35; // header for one byte length
			alllistsize += 1;
		} else if (length > 255 && length <= 65535) { // two byte length
			containerheader = 0x36; // two byte length
			alllistsize += 2;
		} else if (length > 65535) { // four byte length
			containerheader = 0x37; // four byte length
			alllistsize += 4;
		}
		while (en.hasMoreElements()) {
			temp = (byte[])en.nextElement();
			System.arraycopy(temp,0,alldata,index,temp.length);
			index += temp.length;
		}
		
		// Put container on whole list
		byte[] listarray = new byte[alllistsize + length];
		// alllistsize is the header size in bytes: 2, 3 or 5.
		switch (alllistsize) {
			case 2:
				listarray[0] = containerheader;
				listarray[1] = (byte)(length & 0xff);
				break;
			case 3:
				listarray[0] = containerheader;
				listarray[1] = (byte)((length & 0xff00) >> 8);
				listarray[2] = (byte)(length & 0x0ff);
				break;
			case 5:
				listarray[0] = containerheader;
				listarray[1] = (byte)((length & 0xff000000) >> 24);
				listarray[2] = (byte)((length & 0xff0000) >> 16);
				listarray[3] = (byte)((length & 0xff00) >> 8);
				listarray[4] = (byte)(length & 0x0ff);
				break;
		}
		
		// put all pairs
		System.arraycopy(alldata,0,listarray,alllistsize,length);
		
		return listarray;
	}
}
