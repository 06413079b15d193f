package javax.bluetooth;

/**
 * A 128-bit universally unique identifier. A 16- or 32-bit UUID stands for the 128-bit one made
 * from it and the Bluetooth base UUID 00000000-0000-1000-8000-00805F9B34FB.
 */
public class UUID {
    private static final long BASE_LOW = 0x800000805F9B34FBL;

    private long high;
    private long low;

    public UUID(long uuidValue) {
        if (uuidValue < 0 || uuidValue > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("Not a 32-bit UUID: " + uuidValue);
        }
        high = (uuidValue << 32) | 0x1000L;
        low = BASE_LOW;
    }

    /**
     * uuidValue is hex: up to 8 digits for a short UUID, up to 32 for a 128-bit one.
     */
    public UUID(String uuidValue, boolean shortUUID) {
        int length = uuidValue.length();
        if (length == 0 || length > (shortUUID ? 8 : 32)) {
            throw new IllegalArgumentException("Invalid UUID length: " + uuidValue);
        }
        if (shortUUID) {
            high = (Long.parseLong(uuidValue, 16) << 32) | 0x1000L;
            low = BASE_LOW;
        } else {
            String hex = "00000000000000000000000000000000".substring(length) + uuidValue;
            high = (Long.parseLong(hex.substring(0, 8), 16) << 32) | Long.parseLong(hex.substring(8, 16), 16);
            low = (Long.parseLong(hex.substring(16, 24), 16) << 32) | Long.parseLong(hex.substring(24), 16);
        }
    }

    /**
     * The 128-bit value as 32 upper-case hex digits.
     */
    public String toString() {
        return (hex(high >>> 32) + hex(high & 0xFFFFFFFFL) + hex(low >>> 32) + hex(low & 0xFFFFFFFFL)).toUpperCase();
    }

    private static String hex(long word) {
        String s = Long.toHexString(word);
        return "00000000".substring(s.length()) + s;
    }

    public boolean equals(Object value) {
        return value instanceof UUID && ((UUID) value).high == high && ((UUID) value).low == low;
    }

    public int hashCode() {
        return (int) (high ^ (high >>> 32) ^ low ^ (low >>> 32));
    }
}
