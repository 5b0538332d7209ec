/*
 * Checks CRC16's one-shot and byte-by-byte forms against the CRC-16/XMODEM check value, and MD5's
 * file digest and digest comparison.
 */
package com.garmevik.adsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** CRC16 and MD5. */
@RunWith(RobolectricTestRunner.class)
public class ChecksumTest {
    private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void toCrcIsCrc16Xmodem() {
        // 0x31C3 is the CRC-16/XMODEM check value for "123456789"; the mask keeps only the low 16
        // bits of the result.
        assertEquals(0x31C3, CRC16.toCrc(CHECK) & 0xFFFF);
        assertEquals(0x8108, CRC16.toCrc(new byte[] {8}) & 0xFFFF);
    }

    @Test
    public void updateCarriesItsValueAcrossCallsUntilReset() {
        CRC16 crc = new CRC16();
        for (byte b : CHECK) {
            crc.update(b);
        }
        // The two zero bytes flush the 16-bit register; only after them does value equal toCrc of
        // the same nine bytes.
        crc.update((byte) 0);
        crc.update((byte) 0);
        assertEquals(0x31C3, crc.value);
        crc.reset();
        // After reset, a lone 1 bit pushed through sixteen zero bits leaves the generator
        // polynomial 0x1021.
        crc.update((byte) 1);
        crc.update((byte) 0);
        crc.update((byte) 0);
        assertEquals(0x1021, crc.value);
    }

    @Test
    public void md5OfAFileIsItsPaddedDigestInAnyCase() throws Exception {
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "363".getBytes(StandardCharsets.US_ASCII));
        // The digest begins with two zero digits, so the expected string shows that leading zeros
        // are kept to 32 characters.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", MD5.calculateMD5(file));
        // Upper-case hex also matches, while a different digest, a null file or an empty string
        // all give false.
        assertTrue(MD5.checkMD5("00411460F7C92D2124A67EA0F4CB5F85", file));
        assertFalse(MD5.checkMD5("900150983cd24fb0d6963f7d28e17f72", file));
        assertFalse(MD5.checkMD5("00411460f7c92d2124a67ea0f4cb5f85", null));
        assertFalse(MD5.checkMD5("", file));
        file.delete();
    }
}
