/*
 * Reads values written with a leading presence flag, the mirror of ParcelUtils' writers. Each
 * reader must run in the same order the sender wrote the fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel helpers of the measurement binder calls: optional objects carry a 1/0 presence flag first.
 */
public final class ParcelHelper {

    public static <T extends Parcelable> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
        // A 0 flag means null and nothing else is read. Any other value is followed by the
        // object's fields, which the creator reads.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return readTypedObject(parcel, creator);
    }

    public static boolean readBoolean(Parcel parcel) {
        // Any non-zero int reads as true, matching writers that send 1 or 0.
        return parcel.readInt() != 0;
    }
}
