/*
 * Supplies, through one shared FlagSupplier instance, whatever CurrentTime.read() returns on each
 * get() call.
 */
package unnamed;

public final class CurrentTimeSupplier implements FlagSupplier {
  public static final FlagSupplier INSTANCE = new CurrentTimeSupplier();

  @Override
  public final Object get() {
    Flag<Long> flags = Flags.longFlag;

    return CurrentTime.read();
  }
}
