/*
 * Holds the settings of one periodic location request: the requesting MIDlet, the provider, the
 * listener, and the interval, timeout and maximum age. LocationProviderImpl.setLocationListener
 * builds it, or overwrites these package-private fields in place when the same provider registers
 * again. AsyncRequestTime wraps it with a due time, and BinaryHeap matches it by lp in search and
 * checkEntity and by midlet in delete.
 */
package com.samsung.location;

import com.ibm.ive.midp.MidletEntity;

import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public class AsyncRequestEntity {
    MidletEntity 		midlet;
    LocationProvider    lp;
	LocationListener    listener;
	int 				interval;
	int 				timeout;
	int 				maxAge;

	/**
	 * Starts at 0 in the constructor; getFlag and setFlag are the only code here that touches it.
	 */
	int flag;

	public 
	AsyncRequestEntity ( MidletEntity 	   midlet,
					     LocationProvider lp,
						 LocationListener listener,
						 int 			  interval,
						 int 			  timeout,
						 int 			  maxAge )
	{
	  this.midlet   = midlet;
	  this.lp       = lp;
	  this.listener = listener;
	  this.interval = interval;
	  this.timeout  = timeout;
	  this.maxAge   = maxAge;
	  flag = 0;
	}
	public int 				
	getFlag(){
	return flag;
	}
	
	public void 

	setFlag(int flag){
	this.flag = flag;
	}
	
	public int 				
	getMaxAge(){
	return maxAge;
	}
	
	public int 				
	getInterval(){
	return interval;
	}
	
	public int 				
	getTimeout(){
	return timeout;
	}
	
	public LocationListener    
	getListener(){
	return listener;
	}

	public LocationProvider    
	getLp(){
	return lp;
	}

	public MidletEntity 		
	getMidletEntity(){
	return midlet;
	}



}
