package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ElfReader extends ElfFileBase {

  public final ElfReader2 reader;

  /**
   * Creates an ElfReader
   *
   * @param bigEndian specify if it is a big endian file
   * @param reader The underlying data reader
   *
   * @throws IOException on io error
   */
  public ElfReader(boolean bigEndian, ElfReader2 reader) throws IOException {
    this.bigEndian = bigEndian;
    this.reader = reader;

    // A 4-byte scratch buffer whose byte order follows the file's endianness, so multi-byte fields
    // decode correctly.
    ByteBuffer intData = ByteBuffer.allocate(4);
    intData.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // Read the file header fields at their fixed offsets
    reader.readShort(intData, 0x10);
    // The offsets 0x1C and 0x20 and the entry sizes at 0x2A to 0x2E fit the 32-bit header layout.
    programHeaderOffset = reader.readOffset(intData, 0x1C);
    sectionHeaderOffset = reader.readOffset(intData, 0x20);
    programHeaderEntrySize = reader.readShort(intData, 0x2A);
    programHeaderCount = reader.readShort(intData, 0x2C);
    sectionHeaderEntrySize = reader.readShort(intData, 0x2E);
    reader.readShort(intData, 0x30);
    reader.readShort(intData, 0x32);
  }

  /**
   * Gets the section data from the section header
   *
   * @param offset The location in the file where the section begins
   * @param size The size of the section
   * @return The generated ElfSectionHeader
   *
   * @throws IOException on io error
   */
  @Override
  public ElfSectionHeader getSectionData(long offset, int size) throws IOException {
    return new ElfSectionHeaderImpl(reader, this, offset, size);
  }

  /**
   * Gets the {@link ElfProgramHeader} at the given index.
   *
   * @param index of the program header to analyze
   * @throws IOException on io error
   */
  @Override
  public ElfProgramHeader getProgramHeader(long index) throws IOException {
    return new ElfSectionEntry(reader, this, index);
  }

  /**
   * Gets the {@link ElfSegment} at the given index
   *
   * @param index of the section header to analyze
   * @return the generated {@link ElfSegment}
   *
   * @throws IOException on io error
   */
  @Override
  public ElfSegment getSectionHeader(int index) throws IOException {
    // Despite the name, an ElfSegment is built here from a section index.
    return new ElfSegmentImpl(reader, this, index);
  }
}
