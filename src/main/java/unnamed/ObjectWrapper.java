/*
 * Lets an IBinder received in a binder call be used as an ObjectWrapper, whether its object lives
 * in this process or in another one.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * An object handed across the maps binder calls, as the Play services object wrapper.
 */
public interface ObjectWrapper extends IObjectWrapper {

    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    abstract class Stub {

        /** The local wrapper itself, else one that carries the remote binder. */
        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // When the object lives in this process, queryLocalInterface returns it directly and
            // no proxy is needed.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ObjectWrapper) {
                return (ObjectWrapper) local;
            }
            // The lambda implements asBinder, returning the received binder so that it can be
            // written back into a parcel unchanged.
            return () -> binder;
        }
    }
}
