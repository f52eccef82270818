/*
 * Writers and a reader for the maps binder calls: nullable objects are written as a 1/0 flag
 * followed by their fields, and interfaces as strong binders. A sender and a receiver must use the
 * same helpers in the same order, or the fields after the mismatch are read from the wrong
 * offsets.
 */
package unnamed;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel helpers of the maps binder calls: optional objects carry a 1/0 presence flag first.
 */
public final class ParcelUtils {

    public static <T extends Parcelable> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeInterface(Parcel parcel, IInterface value) {
        // A null interface is sent as a null binder, which the receiver sees as a null IBinder.
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    /**
     * The flag comes first, so readTypedObject can tell a null from an object. The 0 passed to
     * writeToParcel means no special write flags.
     */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
