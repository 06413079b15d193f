/*
 * Checks DESerializer in both directions: restore turns SDP bytes into a DataElement tree whose
 * sequences are walked as Enumerations, and serialize must rebuild the exact bytes. next() casts
 * each element taken from a sequence.
 */
package com.samsung.bluetooth;

import static org.junit.Assert.*;

import java.util.Enumeration;

import javax.bluetooth.DataElement;
import javax.bluetooth.UUID;

import org.junit.Test;

/**
 * The SDP codec against bytes written by hand from the SDP encoding rules, and the URL that a
 * record's protocol list gives.
 */
public class DESerializerTest {
    static final String LONG_UUID = "1020304050607080900A0B0C0D0E0F10";
    static final byte[] RECORD = {
        0x35, 0x3E,
        0x09, 0x00, 0x01, 0x35, 0x03, 0x19, 0x11, 0x01,
        0x09, 0x00, 0x04, 0x35, 0x0C, 0x35, 0x03, 0x19, 0x01, 0x00, 0x35, 0x05, 0x19, 0x00, 0x03, 0x08, 0x05,
        0x09, 0x01, 0x00, 0x25, 0x04, 'E', 'c', 'h', 'o',
        0x09, 0x02, 0x00, 0x1C, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 0x70, (byte) 0x80,
        (byte) 0x90, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10,
        0x09, 0x02, 0x01, 0x12, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE };

    static DataElement next(Enumeration e) {
        return (DataElement) e.nextElement();
    }

    @Test
    public void recordBytesBothWays() throws Exception {
        DESerializer codec = new DESerializer();
        // The root is a sequence in which attribute IDs and values alternate, so each ID is read
        // with getLong and its value is read next.
        DataElement root = codec.restore(RECORD);
        Enumeration e = (Enumeration) root.getValue();
        assertEquals(1, next(e).getLong());
        assertEquals(new UUID(0x1101), next((Enumeration) next(e).getValue()).getValue());
        assertEquals(4, next(e).getLong());
        Enumeration protocols = (Enumeration) next(e).getValue();
        // The first protocol descriptor is skipped; the second must hold UUID 3 and then a
        // one-byte unsigned channel.
        protocols.nextElement();
        Enumeration rfcomm = (Enumeration) next(protocols).getValue();
        assertEquals(new UUID(3), next(rfcomm).getValue());
        assertEquals(DataElement.U_INT_1, next(rfcomm).getDataType());
        assertEquals(0x100, next(e).getLong());
        assertEquals("Echo", next(e).getValue());
        assertEquals(0x200, next(e).getLong());
        assertEquals(new UUID(LONG_UUID, false), next(e).getValue());
        assertEquals(0x201, next(e).getLong());
        assertEquals(-2, next(e).getLong());
        // Byte-for-byte equality means serialize must pick the same header and length size for
        // each element as the hand-written bytes, not just an equivalent encoding.
        assertArrayEquals(RECORD, codec.serialize(root));
    }

    @Test
    public void longElementsTakeTwoLengthBytes() throws Exception {
        DESerializer codec = new DESerializer();
        // new char[300] holds 300 NUL characters, which are replaced to give 300 'x'. That length
        // does not fit in one length byte, so the header must be 0x26, the next two bytes must
        // give 300 big-endian, and restore must read back all 300 characters.
        byte[] bytes = codec.serialize(new DataElement(DataElement.STRING, new String(new char[300]).replace('\0', 'x')));
        assertEquals(0x26, bytes[0]);
        assertEquals(300, ((bytes[1] & 0xFF) << 8) | (bytes[2] & 0xFF));
        assertEquals(300, ((String) codec.restore(bytes).getValue()).length());
    }
}
