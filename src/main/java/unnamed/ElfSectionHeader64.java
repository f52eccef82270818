/*
 * Reads one 16-byte entry in the file's byte order.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A 64-bit dynamic entry: 8-byte tag, then 8-byte value. */
public class ElfSectionHeader64 extends ElfSectionHeader {
    public ElfSectionHeader64(ElfReader2 reader, ElfFileBase file, long offset, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Entries are 16 bytes apart, so entry 3 of a table at 0x1000 starts at 0x1030, and its
        // val is read at 0x1038.
        long base = offset + index * 16L;
        tag = reader.readLong(buffer, base);
        val = reader.readLong(buffer, base + 8);
    }
}
