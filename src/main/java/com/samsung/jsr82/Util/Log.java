/*
 * Writes log messages to standard output, either as one class-tagged line or as a three-line block
 * giving package, class and method; a true nolog flag suppresses all output. Both methods are
 * static synchronized on the class, so one call's lines are not interleaved with another call to
 * either method.
 */
package com.samsung.jsr82.Util;

public class Log {

	/**
	 * Package codes passed as thePackage to log, each mapped there to a dotted package name.
	 */
	public final static int COM_SAMSUNG_BLUETOOTH = 1;

	public final static int COM_SAMSUNG_CONNECTION_BTL2CAP = 2;

	public final static int COM_SAMSUNG_CONNECTION_BTSPP = 3;

	public final static int COM_SAMSUNG_JSR82_UTIL = 4;

	public final static int COM_SAMSUNG_JSR82_OBEX = 5;

	public final static int JAVAX_BLUETOOTH = 6;

	public final static int JAVAX_MICROEDITON_IO = 7;

	public final static int JAVAX_OBEX = 8;

	public synchronized static void simpleLog(String theClass,
			String theContent, boolean nolog) {
		if (!nolog) {
			System.out.println(" [ " + theClass + " ] " + theContent);
		}
	}

	public synchronized static void log(int thePackage, String theClass,
			String theMethod, String theContent, boolean nolog) {
		if (!nolog) {
			String thePackageString = null;
			// For example, 3 gives "com.samsung.connection.btspp", while any code outside 1 to 8,
			// such as 0, falls to "jsr82".
			switch (thePackage) {
			case COM_SAMSUNG_BLUETOOTH:
				thePackageString = "com.samsung.bluetooth";
				break;
			case COM_SAMSUNG_CONNECTION_BTL2CAP:
				thePackageString = "com.samsung.connection.btl2cap";
				break;
			case COM_SAMSUNG_CONNECTION_BTSPP:
				thePackageString = "com.samsung.connection.btspp";
				break;
			case COM_SAMSUNG_JSR82_UTIL:
				thePackageString = "com.samsung.jsr82.util";
				break;
			case COM_SAMSUNG_JSR82_OBEX:
				thePackageString = "com.samsung.jsr82.obex";
				break;
			case JAVAX_BLUETOOTH:
				thePackageString = "javax.bluetooth";
				break;
			case JAVAX_MICROEDITON_IO:
				thePackageString = "javax.microedition.io";
				break;
			case JAVAX_OBEX:
				thePackageString = "javax.obex";
				break;
			default:
				thePackageString = "jsr82";
				break;
			}

			System.out.println("PACKAGE : [ " + thePackageString + " ] ");
			System.out.println(" CLASS : { " + theClass + " } " + " METHOD : < "
					+ theMethod + " > ");
			System.out.println(" CONTENT : -> " + theContent + " <- ");
		}
	}
}
