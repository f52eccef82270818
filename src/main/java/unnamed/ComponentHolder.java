/*
 * Abstract holder that exposes a transport runtime and a session store and is built from an
 * application context; closing it closes its session store.
 */
package unnamed;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

public abstract class ComponentHolder implements Closeable {

    public interface ComponentBuilder {
        ComponentBuilder withContext(Context appContext);

        ComponentHolder build();
    }

    public abstract TransportRuntime getSettings();

    public abstract SessionStore getSession();

    @Override
    public void close() throws IOException {
        getSession().close();
    }
}
