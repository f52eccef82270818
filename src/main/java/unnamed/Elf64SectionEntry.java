/*
 * Reads one 64-bit ELF program header entry in the file's byte order, filling type, offset,
 * virtual address and memory size.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64SectionEntry extends ElfProgramHeader {
    public Elf64SectionEntry(ElfReader2 reader, ElfFileBase file, long idx) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.order(file.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // The entry starts at programHeaderOffset + idx * entrySize; for example, offset 64, size
        // 56 and idx 2 give 176.
        long base = file.programHeaderOffset + idx * file.programHeaderEntrySize;
        type = reader.readWord(buf, base);
        offset = reader.readLong(buf, base + 8);
        vaddr = reader.readLong(buf, base + 8 * 2);
        memSize = reader.readLong(buf, base + 8 * 5);
    }
}
