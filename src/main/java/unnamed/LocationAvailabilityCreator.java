/*
 * Rebuilds a LocationAvailability from a safe-parcel Parcel: after the object header it reads
 * fields by id up to the end offset, keeps defaults for absent fields, skips unknown ids and
 * passes the values to the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.zzbd;

public final class LocationAvailabilityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults for omitted fields are 1, 1, 0, 1000 and no zzbd array.
        int field1 = 1;
        int field2 = 1;
        long field3 = 0;
        int field4 = 1000;
        zzbd[] field5 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    field1 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    field2 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.createTypedArray(parcel, header, zzbd.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails if reading did not stop exactly at the header's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Field 4 comes first in the constructor's arguments, then fields 1, 2, 3 and 5.
        return new LocationAvailability(field4, field1, field2, field3, field5);
    }

    @Override
    public final Object[] newArray(int i) {
        return new LocationAvailability[i];
    }
}
