/*
 * Plain fields, filled by the reader that getProgramHeader returns.
 */
package unnamed;

/** One program header: segment type, file offset, virtual address and size in memory. */
public abstract class ElfProgramHeader {
    public long type;
    public long offset;
    public long vaddr;
    public long memSize;
}
