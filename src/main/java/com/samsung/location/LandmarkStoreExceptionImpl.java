/*
 * Holds the latest landmark store error text, null until setcurrentException stores a copy.
 */
package com.samsung.location;

public class LandmarkStoreExceptionImpl {
	public String currentException = null;
	public LandmarkStoreExceptionImpl() {
		currentException = null;
	}
	public void setcurrentException(String message) {
		currentException = new String(message);
	}
}
