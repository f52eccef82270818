/*
 * Tag and value, filled by the 32- and 64-bit entry constructors.
 */
package unnamed;

/** One entry of the dynamic section: its tag and value. */
public abstract class ElfSectionHeader {
    public long tag;
    public long val;
}
