/*
 * Supplies, through one shared FlagSupplier instance, whatever WallClock.now() returns on each
 * get() call.
 */
package unnamed;

public final class WallClockSupplier implements FlagSupplier {
  public static final FlagSupplier INSTANCE = new WallClockSupplier();

  @Override
  public final Object get() {
    Flag<Long> flags = Flags.longFlag;

    return WallClock.now();
  }
}
