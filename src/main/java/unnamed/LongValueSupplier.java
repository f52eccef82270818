package unnamed;

/**
 * Supplies the value of a flag.
 */
public final class LongValueSupplier implements FlagSupplier {
  /** Shared instance. */
  public static final FlagSupplier INSTANCE = new LongValueSupplier();

  @Override
  public final Object get() {
    Flag<Long> flag = Flags.longFlag;
    return FlagValues.getLongFlag();
  }
}
