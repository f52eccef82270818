/*
 * Rebuilds a StreetViewPanoramaLink from a safe-parcel. It reads field headers until the object's
 * end offset, taking field 2 as the string and field 3 as the float, and skips any other field.
 * Fields that are absent keep null and 0.0f.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;

public final class StreetViewPanoramaLinkCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        float f = 0.0f;
        String str = null;

        // Returns the parcel offset where this object's data ends; the loop reads headers up to
        // it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);

            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    f = SafeParcelReader.readFloat(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        // Throws if the read position does not land exactly on the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StreetViewPanoramaLink(str, f);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed array so that Parcelable array unpacking gets StreetViewPanoramaLink elements.
        return new StreetViewPanoramaLink[size];
    }
}
