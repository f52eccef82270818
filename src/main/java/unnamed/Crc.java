/*
 * Accumulates byte values in sum and turns them into a one-byte complement checksum on demand.
 */
package unnamed;

import java.util.zip.Checksum;

/**
 * One-byte checksum of the Nano frames: the two's complement of the byte sum, so the covered bytes
 * and the checksum byte add up to 0 (modulo 256). Run over a received frame from byte 1 to its
 * checksum byte included, it gives 0 for an intact frame. A zero byte changes nothing, which is why
 * NanoMessage may include the still-empty checksum slot when it builds a frame.
 */
public class Crc implements Checksum {

    public int sum;

    @Override
    public void update(int b) {
        // Masking turns a signed byte such as -1 into 255 first; sum is never wrapped, and
        // getValue uses only its low byte.
        sum += b & 0xFF;
    }

    @Override
    public void update(byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) {
            update(b[i]);
        }
    }

    @Override
    public long getValue() {
        // For example, a sum of 0x1234 gives low byte 0x34 and checksum 0xCC, and a low byte of 0
        // gives 0x100 & 0xFF = 0.
        return (0x100 - (sum & 0xFF)) & 0xFF;
    }

    @Override
    public void reset() {
        sum = 0;
    }
}
