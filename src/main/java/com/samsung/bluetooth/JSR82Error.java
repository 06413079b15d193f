/*
 * Holds a JNI error class name that throwErrorsFromJNI rethrows after native calls.
 */
package com.samsung.bluetooth;

public class JSR82Error {
	
	public String currentError = null;	
	
	public JSR82Error() {
				
		this.currentError = null;
		
	}
	
	public void setCurrentError(String error){
		
		currentError = new String(error);
	}
}
