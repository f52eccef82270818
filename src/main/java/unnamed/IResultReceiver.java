/*
 * Carries one call, a result code with an optional Bundle, across a Binder. asInterface returns
 * the local object when the binder lives in this process, and otherwise wraps the binder in
 * ResultReceiverProxy. The proxy writes the descriptor, the code, a presence flag and then the
 * bundle into a Parcel and sends transaction 1. The stub's onTransact reads them back in the same
 * order and calls onReceiveResult, so both sides must keep this field order identical.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void onReceiveResult(int i, Bundle bundle) throws RemoteException;

    public abstract class ResultReceiverStub extends Binder implements IResultReceiver {

        public static class ResultReceiverProxy implements IResultReceiver {

            /**
             * Defaults to null and is consulted only when transact returns false.
             */
            public static IResultReceiver defaultImpl;
            public IBinder remote;

            public ResultReceiverProxy(IBinder iBinder) {
                remote = iBinder;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onReceiveResult(int i, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    obtain.writeInt(i);
                    // A leading 1 or 0 tells the stub whether a Bundle follows, so a null bundle
                    // arrives as null.
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Flag 1 makes this a one-way call with no reply parcel; a false return hands
                    // the call to the default implementation if one is set.
                    if (!this.remote.transact(1, obtain, null, 1) && ResultReceiverStub.getDefaultImpl() != null) {
                        ResultReceiverStub.getDefaultImpl().onReceiveResult(i, bundle);
                    }
                } finally {
                    // The parcel goes back to the pool even if transact throws.
                    obtain.recycle();
                }
            }
        }

        public ResultReceiverStub() {
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver getDefaultImpl() {
            return ResultReceiverProxy.defaultImpl;
        }

        public static IResultReceiver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IResultReceiver)) ? new ResultReceiverProxy(iBinder) : (IResultReceiver) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Codes other than 1 and the one answered with the descriptor string go to Binder's
            // own handling.
            if (i != 1) {
                if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                parcel2.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
            // Rejects a parcel whose leading token is not this descriptor.
            parcel.enforceInterface("android.support.v4.os.IResultReceiver");
            onReceiveResult(parcel.readInt(), parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
        }
    }
}
