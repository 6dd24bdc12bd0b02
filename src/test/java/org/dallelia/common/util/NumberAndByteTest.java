/*
 * NumberUtil adds and compares numbers of mixed types, with the result taking the wider type.
 * ByteUtil converts bytes to and from hex text and reads and writes unsigned 32-bit integers and
 * 64-bit halves.
 */
package org.dallelia.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class NumberAndByteTest {

    @Test
    void mixedTypeArithmetic() {
        // int + long gives a Long and int + double a Double. eq compares by value, so 2 equals
        // 2.00, and a comparison with null gives null rather than false.
        assertEquals(3L, NumberUtil.add(1, 2L));
        assertEquals(2.5, NumberUtil.add(2, 0.5));
        assertTrue(NumberUtil.eq(2, new BigDecimal("2.00")));
        assertTrue(NumberUtil.gt(3L, 2.5));
        assertNull(NumberUtil.gt(null, 1));
        // At two places 2.345 prints as 2.34, and trailing zeros are dropped, so 100.00 prints as
        // 100.
        assertEquals("2.34", NumberUtil.format(new BigDecimal("2.345"), 2));
        assertEquals("100", NumberUtil.format(new BigDecimal("100.00"), 2));
        assertNull(NumberUtil.parseDouble(null));
        assertNull(NumberUtil.parseNumber(null, true));
    }

    @Test
    void byteArrays() throws Exception {
        assertEquals("0aff", ByteUtil.hex(new byte[]{0x0a, (byte) 0xff}));
        // unhex accepts upper- and lower-case digits and rejects an odd length.
        assertArrayEquals(new byte[]{0x4f, (byte) 0xA0}, ByteUtil.unhex("4fA0"));
        assertEquals("input.length() must be even",
                assertThrows(IllegalArgumentException.class, () -> ByteUtil.unhex("abc")).getMessage());
        // Read little-endian, the bytes 01 00 00 80 form 0x80000001 = 2147483649, returned as a
        // long so the top bit does not make it negative.
        assertEquals(2147483649L, ByteUtil.readUint32LittleEndian(new byte[]{1, 0, 0, (byte) 0x80}));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A value above Integer.MAX_VALUE survives a writeUint32 and readUint32 round trip.
        ByteUtil.writeUint32(0xCAFEBABEL, out);
        assertEquals(0xCAFEBABEL, ByteUtil.readUint32(out.toByteArray()));

        long word = 0x12345678_9ABCDEF0L;
        // highBits and lowBits split a long into halves, and joinBits puts them back together.
        assertEquals(word, ByteUtil.joinBits(ByteUtil.highBits(word), ByteUtil.lowBits(word)));
    }
}
