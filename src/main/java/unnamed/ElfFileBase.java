/*
 * Header fields that the 32- and 64-bit entry readers rely on: bigEndian sets each buffer's byte
 * order, and section headers are located from sectionHeaderOffset and sectionHeaderEntrySize.
 */
package unnamed;

import java.io.IOException;

/**
 * The header of an ELF file (32- or 64-bit): byte order, where the program and section header
 * tables are, and the size of their entries.
 */
public abstract class ElfFileBase {
    public boolean bigEndian;
    public long programHeaderOffset;
    public long sectionHeaderOffset;
    public int programHeaderEntrySize;
    public int programHeaderCount;
    /**
     * Distance between consecutive section headers; header i starts at sectionHeaderOffset + i ×
     * this value.
     */
    public int sectionHeaderEntrySize;

    /** Entry index of the dynamic section that starts at offset. */
    public abstract ElfSectionHeader getSectionData(long offset, int index) throws IOException;

    public abstract ElfProgramHeader getProgramHeader(long index) throws IOException;

    public abstract ElfSegment getSectionHeader(int index) throws IOException;
}
