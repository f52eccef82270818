/*
 * Reads four four-byte words of one program header entry, at bytes 0, 4, 8 and 20 of that entry,
 * in the file's byte order. For example, entry 2 in a table at offset 52 with 32-byte entries
 * starts at 116.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfSectionEntry extends ElfProgramHeader {

	public ElfSectionEntry(ElfReader2 er, ElfFileBase elf, long index) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(elf.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		long position = elf.programHeaderOffset + index * elf.programHeaderEntrySize;
		type = er.readWord(buffer, position);
		offset = er.readWord(buffer, 4L + position);
		vaddr = er.readWord(buffer, 8L + position);
		memSize = er.readWord(buffer, position + 20L);
	}

}
