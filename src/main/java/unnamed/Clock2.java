/*
 * Puts a millisecond time source behind one method, getTime.
 */
package unnamed;

/** A time source in milliseconds (wall clock or uptime). */
public interface Clock2 {
    long getTime();
}
