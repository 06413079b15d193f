package com.samsung.jsr82.Util;

/**
 * Implemented by holders of any resource that must be released through free().
 */
public interface Jsr82Resource {

	/*
	 * free a resource(network resource or the others)
	 */

	public void free();
}
