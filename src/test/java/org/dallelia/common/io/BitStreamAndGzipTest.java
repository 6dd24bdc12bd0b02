/*
 * Checks that bits written before bytes shift those bytes rather than realigning them, that
 * writeBits emits only a value's significant bits, and that gzip output from bytes and from files
 * decompresses back. The helper bits writes leading bits one at a time, then runs a BitWriter,
 * calls writeEnd, and renders the bytes as eight-digit binary groups. It also hands the raw bytes
 * back through a one-element array so a test can read them again with BitInputStream.
 */
package org.dallelia.common.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BitStreamAndGzipTest {

    /**
     * Exists so the lambdas can throw IOException, which java.util.function.Consumer does not
     * allow.
     */
    interface BitWriter {
        void write(BitOutputStream out) throws IOException;
    }

    /** Writes the pending bits with writeBit, then the writer's bits, pads, and prints the bytes in binary. */
    static String bits(String pending, BitWriter writer, byte[][] written) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BitOutputStream out = new BitOutputStream(bytes);
        // Leaves the stream off a byte boundary, so everything the writer adds is shifted by
        // pending.length() bits.
        for (char c : pending.toCharArray()) out.writeBit(c == '1');
        writer.write(out);
        // Pads the last partial byte with zero bits: three pending bits plus two bytes is 19 bits,
        // which becomes three bytes ending in 01000000.
        out.writeEnd();
        // Out-parameter: the method returns the binary text, so the raw bytes go back to the
        // caller through the one-element array.
        written[0] = bytes.toByteArray();
        StringBuilder s = new StringBuilder();
        // The & binds tighter than the |, so the byte is masked to 0..255 and then gets a ninth
        // leading 1; chars 1 to 8 are the zero-padded byte. For example, 0x40 becomes 0x140, which
        // is "101000000", which gives "01000000".
        for (byte b : written[0]) s.append(' ').append(Integer.toBinaryString(0x100 | b & 0xFF), 1, 9);
        // Drops the separator that was added before the first byte.
        return s.substring(1);
    }

    @Test
    void bitsAndBytesRoundTrip() throws Exception {
        // M7 and M8: bytes written or read after pending bits keep the pending width
        byte[][] written = new byte[1][];
        // Trace: bits 101, then 0xC3 (11000011), then 0x5A (01011010). That runs 10111000 01101011
        // 010, and the last group is zero-padded.
        assertEquals("10111000 01101011 01000000", bits("101", out -> {
            out.write(0xC3);
            out.write(0x5A);
        }, written));
        BitInputStream in = new BitInputStream(new ByteArrayInputStream(written[0]));
        // read() still returns whole bytes after the three odd bits, and the next readBit lands in
        // the zero padding.
        assertArrayEquals(new int[]{1, 0, 1, 0xC3, 0x5A, 0},
                new int[]{in.readBit(), in.readBit(), in.readBit(), in.read(), in.read(), in.readBit()});
        assertThrows(NullPointerException.class, () -> new BitInputStream(null));

        // a byte of 0x80 or more through write(byte[]) after a pending bit: only its low eight bits count
        assertEquals("01100001 10000000", bits("0", out -> out.write(new byte[]{(byte) 0xC3}), written));
        in = new BitInputStream(new ByteArrayInputStream(written[0]));
        // The pending 0 followed by 0xC3 gives 01100001 then a lone 1, which is padded to
        // 10000000; reading back recovers 0xC3, not a sign-extended value.
        assertArrayEquals(new int[]{0, 0xC3}, new int[]{in.readBit(), in.read()});
    }

    @Test
    void writeBitsKeepsSignificantBitsOfEveryWidth() throws Exception {
        byte[][] written = new byte[1][];
        // 0x1F5 is the nine bits 111110101, and only these are written, starting from the highest
        // set bit.
        assertEquals("11111010 10000000", bits("", out -> out.writeBits(0x1F5), written));  // M8
        // 0x10001 needs 17 bits: 1, then fifteen zeros, then 1; the final 1 opens a third byte.
        assertEquals("10000000 00000000 10000000", bits("", out -> out.writeBits(0x10001), written));
        // M9: values from 2^24 up write their top byte's significant bits and three full bytes
        assertEquals("11111111 11000000 00000000 00000000 01000000", bits("111", out -> out.writeBits(0x7F000001), written));
        // 1 << 31 is a negative int, yet its top byte 0x80 gives eight significant bits; with
        // three zero bytes that is exactly 32 bits, so no padding byte follows.
        assertEquals("10000000 00000000 00000000 00000000", bits("", out -> out.writeBits(1 << 31), written));
    }

    @Test
    void gzip(@TempDir Path dir) throws Exception {
        byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(hello, GzipCompressUtil.decompress(GzipCompressUtil.compress(hello)));
        // Input that is not in gzip format must fail with ZipException, not return bytes.
        assertThrows(ZipException.class, () -> GzipCompressUtil.decompress("plain".getBytes()));

        File src = dir.resolve("a.txt").toFile(), gz = dir.resolve("a.gz").toFile();
        Files.write(src.toPath(), hello);
        GzipCompressUtil.compress(src, gz);
        // The file form and the byte-array form share one format, so a file compressed on disk
        // decompresses with the byte API.
        assertArrayEquals(hello, GzipCompressUtil.decompress(Files.readAllBytes(gz.toPath())));
    }
}
