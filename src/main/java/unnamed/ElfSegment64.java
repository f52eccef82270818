package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A 64-bit section header; sh_info is the word at +44. */
public class ElfSegment64 extends ElfSegment {
    public ElfSegment64(ElfReader2 reader, ElfFileBase file, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // For example, an offset of 0x2000, entries of 64 bytes and index 2 put the header at
        // 0x2080, so info is read from 0x20AC.
        info = reader.readWord(buffer, file.sectionHeaderOffset + (long) index * file.sectionHeaderEntrySize + 44);
    }
}
