/*
 * Reads a byte stream bit by bit, most significant bit first, and read() returns bytes realigned
 * behind any bits readBit left over. buffer keeps those 0 to 7 unread bits in its low end, and
 * bufferWidth counts them.
 */
package org.dallelia.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class BitInputStream extends InputStream {
    InputStream in;
    // 缓存
    int buffer = 0;
    // 缓存大小, 正常是0~7
    int bufferWidth = 0;

    public BitInputStream(InputStream in) {
        this.in = Objects.requireNonNull(in);
    }

    public int readBit() throws IOException {
        if (bufferWidth == 0) {
            int b = in.read();
            if (b == -1) {
                return -1;
            } else {
                buffer = b;
                bufferWidth = 8;
            }
        }

        bufferWidth--;
        // buffer holds bufferWidth + 1 bits here, so the shift yields its top bit; byte 0xA0 gives
        // 1 and leaves 0100000 with width 7.
        int bit = buffer >>> bufferWidth;
        buffer &= (1 << bufferWidth) - 1 ;
        return bit;
    }

    @Override
    public int read() throws IOException {
        return read8();
    }

    private int read8() throws IOException {
        int b = in.read();
        if (b == -1) {
            return -1;
        }

        // bufferWidth does not change: the new byte's low bits replace the ones just used. At end
        // of input, -1 is returned and any buffered bits remain in buffer.
        if (bufferWidth > 0) {
            int lowBits = b >>> bufferWidth;
            int nextSize = 8 - bufferWidth;
            int highBits = buffer << nextSize;
            buffer = b & ((1 << bufferWidth) - 1);
            return highBits | lowBits;
        } else {
            return b;
        }
    }

    @Override
    public void close() throws IOException {
        if (in != null) {
            synchronized (in) {
                try {
                    in.close();
                } finally {
                    in = null;
                }
            }
        }
    }
}
