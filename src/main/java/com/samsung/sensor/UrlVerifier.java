package com.samsung.sensor;

import com.ibm.ive.logging.Logger;

/**
 * Checks a sensor URL as Connector hands it to the sensor handler, that is the part after
 * "sensor:": quantity [";contextType=" ..] [";model=" ..] [";location=" ..]. This is the grammar
 * SensorManagerImpl.findSensors(String) reads. A malformed URL throws IllegalArgumentException.
 */
public class UrlVerifier {

	private UrlVerifier() {}

	public static void verifyUrl(String url) {
		Logger.log(486547471, 67108864, "UrlVerifier.java verifyUrl() url=" + url);
		// A trailing separator is malformed, as in findSensors.
		if (url.endsWith(";")) {
			throw new IllegalArgumentException("Malformed URL");
		}
		int last = url.indexOf(';');
		String qty = (last == -1) ? url : url.substring(0, last);
		if (qty.length() == 0 || qty.indexOf('=') >= 0 || qty.indexOf(',') >= 0) {
			throw new IllegalArgumentException("Malformed URL - Quantity " + qty);
		}
		// Each field after the quantity is one of the three, with a value that is not empty.
		while (last != -1) {
			int next = url.indexOf(';', last + 1);
			String field = (next == -1) ? url.substring(last + 1) : url.substring(last + 1, next);
			if (!(field.startsWith("contextType=") || field.startsWith("model=")
					|| field.startsWith("location=")) || field.indexOf('=') == field.length() - 1) {
				throw new IllegalArgumentException("Malformed URL - field " + field);
			}
			last = next;
		}
	}
}
