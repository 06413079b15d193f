/*
 * Checks that BTUrl, parsing RFCOMM URLs, rejects each malformed form with
 * IllegalArgumentException: a missing "//", a short or non-hex address, a non-numeric channel, an
 * MTU option, a non-boolean flag, an unknown option, or no channel.
 */
package com.samsung.jsr82.Util;

import static org.junit.Assert.*;

import org.junit.Test;

public class BTUrlTest {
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
