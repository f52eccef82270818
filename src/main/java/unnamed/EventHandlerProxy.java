/*
 * Callback contract: one call per event, and getId tells handlers apart.
 */
package unnamed;

import android.os.Bundle;

/**
 * Receives measurement events across a binder (origin, name, parameters, time) and names its id.
 */
public interface EventHandlerProxy {
    void onEvent(String origin, String name, Bundle params, long timestamp);

    int getId();
}
