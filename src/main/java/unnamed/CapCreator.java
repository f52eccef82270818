/*
 * Rebuilds a Cap from a parcel, reading fields tagged 2, 3 and 4 into an int, an IBinder and a
 * Float in whatever order they appear.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.Cap;

public final class CapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.M(parcel);
        int i = 0;
        IBinder iBinder = null;
        Float f = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.C(parcel);
            int fieldId = SafeParcelReader.u(header);
            if (fieldId == 2) {
                i = SafeParcelReader.E(parcel, header);
            } else if (fieldId == 3) {
                iBinder = SafeParcelReader.D(parcel, header);
            } else if (fieldId != 4) {
                SafeParcelReader.L(parcel, header);
            } else {
                f = SafeParcelReader.B(parcel, header);
            }
        }
        SafeParcelReader.t(parcel, end);
        return new Cap(i, iBinder, f);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Cap[i];
    }
}
