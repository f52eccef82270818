/*
 * Decodes a CameraPosition from a safe-parcel encoded Parcel by reading tagged fields until the
 * header's end offset. Ids 2 to 5 give target, zoom, tilt and bearing, which are passed to the
 * constructor in that order. Absent fields stay null or 0.0f.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraPositionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        float zoom = 0.0f;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        float tilt = 0.0f;
        float bearing = 0.0f;
        LatLng target = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Only ids 2 to 5 are read; every other id, 1 included, falls through to the skip.
            if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        if (fieldId != 5) {
                            SafeParcelReader.skipUnknownField(parcel, header);
                        } else {
                            bearing = SafeParcelReader.readFloat(parcel, header);
                        }
                    } else {
                        tilt = SafeParcelReader.readFloat(parcel, header);
                    }
                } else {
                    zoom = SafeParcelReader.readFloat(parcel, header);
                }
            } else {
                // The nested LatLng is decoded with its own CREATOR from within this field's
                // bounds.
                target = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
            }
        }
        // Fails the read if the fields did not end exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CameraPosition(target, zoom, tilt, bearing);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CameraPosition[size];
    }
}
