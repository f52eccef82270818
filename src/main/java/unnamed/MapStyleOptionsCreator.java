/*
 * Rebuilds MapStyleOptions from a SafeParcel by reading only the string in field 2 and skipping
 * every other field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.MapStyleOptions;

public final class MapStyleOptionsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when the parcel has no field 2; if field 2 appears more than once, the last
        // value is kept.
        String str = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                str = SafeParcelReader.createString(parcel, header);
            }
        }
        // Throws when the read position does not land on the object's recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new MapStyleOptions(str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MapStyleOptions[size];
    }
}
