package unnamed;

/**
 * Supplies the value of an int typed flag.
 */
public final class IntValueSupplier implements FlagSupplier {
  /** Shared instance. */
  public static final FlagSupplier INSTANCE = new IntValueSupplier();

  @Override
  public final Object get() {
    Flag<Long> flag = Flags.longFlag;
    // Narrows the flag value to int; larger values lose their upper bits.
    return (int) FlagValues.getIntFlag();
  }
}
