package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A 32-bit section header; sh_info is the word at +28. */
public class ElfSegmentImpl extends ElfSegment {
    public ElfSegmentImpl(ElfReader2 reader, ElfFileBase file, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // For example, an offset of 0x2000, entries of 40 bytes and index 2 put the header at
        // 0x2050, so info is read from 0x206C.
        info = reader.readWord(buffer, file.sectionHeaderOffset + (long) index * file.sectionHeaderEntrySize + 28);
    }
}
