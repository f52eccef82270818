/*
 * Rebuilds a GoogleMapOptions from a parcel by reading numbered fields one at a time until the
 * parcel's recorded end, then passes them all to a single constructor. Each field has a local that
 * holds its default. A field absent from the parcel therefore reaches the constructor as -1 for
 * the byte fields, 0 for field4 and null for the Float and object fields. newArray supplies typed
 * arrays for the Parcelable machinery.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class GoogleMapOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        byte field2 = -1;
        byte field3 = -1;
        int field4 = 0;
        Float field16 = null;
        Float field17 = null;
        LatLngBounds latLngBounds = null;
        byte field6 = -1;
        byte field7 = -1;
        byte field8 = -1;
        byte field9 = -1;
        byte field10 = -1;
        byte field11 = -1;
        byte field12 = -1;
        byte field14 = -1;
        byte field15 = -1;
        byte field19 = -1;
        CameraPosition cameraPosition = null;
        // end bounds this object's fields; the loop reads one header per pass until the read
        // position reaches it.
        int end = SafeParcelReader.M(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            // Each case stores into the local for its id. Ids 1 and 13, and any id above 19, have
            // no case and go to the default branch instead of being stored.
            switch (SafeParcelReader.u(header)) {
                case 2:
                    field2 = SafeParcelReader.x(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.x(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.E(parcel, header);
                    break;
                case 5:
                    cameraPosition = SafeParcelReader.n(parcel, header, CameraPosition.CREATOR);
                    break;
                case 6:
                    field6 = SafeParcelReader.x(parcel, header);
                    break;
                case 7:
                    field7 = SafeParcelReader.x(parcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.x(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.x(parcel, header);
                    break;
                case 10:
                    field10 = SafeParcelReader.x(parcel, header);
                    break;
                case 11:
                    field11 = SafeParcelReader.x(parcel, header);
                    break;
                case 12:
                    field12 = SafeParcelReader.x(parcel, header);
                    break;
                case 14:
                    field14 = SafeParcelReader.x(parcel, header);
                    break;
                case 15:
                    field15 = SafeParcelReader.x(parcel, header);
                    break;
                case 16:
                    field16 = SafeParcelReader.B(parcel, header);
                    break;
                case 17:
                    field17 = SafeParcelReader.B(parcel, header);
                    break;
                case 18:
                    latLngBounds = SafeParcelReader.n(parcel, header, LatLngBounds.CREATOR);
                    break;
                case 19:
                    field19 = SafeParcelReader.x(parcel, header);
                    break;
                default:
                    SafeParcelReader.L(parcel, header);
                    break;
            }
        }
        SafeParcelReader.t(parcel, end);
        // The argument order differs from the id order: cameraPosition (id 5) goes fourth, right
        // after field4, and field16, field17 and latLngBounds (ids 16 to 18) come before field19.
        // Swapping two byte arguments would still compile but would mix up the options.
        return new GoogleMapOptions(field2, field3, field4, cameraPosition, field6, field7, field8, field9, field10, field11, field12, field14, field15, field16, field17, latLngBounds, field19);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a GoogleMapOptions array of the requested length with every slot null.
        return new GoogleMapOptions[size];
    }
}
