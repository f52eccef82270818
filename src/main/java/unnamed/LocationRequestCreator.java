/*
 * Rebuilds a zzo from a SafeParcel. It reads the object header, walks the tagged fields until the
 * recorded end, and passes the five collected values to the zzo constructor in field-id order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.zzo;

public final class LocationRequestCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // These defaults are used when the parcel lacks a field: true, 50, Long.MAX_VALUE, 0.0f
        // and Integer.MAX_VALUE.
        long samplingPeriod = 50;
        boolean flag = true;
        long expirationTime = Long.MAX_VALUE;
        float smallestChange = 0.0f;
        int maxUpdates = Integer.MAX_VALUE;
        // A field id that appears twice overwrites the earlier value; ids outside 1 to 5 are
        // skipped according to the size given in their header.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                flag = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId == 2) {
                samplingPeriod = SafeParcelReader.readLong(parcel, header);
            } else if (fieldId == 3) {
                smallestChange = SafeParcelReader.readFloat(parcel, header);
            } else if (fieldId == 4) {
                expirationTime = SafeParcelReader.readLong(parcel, header);
            } else if (fieldId != 5) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                maxUpdates = SafeParcelReader.readInt(parcel, header);
            }
        }
        // Throws when reading stopped anywhere other than the recorded end of the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzo(flag, samplingPeriod, smallestChange, expirationTime, maxUpdates);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzo[size];
    }
}
