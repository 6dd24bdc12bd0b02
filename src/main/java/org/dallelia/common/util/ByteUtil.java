package org.dallelia.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Objects;

/**
 * Byte array utilities. <br>
 *
 * <ul>
 * <li> {@link #paddingTo}
 * <li> {@link #trim(byte[])}, {@link #trim(byte[], byte)}
 * <li> {@link #trimLeft(byte[])}, {@link #trimLeft(byte[], byte)}
 * <li> {@link #trimRight(byte[])}, {@link #trimRight(byte[], byte)}
 * <li> {@link #hex(byte)}
 * <li> {@link #hex(byte[])}
 * <li> {@link #unhex(String)}
 * <li> {@link #readStrUntilNull}
 * <li> {@link #readUntilNull}
 * <li> {@link #readUint32LittleEndian}
 * <li> {@link #readUint64LittleEndian}
 * <li> {@link #readUint16LittleEndian}
 * <li> {@link #readUint24LittleEndian}
 * <li> {@link #readUint32}
 * <li> {@link #readUint64}
 * <li> {@link #readUint16}
 * <li> {@link #readUint24}
 * <li> {@link #writeStrNull}
 * <li> {@link #writeBytesNull}
 * <li> {@link #writeUint32LittleEndian}
 * <li> {@link #writeUint64LittleEndian}
 * <li> {@link #writeUint16LittleEndian}
 * <li> {@link #writeUint24LittleEndian}
 * <li> {@link #writeUint32}
 * <li> {@link #writeUint64}
 * <li> {@link #writeUint16}
 * <li> {@link #writeUint24}
 * <li> {@link #splitUint32LittleEndian}
 * <li> {@link #splitUint64LittleEndian}
 * <li> {@link #splitUint16LittleEndian}
 * <li> {@link #splitUint24LittleEndian}
 * <li> {@link #splitUint32}
 * <li> {@link #splitUint64}
 * <li> {@link #splitUint16}
 * <li> {@link #splitUint24}
 * <li> {@link #parseX(CharSequence)} for \xNN<br>
 * <li> {@link #parseU(CharSequence)}
 * </ul>
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * Pads with zero bytes up to the next multiple of multiple, e.g. length 5 with multiple 4
     * becomes 8. An input that is already aligned, including an empty one, is returned as the same
     * array. multiple must not be 0, or the remainder throws ArithmeticException.
     */
    public static byte[] padding(byte[] input, int multiple) {
        int len = input.length;
        int rem = len % multiple;
        if (rem == 0) {
            return input;
        }
        return Arrays.copyOf(input, len + multiple - rem);
    }

    /**
     * Truncates when length is smaller than input.length and zero-fills when it is larger. The
     * same array is returned only when the lengths already match.
     */
    public static byte[] paddingTo(byte[] input, int length) {
        if (input.length == length) {
            return input;
        }
        return Arrays.copyOf(input, length);
    }

    /**
     * Trim byte 0.
     *
     * @param a array
     * @return trimmed array. reference to the initial when nothing to trim
     */
    public static byte[] trim(byte[] a) {
        return trim(a, (byte) 0);
    }

    /**
     * Trim byte b.
     *
     * @param a array
     * @param b byte to trim
     * @return trimmed array. reference to the initial when nothing to trim
     */
    public static byte[] trim(byte[] a, byte b) {
        int low = 0;
        int size = a.length;
        int high = size;
        for (int i = 0; i < size; i++) {
            if (a[i] == b) {
                low++;
            } else {
                break;
            }
        }
        // Stops at low so that an array made only of b is not scanned twice. In that case high
        // ends equal to low and the result is an empty array.
        for (int i = size - 1; i >= low; i--) {
            if (a[i] == b) {
                high--;
            } else {
                break;
            }
        }
        if (low == 0 && high == size) {
            return a;
        }
        return Arrays.copyOfRange(a, low, high);
    }

    /**
     * Trim left byte 0.
     *
     * @param a array
     * @return trimmed array. reference to the initial when nothing to trim
     */
    public static byte[] trimLeft(byte[] a) {
        return trimLeft(a, (byte) 0);
    }

    /**
     * Trim left byte b.
     *
     * @param a array
     * @param b byte to trim
     * @return trimmed array. reference to the initial when nothing to trim
     */
    public static byte[] trimLeft(byte[] a, byte b) {
        int low = 0;
        int size = a.length;
        for (int i = 0; i < size; i++) {
            if (a[i] == b) {
                low++;
            } else {
                break;
            }
        }
        if (low == 0) {
            return a;
        }
        return Arrays.copyOfRange(a, low, size);
    }

    /**
     * Trim right byte 0.
     *
     * @param a array
     * @return trimmed array. reference to the initial when nothing to trim
     */
    public static byte[] trimRight(byte[] a) {
        return trimRight(a, (byte) 0);
    }

    /**
     * Trim right byte b.
     *
     * @param a array
     * @param b byte to trim
     * @return trimmed array. reference to the initial when nothing to trim
     */
    public static byte[] trimRight(byte[] a, byte b) {
        int size = a.length;
        int high = size;
        for (int i = size - 1; i >= 0; i--) {
            if (a[i] == b) {
                high--;
            } else {
                break;
            }
        }
        if (high == size) {
            return a;
        }
        return Arrays.copyOf(a, high);
    }

    public static String hex(byte input) {
        // Adding 256 forces three hex digits, and dropping the first keeps a leading zero, e.g.
        // 0x0A becomes "10a" and then "0a". Output is always lowercase.
        return Integer.toHexString((input & 0xff) + 256).substring(1);
    }

    public static String hex(byte[] input) {
        Objects.requireNonNull(input, "input is null");
        StringBuilder sb = new StringBuilder();
        for (byte b : input) {
            sb.append(hex(b));
        }
        return sb.toString();
    }

    public static byte[] unhex(String input) {
        // A null input fails with the same message as an odd-length input, so the message does not
        // tell the two apart.
        if (input == null || input.length() % 2 != 0) {
            throw new IllegalArgumentException("input.length() must be even");
        }
        int len = input.length();

        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int high = unhex(input.charAt(i));
            int low = unhex(input.charAt(i + 1));
            // The first character of each pair supplies the high nibble, e.g. "4f" gives 0x4F.
            bytes[i / 2] = (byte) (high << 4 | low);
        }
        return bytes;
    }

    /**
     * Require [0-9a-f], [0-9A-F]
     * @param c hex char
     * @return int result for one char
     */
    public static int unhex(char c) {
        // The ranges below are offsets from '0': 'a'..'f' sit at 0x31..0x36 and 'A'..'F' sit at
        // 0x11..0x16.
        int digit = c - '0';
        if (digit >= 0 && digit < 10) {
            // '0'..'9' -> 0..9
        } else if (digit >= 0x31 && digit <= 0x36) {
            // 'a'..'f' -> 10..15
            digit -= 'a' - '0' - 10;
        } else if (digit >= 0x11 && digit <= 0x16) {
            // 'A'..'F' -> 10..15
            digit -= 'A' - '0' - 10;
        } else {
            throw new IllegalArgumentException("require [0-9a-fA-F], but got " + c);
        }
        return digit;
    }

    public static int lowBits(long word) {
        return (int) word;
    }

    public static int highBits(long word) {
        // An arithmetic shift, so the sign of word does not affect the cast. Only the top 32 bits
        // reach the int.
        return (int) (word >> 32);
    }

    public static long joinBits(int high, int low) {
        // low is taken unsigned, so a negative low leaves the high part as is, e.g.
        // joinBits(1, -1) gives 0x1FFFFFFFF, and joinBits(highBits(w), lowBits(w)) gives w.
        return (((long) high) << 32) + (low & 0xFFFFFFFFL);
    }

    public static String readStrUntilNull(byte[] data) {
        return readStrUntilNull(data, 0);
    }

    public static String readUntilNull(byte[] data, Charset charset) {
        return readUntilNull(data, 0, charset);
    }

    public static int readUntilNull(byte[] data) {
        return readUntilNull(data, 0);
    }

    public static long readUint32LittleEndian(byte[] data) {
        return readUint32LittleEndian(data, 0);
    }

    public static long readUint64LittleEndian(byte[] data) {
        return readUint64LittleEndian(data, 0);
    }

    public static int readUint16LittleEndian(byte[] data) {
        return readUint16LittleEndian(data, 0);
    }

    public static int readUint24LittleEndian(byte[] data) {
        return readUint24LittleEndian(data, 0);
    }

    public static long readUint32(byte[] data) {
        return readUint32(data, 0);
    }

    public static long readUint64(byte[] data) {
        return readUint64(data, 0);
    }

    public static int readUint16(byte[] data) {
        return readUint16(data, 0);
    }

    public static int readUint24(byte[] data) {
        return readUint24(data, 0);
    }

    public static String readStrUntilNull(byte[] data, int offset) {
        // Decodes with the platform default charset, so the result can differ between machines.
        return readUntilNull(data, offset, Charset.defaultCharset());
    }

    public static String readUntilNull(byte[] data, int offset, Charset charset) {
        int end = readUntilNull(data, offset);
        // With no terminating zero, the string runs to the end of data.
        return new String(data, offset, end - offset, charset);
    }

    /**
     * Returns the index of the first zero byte at or after offset, or data.length if there is
     * none. It never returns less than offset.
     */
    public static int readUntilNull(byte[] data, int offset) {
        int length = data.length;
        while (offset < length) {
            if (data[offset] == 0) {
                break;
            }
            offset++;
        }

        return offset;
    }

    public static long readUint32LittleEndian(byte[] data, int offset) {
        // Only the top byte is masked as a long. This keeps the 32-bit result unsigned, since the
        // int shift by 24 would go negative for bytes of 0x80 and above.
        return data[offset++] & 0xFF
                | (data[offset++] & 0xFF) << 8
                | (data[offset++] & 0xFF) << 16
                | (data[offset] & 0xFFL) << 24;
    }

    public static long readUint64LittleEndian(byte[] data, int offset) {
        // The top byte is shifted by 56 as a long, so values of 2^63 and above come back as
        // negative longs.
        return data[offset++] & 0xFF
                | (data[offset++] & 0xFF) << 8
                | (data[offset++] & 0xFF) << 16
                | (data[offset++] & 0xFFL) << 24
                | (data[offset++] & 0xFFL) << 32
                | (data[offset++] & 0xFFL) << 40
                | (data[offset++] & 0xFFL) << 48
                | (data[offset] & 0xFFL) << 56;
    }

    public static int readUint16LittleEndian(byte[] data, int offset) {
        return data[offset++] & 0xFF
                | (data[offset] & 0xFF) << 8;
    }

    public static int readUint24LittleEndian(byte[] data, int offset) {
        return data[offset++] & 0xFF
                | (data[offset++] & 0xFF) << 8
                | (data[offset] & 0xFF) << 16;
    }

    public static long readUint32(byte[] data, int offset) {
        // Reads big-endian by walking backwards from the last byte, which lands in the lowest 8
        // bits. The last byte read, at offset, becomes the highest byte.
        offset += 3;
        return (data[offset] & 0xFF)
                | ((data[--offset] & 0xFF) << 8)
                | ((data[--offset] & 0xFF) << 16)
                | ((data[--offset] & 0xFFL) << 24);
    }

    public static long readUint64(byte[] data, int offset) {
        offset += 7;
        return (data[offset] & 0xFF)
                | ((data[--offset] & 0xFF) << 8)
                | ((data[--offset] & 0xFF) << 16)
                | ((data[--offset] & 0xFFL) << 24)
                | ((data[--offset]) & 0xFFL) << 32
                | ((data[--offset]) & 0xFFL) << 40
                | ((data[--offset]) & 0xFFL) << 48
                | ((data[--offset]) & 0xFFL) << 56;
    }

    public static int readUint16(byte[] data, int offset) {
        return (data[1 + offset] & 0xFF)
                | ((data[offset] & 0xFF) << 8);
    }

    public static int readUint24(byte[] data, int offset) {
        return (data[2 + offset] & 0xFF)
                | ((data[1 + offset] & 0xFF) << 8)
                | ((data[offset] & 0xFF) << 16);
    }

    public static void writeStrNull(String s, OutputStream out) throws IOException {
        writeStrNull(s, Charset.defaultCharset(), out);
    }

    public static void writeStrNull(String s, Charset charset, OutputStream out) throws IOException {
        // s and out are not closed or flushed here. The terminating zero byte follows the encoded
        // text directly.
        out.write(s.getBytes(charset));
        out.write(0);
    }

    public static void writeBytesNull(byte[] data, OutputStream out) throws IOException {
        out.write(data);
        out.write(0);
    }

    public static void writeUint32LittleEndian(long data, OutputStream out) throws IOException {
        out.write((int) (data & 0xFF));
        // OutputStream.write keeps only the low 8 bits, so a negative byte cast still writes the
        // intended byte. Bits above 32 in data are dropped.
        out.write((byte) (data >>> 8));
        out.write((byte) (data >>> 16));
        out.write((byte) (data >>> 24));
    }

    public static void writeUint64LittleEndian(long data, OutputStream out) throws IOException {
        out.write((int) (data & 0xFF));
        out.write((byte) (data >>> 8));
        out.write((byte) (data >>> 16));
        out.write((byte) (data >>> 24));
        out.write((byte) (data >>> 32));
        out.write((byte) (data >>> 40));
        out.write((byte) (data >>> 48));
        out.write((int) (data >>> 56));
    }

    public static void writeUint16LittleEndian(int data, OutputStream out) throws IOException {
        out.write(data & 0xFF);
        out.write((byte) (data >>> 8));
    }

    public static void writeUint24LittleEndian(int data, OutputStream out) throws IOException {
        out.write(data & 0xFF);
        out.write((byte) (data >>> 8));
        out.write((byte) (data >>> 16));
    }

    public static void writeUint32(long data, OutputStream out) throws IOException {
        out.write((byte) (data >>> 24));
        out.write((byte) (data >>> 16));
        out.write((byte) (data >>> 8));
        out.write((int) (data & 0xFF));
    }

    public static void writeUint64(long data, OutputStream out) throws IOException {
        out.write((int) (data >>> 56));
        out.write((byte) (data >>> 48));
        out.write((byte) (data >>> 40));
        out.write((byte) (data >>> 32));
        out.write((byte) (data >>> 24));
        out.write((byte) (data >>> 16));
        out.write((byte) (data >>> 8));
        out.write((int) (data & 0xFF));
    }

    public static void writeUint16(int data, OutputStream out) throws IOException {
        out.write((byte) (data >>> 8));
        out.write(data & 0xFF);
    }

    public static void writeUint24(int data, OutputStream out) throws IOException {
        out.write((byte) (data >>> 16));
        out.write((byte) (data >>> 8));
        out.write(data & 0xFF);
    }

    public static byte[] splitUint32LittleEndian(long data) {
        // Bits above the low 32 of data are silently discarded, e.g. 0x1_0000_0001L splits to {1,
        // 0, 0, 0}.
        return new byte[]{
                (byte) (data & 0xFF),
                (byte) (data >>> 8),
                (byte) (data >>> 16),
                (byte) (data >>> 24),
        };
    }

    public static byte[] splitUint64LittleEndian(long data) {
        return new byte[]{
                (byte) (data & 0xFF),
                (byte) (data >>> 8),
                (byte) (data >>> 16),
                (byte) (data >>> 24),
                (byte) (data >>> 32),
                (byte) (data >>> 40),
                (byte) (data >>> 48),
                (byte) (data >>> 56),
        };
    }

    public static byte[] splitUint16LittleEndian(int data) {
        return new byte[]{
                (byte) (data & 0xFF),
                (byte) (data >>> 8),
        };
    }

    public static byte[] splitUint24LittleEndian(int data) {
        return new byte[]{
                (byte) (data & 0xFF),
                (byte) (data >>> 8),
                (byte) (data >>> 16),
        };
    }

    public static byte[] splitUint32(long data) {
        return new byte[]{
                (byte) (data >>> 24),
                (byte) (data >>> 16),
                (byte) (data >>> 8),
                (byte) (data & 0xFF),
        };
    }

    public static byte[] splitUint64(long data) {
        return new byte[]{
                (byte) (data >>> 56),
                (byte) (data >>> 48),
                (byte) (data >>> 40),
                (byte) (data >>> 32),
                (byte) (data >>> 24),
                (byte) (data >>> 16),
                (byte) (data >>> 8),
                (byte) (data & 0xFF),
        };
    }

    public static byte[] splitUint16(int data) {
        return new byte[]{
                (byte) (data >>> 8),
                (byte) (data & 0xFF),
        };
    }

    public static byte[] splitUint24(int data) {
        return new byte[]{
                (byte) (data >>> 16),
                (byte) (data >>> 8),
                (byte) (data & 0xFF),
        };
    }

    /**
     * Convert a hex string into a byte array
     *
     * @param s the string e.g. "\\x09\\x41\\x42\\x43" will be {0x09, 0x41, 0x42, 0x43}
     * @return a byte array
     */
    public static byte[] parseX(CharSequence s) {
        // Expects exactly four characters per byte in the form \xNN. Any trailing partial group is
        // ignored, and the two characters after each escape prefix are parsed as hex.
        int n = s.length();
        int size = n / 4;
        byte[] a = new byte[size];
        for (int i = 0, start = 0; i < size; i++) {
            // The first += 2 skips the two-character prefix and the second ends the two-digit
            // slice, e.g. "\x41" reads characters 2..4.
            String num = s.subSequence(start += 2, start += 2).toString();
            a[i] = (byte) Integer.parseInt(num, 16);
        }
        return a;
    }

    /**
     * Convert a hex string into a byte array, two bytes per escape
     *
     * @param s the string e.g. "\\u0941\\u4243" will be {0x09, 0x41, 0x42, 0x43}
     * @return a byte array
     */
    public static byte[] parseU(CharSequence s) {
        int n = s.length();
        int size = n / 3;
        byte[] a = new byte[size];
        for (int i = 0, start = 0; i < size; i++) {
            String num = s.subSequence(start += 2, start += 2).toString();
            a[i] = (byte) Integer.parseInt(num, 16);
            num = s.subSequence(start, start += 2).toString();
            // i is advanced here as well as by the loop, so each pass fills two bytes.
            a[++i] = (byte) Integer.parseInt(num, 16);
        }
        return a;
    }
}
