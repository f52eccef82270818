/*
 * Only the info field, filled by the 32- and 64-bit constructors.
 */
package unnamed;

/** One section header; info holds the section's extra information field. */
public abstract class ElfSegment {
    public long info;
}
