/*
 * Reads one 8-byte entry in the file's byte order.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A 32-bit dynamic entry: 4-byte tag, then 4-byte value. */
public class ElfSectionHeaderImpl extends ElfSectionHeader {
    public ElfSectionHeaderImpl(ElfReader2 reader, ElfFileBase file, long offset, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Entries are 8 bytes apart, so entry 3 of a table at 0x1000 starts at 0x1018, and its val
        // is read at 0x101C; both fields are zero-extended.
        long base = offset + index * 8L;
        tag = reader.readWord(buffer, base);
        val = reader.readWord(buffer, base + 4);
    }
}
