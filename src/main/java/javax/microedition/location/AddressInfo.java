package javax.microedition.location;

import com.samsung.location.Util;

/**
 * Textual address of a location, one String per field; a field not set is null.
 */
public class AddressInfo {
	public static final int EXTENSION = 1;
	public static final int STREET = 2;
	public static final int POSTAL_CODE = 3;
	public static final int CITY = 4;
	public static final int COUNTY = 5;
	public static final int STATE = 6;
	public static final int COUNTRY = 7;
	public static final int COUNTRY_CODE = 8;
	public static final int DISTRICT = 9;
	public static final int BUILDING_NAME = 10;
	public static final int BUILDING_FLOOR = 11;
	public static final int BUILDING_ROOM = 12;
	public static final int BUILDING_ZONE = 13;
	public static final int CROSSING1 = 14;
	public static final int CROSSING2 = 15;
	public static final int URL = 16;
	public static final int PHONE_NUMBER = 17;

	private String[] fields = new String[PHONE_NUMBER];

	public AddressInfo() {
	}

	/**
	 * @throws IllegalArgumentException if field is not one of the field constants
	 */
	public String getField(int field) {
		Util.checkRange(field, EXTENSION, PHONE_NUMBER, "Illegal field: ");
		return fields[field - 1];
	}

	/**
	 * @throws IllegalArgumentException if field is not one of the field constants
	 */
	public void setField(int field, String value) {
		Util.checkRange(field, EXTENSION, PHONE_NUMBER, "Illegal field: ");
		fields[field - 1] = value;
	}
}
