package com.samsung.jsr82.Util;

import static org.junit.Assert.*;

import org.junit.Test;

public class BTUrlTest {
    @Test
    public void urlForms() {
        BTUrl server = new BTUrl(BTUrl.L2CAP, "//localhost:1101abcd;name=Chat;ReceiveMTU=512");
        assertTrue(server.isServer);
        assertEquals("1101abcd", server.uuid);
        assertEquals("Chat", server.name);
        assertEquals(512, server.receiveMTU);
        assertEquals(-1, server.transmitMTU);

        BTUrl spp = new BTUrl(BTUrl.RFCOMM, "//0a1b2c3d4e5f:12;authenticate=true;encrypt=true;master=true");
        assertFalse(spp.isServer);
        assertEquals("0A1B2C3D4E5F", spp.address);
        assertEquals(12, spp.port); // decimal channel
        assertTrue(spp.authenticate && spp.encrypt && spp.master && !spp.authorize);

        assertEquals(0x1001, new BTUrl(BTUrl.L2CAP, "//0A1B2C3D4E5F:1001").port); // hex PSM
        BTUrl full = new BTUrl("btl2cap://0A1B2C3D4E5F:1001;TransmitMTU=100");
        assertEquals(BTUrl.L2CAP, full.protocol);
        assertEquals(100, full.transmitMTU);
        assertFalse(new BTUrl("btspp://0A1B2C3D4E5F:3;encrypt=true").authenticate); // not implied
    }

    @Test
    public void malformedUrls() {
        String[] bad = { "0A1B2C3D4E5F:1", "//0A1B2C3D4E:1", "//0A1B2C3D4E5G:1", "//localhost:xyz",
            "//0A1B2C3D4E5F:x", "//0A1B2C3D4E5F:1;ReceiveMTU=100", "//0A1B2C3D4E5F:1;encrypt=yes",
            "//0A1B2C3D4E5F:1;foo=1", "//0A1B2C3D4E5F" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new BTUrl(BTUrl.RFCOMM, bad[i]);
                fail(bad[i]);
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
