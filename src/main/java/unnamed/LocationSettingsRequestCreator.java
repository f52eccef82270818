/*
 * Rebuilds a LocationSettingsRequest from a parcel by reading numbered fields until the recorded
 * end. It keeps ids 1, 2, 3 and 5 and passes them, with their defaults of a null list, false flags
 * and a null extraSettings, to the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.zzay;

import java.util.ArrayList;

public final class LocationSettingsRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        ArrayList requests = null;
        boolean field2 = false;
        boolean field3 = false;
        zzay extraSettings = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            int fieldId = SafeParcelReader.u(header);
            if (fieldId == 1) {
                requests = SafeParcelReader.s(parcel, header, LocationRequest.CREATOR);
            } else if (fieldId == 2) {
                field2 = SafeParcelReader.v(parcel, header);
            } else if (fieldId == 3) {
                field3 = SafeParcelReader.v(parcel, header);
            } else if (fieldId != 5) {
                SafeParcelReader.L(parcel, header);
            } else {
                extraSettings = SafeParcelReader.n(parcel, header, zzay.CREATOR);
            }
        }
        SafeParcelReader.t(parcel, end);
        return new LocationSettingsRequest(requests, field2, field3, extraSettings);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationSettingsRequest[size];
    }
}
