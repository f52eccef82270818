/*
 * Binder interface carrying one argument-less completion notification.
 */
package unnamed;

import android.os.IInterface;

public interface CompletionCallback extends IInterface {
    void onCompleted();
}
