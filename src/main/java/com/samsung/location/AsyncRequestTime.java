/*
 * Pairs a request with the absolute time in milliseconds at which it is next due. BinaryHeap
 * orders entries by this time, earliest first, and setLocationListener sets it to the current time
 * plus interval seconds.
 */
package com.samsung.location;

public class AsyncRequestTime {
	AsyncRequestEntity requestEntity;
	long               time;

	public 
	AsyncRequestTime ( AsyncRequestEntity re, 
			  		 long 		   		 time )
	{
	  this.requestEntity = re;
	  this.time          = time;	  
	}
	
	public long 				
	getTime (){
	  return time;
	}
	
	public AsyncRequestEntity 	
	getAsyncRequestEntity(){
	  return requestEntity;
	}
	

	public void				
	setRequestEntity ( AsyncRequestEntity re ){
	  this.requestEntity = re;
	}
	
    public void 				
    setTime ( long time ){
	  this.time = time;	  
	}
	


	

}
