/*
 * Binder interface that hands a RemoteObject to its implementer.
 */
package unnamed;

import android.os.IInterface;

public interface RemoteObjectListener extends IInterface {
    void onRemoteObject(RemoteObject remoteObject);
}
