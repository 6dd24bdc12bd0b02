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

    interface BitWriter {
        void write(BitOutputStream out) throws IOException;
    }

    static String bits(BitWriter writer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BitOutputStream out = new BitOutputStream(bytes);
        writer.write(out);
        out.writeEnd();
        StringBuilder s = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            if (s.length() > 0) s.append(' ');
            s.append(String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0'));
        }
        return s.toString();
    }

    @Test
    void bitsAndBytesRoundTrip() throws Exception {
        // M7 and M8: bytes written or read after pending bits keep the pending width
        BitWriter writer = out -> {
            out.writeBit(true);
            out.writeBit(false);
            out.writeBit(true);
            out.write(0xC3);
            out.write(0x5A);
        };
        assertEquals("10111000 01101011 01000000", bits(writer));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BitOutputStream out = new BitOutputStream(bytes);
        writer.write(out);
        out.writeEnd();
        BitInputStream in = new BitInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertArrayEquals(new int[]{1, 0, 1, 0xC3, 0x5A, 0},
                new int[]{in.readBit(), in.readBit(), in.readBit(), in.read(), in.read(), in.readBit()});
        assertThrows(NullPointerException.class, () -> new BitInputStream(null));
    }

    @Test
    void writeBitsKeepsSignificantBitsOfEveryWidth() throws Exception {
        assertEquals("11111010 10000000", bits(out -> out.writeBits(0x1F5)));                   // M8
        assertEquals("10000000 00000000 10000000", bits(out -> out.writeBits(0x10001)));
        // M9: values from 2^24 up write their top byte's significant bits and three full bytes
        assertEquals("11111111 11000000 00000000 00000000 01000000", bits(out -> {
            out.writeBit(true);
            out.writeBit(true);
            out.writeBit(true);
            out.writeBits(0x7F000001);
        }));
        assertEquals("10000000 00000000 00000000 00000000", bits(out -> out.writeBits(1 << 24 << 7)));
    }

    @Test
    void gzip(@TempDir Path dir) throws Exception {
        byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(hello, GzipCompressUtil.decompress(GzipCompressUtil.compress(hello)));
        assertThrows(ZipException.class, () -> GzipCompressUtil.decompress("plain".getBytes()));

        File src = dir.resolve("a.txt").toFile(), gz = dir.resolve("a.gz").toFile();
        Files.write(src.toPath(), hello);
        GzipCompressUtil.compress(src, gz);
        assertArrayEquals(hello, GzipCompressUtil.decompress(Files.readAllBytes(gz.toPath())));
    }
}
