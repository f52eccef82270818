/*
 * Reads the fixed fields of a 64-bit ELF header through the shared reader, using the byte order
 * the caller gives, and keeps the table offsets, entry sizes and entry count for later lookups.
 * The three factory methods pass the reader and this header to per-entry classes, so the
 * constructor must finish before any of them is used.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Header of a 64-bit ELF file.
 */
public class ElfFile64 extends ElfFileBase {

  public final ElfReader2 reader;


  public ElfFile64(boolean bigEndian, ElfReader2 reader) throws IOException {
    this.bigEndian = bigEndian;
    this.reader = reader;

    ByteBuffer scratchBuffer = ByteBuffer.allocate(8);
    // The caller's endianness is set on the 8-byte scratch buffer that is passed to every read
    // below.
    scratchBuffer.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    reader.readHalf(scratchBuffer, 16L); // 4*4
    // Offsets follow the 64-bit ELF header layout, where the fields at 32 and 40 are the program
    // and section header table offsets.
    programHeaderOffset = reader.readLong(scratchBuffer, 32L);  // 4*8
    sectionHeaderOffset = reader.readLong(scratchBuffer, 40L); // 4*8 + 8
    programHeaderEntrySize = reader.readHalf(scratchBuffer, 54L); // 4*8 + 8 + 8 + 4 + 2
    programHeaderCount = reader.readHalf(scratchBuffer, 56L); // 4*8 + 8 + 8 + 4 + 2*2
    sectionHeaderEntrySize = reader.readHalf(scratchBuffer, 58L); // 4*8 + 8 + 8 + 4 + 3*2
    reader.readHalf(scratchBuffer, 60L); // 4*8 + 8 + 8 + 4 + 4*2
    reader.readHalf(scratchBuffer, 62L); // 4*8 + 8 + 8 + 4 + 5*2
  }

  @Override
  public ElfSectionHeader getSectionData(long offset, int id) throws IOException {
    return new ElfSectionHeader64(reader, this, offset, id);
  }

  @Override
  public ElfProgramHeader getProgramHeader(long j) throws IOException {
    return new Elf64SectionEntry(reader, this, j);
  }

  @Override
  public ElfSegment getSectionHeader(int idx) throws IOException {
    return new ElfSegment64(reader, this, idx);
  }

}
