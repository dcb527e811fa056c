/*
 * Converts between an int and four little-endian bytes, with bytes[0] holding the lowest eight
 * bits.
 */
package com.renmeno.data;

public final class ByteUtils {
    public static int bytesToInt(byte[] bytes) {
        // Needs at least four bytes; {1,2,0,0} gives 2*256+1 = 513.
        return (bytes[3] << 24) + ((bytes[2] & 0xff) << 16) +
                ((bytes[1] & 0xff) << 8) + (bytes[0] & 0xff);
    }

    public static byte[] intToBytes(int value) {
        // Little Endian
        byte[] bytes = new byte[4];

        bytes[3] = (byte)((value >> 24) & 0xff);
        bytes[2] = (byte)((value >> 16) & 0xff);
        bytes[1] = (byte)((value >> 8) & 0xff);
        bytes[0] = (byte)(value & 0xff);

        return bytes;
    }
}
