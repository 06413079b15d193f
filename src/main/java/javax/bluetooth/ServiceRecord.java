/*
 * Treats a service record as attribute IDs mapped to DataElement values. The three security
 * constants are the requiredSecurity values for getConnectionURL, and setDeviceServiceClasses
 * supplies service class bits for the local class of device.
 */
package javax.bluetooth;

/**
 * A service record: attribute IDs and their values.
 */
public interface ServiceRecord {
    public static final int NOAUTHENTICATE_NOENCRYPT = 0;
    public static final int AUTHENTICATE_NOENCRYPT = 1;
    public static final int AUTHENTICATE_ENCRYPT = 2;

    public DataElement getAttributeValue(int attrID);

    public int[] getAttributeIDs();

    public boolean setAttributeValue(int attrID, DataElement attrValue);

    public String getConnectionURL(int requiredSecurity, boolean mustBeMaster);

    public void setDeviceServiceClasses(int classes);
}
