package com.samsung.sensor;

/**
 * Listener that receives one sensor event per process call.
 */
public interface EventListener {
	/**
     * type of event data sent to SensorEventListener on SensorEvent.process()
     */
	public void process(String event_type,int channel, int data, long timestamp);

}
