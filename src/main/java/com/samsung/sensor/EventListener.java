package com.samsung.sensor;

/**
 * Listener that receives one sensor event per process call.
 */
public interface EventListener {
	/**
     * type of event data sent to SensorEventListener on SensorEvent.process()
     */
	public void process(String txString,int eventType, int eventData, long timestamp);

}
