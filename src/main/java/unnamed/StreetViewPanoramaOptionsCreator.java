/*
 * Parcelable creator that rebuilds StreetViewPanoramaOptions from a SafeParcel-encoded Parcel. It
 * reads the object header to learn where the object ends. It then loops over tagged fields, each
 * header giving a field id and size, until that end. Known ids fill local values and unknown ids
 * are skipped, so fields may come in any order and extra ones are tolerated.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewSource;

public final class StreetViewPanoramaOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the absolute parcel position just past this object's data.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        StreetViewPanoramaCamera camera = null;
        String text = null;
        LatLng latLng = null;
        Integer number = null;
        StreetViewSource source = null;
        // Byte fields that are absent stay 0, and reference fields that are absent stay null, when
        // passed to the constructor.
        byte flag6 = 0;
        byte flag7 = 0;
        byte flag8 = 0;
        byte flag9 = 0;
        byte flag10 = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    camera = SafeParcelReader.createParcelable(parcel, header, StreetViewPanoramaCamera.CREATOR);
                    continue;
                case 3:
                    text = SafeParcelReader.createString(parcel, header);
                    continue;
                case 4:
                    latLng = SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    continue;
                case 5:
                    number = SafeParcelReader.readIntegerObject(parcel, header);
                    continue;
                case 6:
                    // Ids 6 to 10 are single bytes passed straight to the constructor in id order.
                    flag6 = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 7:
                    flag7 = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 8:
                    flag8 = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 9:
                    flag9 = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 10:
                    flag10 = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 11:
                    source = SafeParcelReader.createParcelable(parcel, header, StreetViewSource.CREATOR);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        // Fails if the reads did not finish exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StreetViewPanoramaOptions(camera, text, latLng, number, flag6, flag7, flag8, flag9, flag10, source);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a typed array, so callers can cast the result to StreetViewPanoramaOptions[].
        return new StreetViewPanoramaOptions[size];
    }
}
