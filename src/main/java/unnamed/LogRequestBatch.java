/*
 * Subclasses decide how the list is built and whether it may be empty.
 */
package unnamed;

import java.util.List;

/** A batch of log requests sent in one upload. */
public abstract class LogRequestBatch {
    public abstract List<LogRequest> getLogRequests();
}
