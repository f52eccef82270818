/*
 * Rebuilds a StreetViewPanoramaOrientation from a SafeParcel-format Parcel. The object header
 * gives the end position, and fields are then read by id until that end; newArray supplies typed
 * arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public final class StreetViewPanoramaOrientationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        float tilt = 0.0f;
        float bearing = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Field 2 is tilt and field 3 is bearing; a field that is absent stays 0, and unknown
            // ids are skipped.
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    tilt = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 3:
                    bearing = SafeParcelReader.readFloat(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading went past the declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StreetViewPanoramaOrientation(tilt, bearing);
    }

    @Override
    public final Object[] newArray(int i) {
        return new StreetViewPanoramaOrientation[i];
    }
}
