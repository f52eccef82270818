/*
 * Supplies, through one shared FlagSupplier instance, whatever ElapsedTime.read() returns on each
 * get() call.
 */
package unnamed;

public final class ElapsedTimeSupplier implements FlagSupplier {
  public static final FlagSupplier INSTANCE = new ElapsedTimeSupplier();

  @Override
  public final Object get() {
    Flag<Long> flags = Flags.longFlag;

    return ElapsedTime.read();
  }
}
