/*
 * Checks whether a buffer holds a complete length-prefixed message, reading a 1, 2 or 4 byte
 * length in the buffer's byte order from the current position, or only bounds an HTTP buffer's
 * size. Both checks rewind the buffer afterwards, so the caller decodes from position zero.
 */
package ws.nett.utils;

import java.nio.ByteBuffer;

public class ByteBufferUtils {

    public static boolean prefixedDataAvailable(ByteBuffer byteBuffer, int prefixLength, int maxDataLength) {
        // Too few bytes for even the prefix means not ready yet, and nothing is read.
        if (byteBuffer.remaining() < prefixLength) {
            return false;
        }
        int dataLength;
        switch (prefixLength) {
            case 1:
                dataLength = getUnsigned(byteBuffer);
                break;
            case 2:
                dataLength = getUnsignedShort(byteBuffer);
                break;
            case 4:
                dataLength = byteBuffer.getInt();
                break;
            default:
                throw new IllegalArgumentException("prefixLength: " + prefixLength);
        }

        // A negative 4-byte length, or one past maxDataLength, throws instead of waiting for more
        // data.
        if (dataLength < 0 || dataLength > maxDataLength) {
            throw new IllegalArgumentException("dataLength: " + dataLength);
        }

        // Rewind moves the position back to zero so the prefix is read again by the decoder. For
        // example, prefix 2 holding 10 with 12 bytes after rewind gives 12-2>=10, which is true.
        byteBuffer.rewind();
        return byteBuffer.remaining() - prefixLength >= dataLength;
    }

    public static boolean httpDataAvailable(ByteBuffer byteBuffer, int maxDataLength) {
        if (byteBuffer.remaining() > maxDataLength) {
            throw new IllegalArgumentException("dataLength: " + byteBuffer.remaining() + ",over " + maxDataLength);
        }
        // Returns true whenever the size check passes.
        byteBuffer.rewind();
        return true;
    }

    private static final short getUnsigned(ByteBuffer byteBuffer) {
        return (short) (byteBuffer.get() & 0xff);
    }

    private static int getUnsignedShort(ByteBuffer byteBuffer) {
        return byteBuffer.getShort() & 0xffff;
    }
}
