package javax.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A typed value of a service record attribute: an integer, a boolean, a UUID, a string or URL,
 * or a sequence or alternative of further elements.
 */
public class DataElement {
    public static final int NULL = 0x0000;
    public static final int U_INT_1 = 0x0008;
    public static final int U_INT_2 = 0x0009;
    public static final int U_INT_4 = 0x000A;
    public static final int U_INT_8 = 0x000B;
    public static final int U_INT_16 = 0x000C;
    public static final int INT_1 = 0x0010;
    public static final int INT_2 = 0x0011;
    public static final int INT_4 = 0x0012;
    public static final int INT_8 = 0x0013;
    public static final int INT_16 = 0x0014;
    public static final int URL = 0x0040;
    public static final int UUID = 0x0018;
    public static final int BOOL = 0x0028;
    public static final int STRING = 0x0020;
    public static final int DATSEQ = 0x0030;
    public static final int DATALT = 0x0038;

    private int type;
    private long longValue;
    private boolean booleanValue;
    /** String, UUID, byte[] (U_INT_8, U_INT_16, INT_16) or Vector (DATSEQ, DATALT). */
    private Object value;

    public DataElement(boolean bool) {
        type = BOOL;
        booleanValue = bool;
    }

    public DataElement(int valueType) {
        if (valueType != NULL && valueType != DATSEQ && valueType != DATALT) {
            throw new IllegalArgumentException("Invalid type: " + valueType);
        }
        type = valueType;
        value = valueType == NULL ? null : new Vector();
    }

    public DataElement(int valueType, long value) {
        long min, max;
        switch (valueType) {
        case U_INT_1: min = 0; max = 0xFFL; break;
        case U_INT_2: min = 0; max = 0xFFFFL; break;
        case U_INT_4: min = 0; max = 0xFFFFFFFFL; break;
        case INT_1: min = Byte.MIN_VALUE; max = Byte.MAX_VALUE; break;
        case INT_2: min = Short.MIN_VALUE; max = Short.MAX_VALUE; break;
        case INT_4: min = Integer.MIN_VALUE; max = Integer.MAX_VALUE; break;
        case INT_8: min = Long.MIN_VALUE; max = Long.MAX_VALUE; break;
        default: throw new IllegalArgumentException("Invalid type: " + valueType);
        }
        if (value < min || value > max) {
            throw new IllegalArgumentException("Value out of range: " + value);
        }
        type = valueType;
        longValue = value;
    }

    public DataElement(int valueType, Object value) {
        boolean valid;
        switch (valueType) {
        case URL:
        case STRING: valid = value instanceof String; break;
        case UUID: valid = value instanceof UUID; break;
        case U_INT_8: valid = value instanceof byte[] && ((byte[]) value).length == 8; break;
        case U_INT_16:
        case INT_16: valid = value instanceof byte[] && ((byte[]) value).length == 16; break;
        default: valid = false;
        }
        if (!valid) {
            throw new IllegalArgumentException("Invalid value for type " + valueType);
        }
        type = valueType;
        this.value = value instanceof byte[] ? ((byte[]) value).clone() : value;
    }

    public void addElement(DataElement elem) {
        if (elem == null) {
            throw new NullPointerException("null element");
        }
        if (type != DATSEQ && type != DATALT) {
            throw new ClassCastException("Not a sequence or alternative");
        }
        ((Vector) value).addElement(elem);
    }

    public int getSize() {
        if (type != DATSEQ && type != DATALT) {
            throw new ClassCastException("Not a sequence or alternative");
        }
        return ((Vector) value).size();
    }

    public int getDataType() {
        return type;
    }

    public long getLong() {
        switch (type) {
        case U_INT_1: case U_INT_2: case U_INT_4: case INT_1: case INT_2: case INT_4: case INT_8:
            return longValue;
        }
        throw new ClassCastException("Not an integer of up to 64 bits");
    }

    public boolean getBoolean() {
        if (type != BOOL) {
            throw new ClassCastException("Not a boolean");
        }
        return booleanValue;
    }

    /**
     * String, UUID, a copy of the byte[] of 8 or 16 bytes, or an Enumeration of the elements of a
     * sequence or alternative.
     */
    public Object getValue() {
        switch (type) {
        case URL: case STRING: case UUID:
            return value;
        case U_INT_8: case U_INT_16: case INT_16:
            return ((byte[]) value).clone();
        case DATSEQ: case DATALT:
            return ((Vector) value).elements();
        }
        throw new ClassCastException("Not an object value");
    }
}
