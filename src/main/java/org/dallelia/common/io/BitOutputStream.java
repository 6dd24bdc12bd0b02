/*
 * Packs bits most significant first into bytes written to the wrapped stream. buffer holds the 0
 * to 7 pending bits in its low end, and bufferWidth counts them. writeBit, writeBits0 and write8
 * all append after that tail and emit a byte each time eight bits are complete. Later byte writes
 * stay shifted by the pending bits until writeEnd pads the last partial byte.
 */
package org.dallelia.common.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class BitOutputStream extends OutputStream {
    OutputStream out;
    // 缓存
    int buffer = 0;
    // 缓存大小, 正常是0~7
    int bufferWidth = 0;

    public BitOutputStream(OutputStream out) {
        this.out = Objects.requireNonNull(out);
    }

    public void writeBit(boolean bit) throws IOException {
        bufferWidth++;
        buffer = (buffer << 1) | (bit? 1 : 0);
        if (bufferWidth >= 8) {
            out.write(buffer);
            buffer = 0;
            bufferWidth = 0;
        }
    }

    /**
     * Writes bits without its leading zeros. The highest non-zero byte goes through writeBits0 at
     * its own bit length, and each lower byte goes out as eight bits, so 0x1234 writes 10010 then
     * 00110100. Zero writes a single 0 bit, and a negative value writes all 32 bits.
     */
    public void writeBits(int bits) throws IOException {
        if (bits < 0) {
            writeBits0(bits >>> 24);
            bits &= (1 << 24) - 1;
            write8(bits >>> 16);
            bits &= (1 << 16) - 1;
            write8(bits >>> 8);
            write8(bits &= (1 << 8) - 1);
        } else if (bits > (1 << 24) - 1) {
            writeBits0(bits >>> 24);
            bits &= (1 << 24) - 1;
            write8(bits >>> 16);
            bits &= (1 << 16) - 1;
            write8(bits >>> 8);
            write8(bits & 0xFF);
        } else if (bits > (1 << 16) - 1) {
            writeBits0(bits >>> 16);
            bits &= (1 << 16) - 1;
            write8(bits >>> 8);
            write8(bits &= (1 << 8) - 1);
        } else if (bits > (1 << 8) - 1) {
            writeBits0(bits >>> 8);
            write8(bits & ((1 << 8) - 1));
        } else {
            writeBits0(bits);
        }
    }

    /**
     * Only called with values up to 0xFF, so w is 1 to 8 and at most one byte is emitted. Example:
     * buffer 110011 (width 6) plus 101 gives sumWidth 9, emits 11001110, and keeps 1 with width 1.
     */
    private void writeBits0(int bits) throws IOException {
        // 判断 bits 最大中是 0xFF, 还是 0x0F, 以及其他
        int w = 32 - Integer.numberOfLeadingZeros(bits);
        if (w == 0) w = 1;
        int sumWidth = w + bufferWidth;
        if (sumWidth < 8) {
            buffer = (buffer << w) | bits;
            bufferWidth = sumWidth;
        } else {
            int nextSize = sumWidth - 8;
            int next = 0;
            if (nextSize > 0) {
                next = bits & ((1 << nextSize) - 1);
                bits >>>= nextSize;
            }
            bits = (buffer << (8 - bufferWidth)) | bits;
            buffer = next;
            bufferWidth = nextSize;
            out.write(bits);
        }
    }

    public void writeEnd() throws IOException {
        // Moves the pending bits to the high end of one byte, with zero padding below; nothing is
        // written when no bits are pending.
        if (bufferWidth > 0) {
            out.write(buffer << (8 - bufferWidth));
            buffer = 0;
            bufferWidth = 0;
        }
    }

    @Override
    public void write(int b) throws IOException {
        write8(b);
    }

    private void write8(int b) throws IOException {
        if (bufferWidth > 0) {
            int lowBits = (b & 0xFF) >>> bufferWidth;
            int nextSize = 8 - bufferWidth;
            int highBits = buffer << nextSize;
            out.write(highBits | lowBits);

            buffer = b & ((1 << bufferWidth) - 1);
        } else {
            out.write(b);
        }
    }

    @Override
    public void close() throws IOException {
        if (out != null) {
            synchronized (out) {
                try {
                    out.close();
                } finally {
                    out = null;
                }
            }
        }
    }

    public int getBuffer() {
        return buffer;
    }
}
